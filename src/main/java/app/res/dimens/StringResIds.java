/*
 * Integer resource id constants for the title, message and hint strings.
 */
package app.res.dimens;

public final class StringResIds {
    public static final int titleString = 2131886689;
    public static final int messageString = 2131886690;
    public static final int hintString = 2131887707;
}
