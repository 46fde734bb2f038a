/*
 * Reject-with-message listener that takes the far-end caller ID from the CallsManager waiting call
 * and reports strategy 1 to the base class.
 */
package app.callreject2;

import com.solvidor.calls.CallsManager;

import app.logging.Logger2;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

public class InCallRejectClickListener extends RejectWithMessageClickListener
{
	@Override
	protected String getFarEndCallerId()
	{
		Logger2 logger2 = LoggerProvider.getLogger();
		logger2.logDebugMessage( LogCategory.ACTIVITIES, "InCallRejectWithMessageClickListener:getFarEndCallerId() invoked." );

		CallsManager callsManager = CallsManager.getInstance();
		// Only the first participant of the waiting call is consulted.
		String farEnd = callsManager.getWaitingCall().getParticipants().get( 0 ).getFarEndCallerID();
		
		LoggerProvider.getLogger().logDebugMessage( LogCategory.ACTIVITIES, "InCallRejectWithMessageClickListener:getFarEndCallerId() Far end caller ID: " + farEnd );

		return farEnd;
	}


	@Override
	protected int getStrategy()
	{
		// This value is passed to RejectWithMessageFragment and appended to the dialog tag, giving
		// "rejectWithMessageDialog::1".
		return 1;
	}
}
