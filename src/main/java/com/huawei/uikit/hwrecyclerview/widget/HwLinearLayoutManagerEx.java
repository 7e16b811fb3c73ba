package com.huawei.uikit.hwrecyclerview.widget;

/**
 * Linear layout manager whose anchor LinearScrollHelper reads.
 */
public class HwLinearLayoutManagerEx {
    /**
     * The anchor a layout pass starts from.
     */
    static class AnchorInfo {
    }
}
