/*
 * Immutable boolean event wrapper. The no-argument constructor sets the flag to false.
 */
package messaging.events;

public class FlagHolder {
    private final boolean flag;

    public FlagHolder(boolean b) {
        flag = b;
    }

    public boolean getFlag() {
        return flag;
    }

    public FlagHolder() {
        this(false);
    }
}
