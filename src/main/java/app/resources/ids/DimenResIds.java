/*
 * Holds two fixed int identifiers, set once in the static initializer.
 */
package app.resources.ids;

public final class DimenResIds {
    public static final int firstDimenResId;
    public static final int secondDimenResId;

    static {
        firstDimenResId = 2131165713;
        secondDimenResId = 2131165714;
    }

}
