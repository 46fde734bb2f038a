/*
 * Holds one integer resource identifier, assigned once during class initialization.
 */
package app.groups;

public final class ResourceIds {
    public static final int resId;

    static {
        resId = 2131820553;
    }
}
