/*
 * Holds a single integer resource id constant named defaultInteger.
 */
package app.res.dimens;

public final class IntegerResIds {
    public static final int defaultInteger = 2131623942;
}
