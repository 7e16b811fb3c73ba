package com.huawei.uikit.hwrecyclerview.widget;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Helper to calculate start and end view at LinearLayout.
 */
class LinearScrollHelper {
    /**
     * return the start view position for layout.
     *
     * @param state state
     * @param orientationHelper orientationHelper
     * @param anchorInfo anchorInfo
     * @param layoutManager layoutManager
     * @param layoutFromEnd layoutFromEnd
     * @return the start view position for layout.
     */
    static int resolveStartOffset(RecyclerView.State state, OrientationHelper orientationHelper,
        HwLinearLayoutManagerEx.AnchorInfo anchorInfo, RecyclerView.LayoutManager layoutManager,
        boolean layoutFromEnd) {
        if (state != null) {
            state.getItemCount();
            throw null;
        }
        // A null state gives offset 0, so callers always get a number without touching the item
        // count.
        return 0;
    }

    /**
     * return the end view position for layout.
     *
     * @param state state
     * @param orientationHelper orientationHelper
     * @param anchorInfo anchorInfo
     * @param layoutManager layoutManager
     * @return the end view position for layout.
     */
    static int resolveEndOffset(RecyclerView.State state, OrientationHelper orientationHelper,
        HwLinearLayoutManagerEx.AnchorInfo anchorInfo, RecyclerView.LayoutManager layoutManager) {
        if (state != null) {
            state.getItemCount();
            throw null;
        }
        // A null state gives offset 0 here too, the same result as the start offset with no state.
        return 0;
    }

    /**
     * return the scroll view position by scroll value.
     *
     * @param state state
     * @param orientationHelper orientationHelper
     * @param anchorInfo anchorInfo
     * @param layoutManager layoutManager
     * @return the scroll view position by scroll value.
     */
    static int resolveScrollOffset(RecyclerView.State state, OrientationHelper orientationHelper,
        HwLinearLayoutManagerEx.AnchorInfo anchorInfo, RecyclerView.LayoutManager layoutManager) {
        if (state != null) {
            state.getItemCount();
            throw null;
        }
        // A null state gives scroll offset 0, the same fallback as the start and end offsets.
        return 0;
    }
}
