package com.huawei.uikit.hwscrollbarview;

/**
 * This class defines scrollbarview style.
 */
public final class R$styleable {

    /**
     * HwScrollbarDrawable which is drawable of the track in scrollbar.
     */
    public static final int HwScrollbarDrawable_hwScrollbarActivatedWidth = 0x0;

    /**
     * HwScrollbarDrawable which is color of the track in scrollbar.
     */
    public static final int HwScrollbarDrawable_hwScrollbarColor = 0x1;

    /**
     * HwScrollbarDrawable which is end margin the track in scrollbar.
     */
    public static final int HwScrollbarDrawable_hwScrollbarEndMargin = 0x2;

    /**
     * HwScrollbarDrawable which is interpolator the track in scrollbar.
     */
    public static final int HwScrollbarDrawable_hwScrollbarInterpolator = 0x3;

    /**
     * HwScrollbarDrawable which is normal track in scrollbar.
     */
    public static final int HwScrollbarDrawable_hwScrollbarNormalWidth = 0x4;

    /**
     * HwScrollbarDrawable which is activated progress track in scrollbar.
     */
    public static final int HwScrollbarDrawable_hwScrollbarToActivatedDuration = 0x5;

    /**
     * HwScrollbarDrawable which is unactivated progress track in scrollbar.
     */
    public static final int HwScrollbarDrawable_hwScrollbarToUnactivatedDuration = 0x6;

    /**
     * HwScrollbarView which is minimum length in scrollbar.
     */
    public static final int HwScrollbarView_hwMinThumbLength = 0x1;

    /**
     * HwScrollbarView which is is minimum width in scrollbar.
     */
    public static final int HwScrollbarView_hwMinThumbWidth = 0x2;

    /**
     * HwScrollbarView which is minimum length in scrollbar at scroll end.
     */
    public static final int HwScrollbarView_hwOverScrollMinThumbLength = 0x3;

    /**
     * HwScrollbarView which is thumb track in scrollbar.
     */
    public static final int HwScrollbarView_hwScrollThumb = 0x4;

    /**
     * HwScrollbarView which is thumb track tint in scrollbar.
     */
    public static final int HwScrollbarView_hwScrollThumbTint = 0x5;

    /**
     * HwScrollbarView which is track in scrollbar.
     */
    public static final int HwScrollbarView_hwScrollTrack = 0x6;

    /**
     * HwScrollbarView which is track tint in scrollbar.
     */
    public static final int HwScrollbarView_hwScrollTrackTint = 0x7;

    /**
     * HwScrollbarView which is start angle of the ring scrollbar.
     */
    public static final int HwScrollbarView_hwStartAngle = 0x8;

    /**
     * HwScrollbarView which is sweep angle of the ring scrollbar.
     */
    public static final int HwScrollbarView_hwSweepAngle = 0x9;

    /**
     * HwScrollbarView which is thumb touch hot width in scrollbar.
     */
    public static final int HwScrollbarView_hwThumbTouchHotWidth = 0xa;

    /**
     * HwScrollbarView which is thumb type of the scrollbar.
     */
    public static final int HwScrollbarView_hwThumbType = 0xb;

    /**
     * HwScrollbarView which is thumb width in scrollbar.
     */
    public static final int HwScrollbarView_hwThumbWidth = 0xc;

    /**
     * HwScrollbarView which is track width in scrollbar.
     */
    public static final int HwScrollbarView_hwTrackWidth = 0xd;

    /**
     * HwScrollbarView which is vibration delay time in scrollbar.
     */
    public static final int HwScrollbarView_hwVibrateDelayTime = 0xe;

    /**
     * Attribute ids of the styleables, indexed by the constants above.
     */
    public static final int[] Capability = {0x7f020079, 0x7f02007c};

    /**
     * Platform ids (package byte 0x01) come before app ids (package byte 0x7f), so every array
     * here keeps ids in ascending order. A new id goes in its sorted place.
     */
    public static final int[] ColorStateListItem = {0x010101a5, 0x0101031f, 0x01010647, 0x7f020000, 0x7f020076};

    public static final int[] FontFamily = {0x7f020007, 0x7f020008, 0x7f020009, 0x7f02000a, 0x7f02000b, 0x7f02000c,
        0x7f02000d};

    public static final int[] FontFamilyFont = {0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570,
        0x7f020006, 0x7f02000e, 0x7f02000f, 0x7f020010, 0x7f02007f};

    public static final int[] GradientColor = {0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3,
        0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513};

    public static final int[] GradientColorItem = {0x010101a5, 0x01010514};

    public static final int[] HwClickEffect = {0x7f020019, 0x7f020020, 0x7f020021, 0x7f020022, 0x7f020023,
        0x7f020024, 0x7f020025};

    public static final int[] HwDisplayCutout = {0x7f020029};

    public static final int[] HwFocusGradientLinearLayout = {0x7f02002d, 0x7f02002e, 0x7f020030, 0x7f020032,
        0x7f020033, 0x7f020034, 0x7f020035, 0x7f020037};

    public static final int[] HwGravitationalLoadingAnimation = {0x7f020046, 0x7f020047, 0x7f020048, 0x7f020049,
        0x7f02004a, 0x7f02004b, 0x7f02004c, 0x7f02004d, 0x7f02004e, 0x7f02004f, 0x7f020050, 0x7f020051, 0x7f020052,
        0x7f020053, 0x7f020054};

    public static final int[] HwHoverAndPressEffect = {0x7f02003a, 0x7f020045};

    public static final int[] HwLowFrameLoadingDrawable = {0x7f02002a, 0x7f02003d};

    /**
     * Position in this array is the index into the TypedArray obtained with it, so inserting or
     * moving an entry shifts every later attribute read by position.
     */
    public static final int[] HwRecyclerView = {0x0101012b, 0x7f020042, 0x7f020043, 0x7f020044, 0x7f020055,
        0x7f020056, 0x7f020057, 0x7f02005b, 0x7f020066};

    /**
     * Seven entries, one per HwScrollbarDrawable_ index from 0x0 to 0x6. For example,
     * HwScrollbarDrawable_hwScrollbarColor = 0x1 picks 0x7f02005f. Reordering entries changes
     * which attribute every index reads.
     */
    public static final int[] HwScrollbarDrawable = {0x7f02005e, 0x7f02005f, 0x7f020060, 0x7f020061, 0x7f020062,
        0x7f020063, 0x7f020064};

    /**
     * Fifteen entries, read through the HwScrollbarView_ indices 0x1 to 0xe; slot 0 has no named
     * index here. For example, HwScrollbarView_hwScrollThumb = 0x4 picks 0x7f020059.
     */
    public static final int[] HwScrollbarView = {0x7f02003e, 0x7f02003f, 0x7f020040, 0x7f020041, 0x7f020059,
        0x7f02005a, 0x7f02005c, 0x7f02005d, 0x7f02006a, 0x7f02006b, 0x7f02006d, 0x7f02006e, 0x7f02006f, 0x7f020072,
        0x7f020073};

    public static final int[] HwTranslateAnimation = {0x7f020038, 0x7f020039, 0x7f020070, 0x7f020071};

    /**
     * Platform and app ids are mixed here, still ascending. The same positional rule applies to
     * every styleable array in this class.
     */
    public static final int[] RecyclerView = {0x010100c4, 0x010100eb, 0x010100f1, 0x7f020001, 0x7f020002,
        0x7f020003, 0x7f020004, 0x7f020005, 0x7f020077, 0x7f02007b, 0x7f02007d, 0x7f02007e};
}
