package com.huawei.uikit.hwscrollbarview;

/**
 * Attribute resource ids of the scrollbar view.
 */
public final class R$attr {
    /**
     * scrollbarview style.
     */
    public static final int hwScrollbarViewStyle = 0x7f020065;
}
