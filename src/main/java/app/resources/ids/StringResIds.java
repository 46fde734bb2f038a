/*
 * Holds one fixed int identifier, set once in the static initializer.
 */
package app.resources.ids;

public final class StringResIds {
    public static final int stringResId;

    static {
        stringResId = 2131100084;
    }
}
