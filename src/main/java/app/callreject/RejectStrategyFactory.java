/*
 * Maps an integer code to a RejectStrategy. Code 0 gives the strategy for the active incoming call
 * and 1 the strategy for the waiting call. Any other value throws UnsupportedOperationException.
 */
package app.callreject;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

public class RejectStrategyFactory {
    /**
     * A new strategy instance is built on every call, and nothing is cached or shared between
     * callers.
     */
    public static RejectStrategy getStrategy(int strategy) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
            "RejectWithMessageStrategyFactory:getStrategy() Strategy: " + strategy);
        RejectStrategy rejectStrategy;
        switch (strategy) {
            // incoming call
            case 0: {
                rejectStrategy = new IncomingCallRejectStrategy();
                break;
            }
            // waiting call
            case 1: {
                rejectStrategy = new WaitingCallRejectStrategy();
                break;
            }
            default: {
                throw new UnsupportedOperationException("No strategy defined for: " + strategy);
            }
        }
        return rejectStrategy;
    }
}
