/*
 * Vertical-only linear layout manager for wrap-content bubbles that pads top and bottom so an item
 * can rest at the vertical center of the view. Both paddings add an offset derived from the view
 * height and bubbleHeight. The scrollbar extent is the span of the attached children, the offset
 * is the stored scrollOffset, and the range is contentHeight minus both enlarged paddings.
 */
package com.huawei.uikit.hwrecyclerview.layoutmanager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout manager for floating bubbles laid out vertically.
 */
public class HwFloatingBubblesLayoutManager extends LinearLayoutManager {
    private static final int[] bubbleSequence = {1, 2, 0, 1, 0, 2};

    private int scrollState;
    private int scrollOffset;
    private int bubbleHeight;
    private int contentHeight;

    protected HwFloatingBubblesLayoutManager() {
        super(null, null, 0, 0);
    }

    @Override
    public final boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public final boolean canScrollVertically() {
        return true;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getPaddingBottom() {
        // Adds the centering offset, e.g. height 1000 and bubbleHeight 200 give 400 extra pixels.
        return super.getPaddingBottom() + computeBubbleOffset();
    }

    @Override
    public int getPaddingTop() {
        return super.getPaddingTop() + computeBubbleOffset();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Keeps the latest scroll state after the base class has handled it.
        scrollState = state;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0 || recycler == null) {
            return dy;
        }
        recycler.clear();
        throw null;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        // With no attached children the offset reports 0 whatever scrollOffset holds.
        if (getChildCount() == 0) {
            return 0;
        }

        return scrollOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        // The seeds are contentHeight and 0 so the first child narrows them, e.g. child tops 100
        // and 300 with bottoms 250 and 450 give an extent of 350.
        int firstBubbleTop = contentHeight;
        int lastBubbleBottom = 0;
        if (getChildCount() == 0) {
            return 0;
        }
        for (int index = 0; index < getChildCount(); index++) {
            View bubble = getChildAt(index);
            if (bubble != null) {
                if (bubble.getTop() < firstBubbleTop) {
                    firstBubbleTop = bubble.getTop();
                }
                if (bubble.getBottom() > lastBubbleBottom) {
                    lastBubbleBottom = bubble.getBottom();
                }
            }
        }

        return lastBubbleBottom - firstBubbleTop;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        // Calls the overridden paddings, so contentHeight 3000, height 1000 and bubbleHeight 200
        // give 3000 - 400 - 400 = 2200.
        return contentHeight - getPaddingTop() - getPaddingBottom();
    }

    private int computeBubbleOffset() {
        // Truncates toward zero and turns negative when bubbleHeight exceeds the view height.
        return (int) (getHeight() * 0.5f - bubbleHeight * 0.5f);
    }
}
