/*
 * Styleable attribute arrays, each a list of Android attribute resource identifiers, plus index
 * constants into the RecyclerView array.
 */
package androidx.recyclerview;

public final class R$styleable {
    public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130837504, 2130837622};
    public static final int[] FontFamily = new int[]{2130837511, 2130837512, 2130837513, 2130837514, 2130837515, 2130837516, 2130837517};
    public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130837510, 2130837518, 2130837519, 2130837520, 2130837631};
    public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] GradientColorItem = new int[]{16843173, 16844052};
    public static final int[] RecyclerView = new int[]{16842948, 16842987, 16842993, 2130837505, 2130837506, 2130837507, 2130837508, 2130837509, 2130837623, 2130837627, 2130837629, 2130837630};
    /**
     * These four constants are positions in the twelve-entry RecyclerView array, not ids. Index 0
     * is its first entry and 9, 10 and 11 are its last three. Reading styled attributes obtained
     * with that array at these indices gives orientation, reverse layout, span count and
     * stack-from-end.
     */
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_reverseLayout = 9;
    public static final int RecyclerView_spanCount = 10;
    public static final int RecyclerView_stackFromEnd = 11;
}
