/*
 * Integer resource id constants for primary, accent and background colours.
 */
package app.res.attrs;

public final class ColorResIds {
    public static final int primaryColor = 2131099746;
    public static final int accentColor = 2131099751;
    public static final int backgroundColor = 2131099756;
}
