/*
 * Integer resource id constants for one small and one large dimension.
 */
package app.res.dimens;

public final class DimenResIds {
    public static final int smallDimen = 2131558558;
    public static final int largeDimen = 2131558559;
}
