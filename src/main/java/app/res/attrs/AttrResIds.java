/*
 * Constants for attribute resource ids, plus two integer constants, start and end.
 */
package app.res.attrs;

public final class AttrResIds {
    public static final int attrStart = 0;
    public static final int attrEnd = 1;
    public static final int[] attrIds = new int[]{
            2130968720, 2130968824, 2130969516
    };
}
