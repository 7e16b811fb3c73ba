package com.huawei.uikit.hwscrollbarview;

/**
 * this class represents scrollbar style.
 */
public final class R$style {
    /**
     * the theme value of HwScrollbarView.
     */
    public static final int Theme_Emui_HwScrollbarView = 0x7f0c0008;

    /**
     * this style of scrollbar which can be used to set this value in HwScrollbarDrawable.
     */
    public static final int Widget_Emui_HwScrollbarDrawable = 0x7f0c0013;

    /**
     * This style is value of attr style which can be used to set in HwScrollbarView.
    */
    public static final int Widget_Emui_HwScrollbarView = 0x7f0c0014;
}
