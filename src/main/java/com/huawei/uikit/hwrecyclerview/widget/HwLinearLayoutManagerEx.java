package com.huawei.uikit.hwrecyclerview.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Linear layout manager whose anchor LinearScrollHelper reads.
 */
public class HwLinearLayoutManagerEx extends LinearLayoutManager {
    public HwLinearLayoutManagerEx(Context context) {
        super(context);
    }

    /**
     * The anchor a layout pass starts from.
     */
    static class AnchorInfo {
    }
}
