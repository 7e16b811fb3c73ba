/*
 * Integer resource identifiers for the fast-scroll thickness, margin and minimum range dimensions.
 */
package androidx.recyclerview;

public final class R$dimen {
    public static final int fastscroll_default_thickness = 2131034280;
    public static final int fastscroll_margin = 2131034281;
    public static final int fastscroll_minimum_range = 2131034282;
}
