/*
 * Default methods that let an activity adapt to curved-side displays. The display-side mode and
 * safe-padding helpers act only when CommonUtils.IS_CURVED_SIDE is set, and padding is applied
 * only in portrait. The insets listener stores the display's safe insets in CommonUtils on every
 * dispatch, derives the horizontal padding from their left edge, and posts a delayed
 * WINDOW_INSETS_CHANGE message that BaseActivity.BaseHandler turns into onWindowInsetsChange.
 */
package com.huawei.contactscamcard;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Message;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.huawei.android.view.DisplaySideRegionEx;
import com.huawei.android.view.WindowManagerEx;

public interface BaseWindow {
    /**
     * Shared message code between the insets listener and BaseActivity.BaseHandler; both must use
     * this value.
     */
    public final static int WINDOW_INSETS_CHANGE = 1000;

    /**
     * This method is used to set for non-full-screen display
     * 
     * @param layoutParams set window LayoutParam
     * @param mode display side mode
     */
    default void setDisplaySideMode(WindowManager.LayoutParams layoutParams, int mode) {
        if (layoutParams == null || !CommonUtils.IS_CURVED_SIDE) {
            return;
        }
        new WindowManagerEx.LayoutParamsEx(layoutParams).setDisplaySideMode(mode);
    }

    default boolean isConstrainedBySafeRegion(Configuration config) {
        return CommonUtils.IS_CURVED_SIDE && config != null
                && config.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    default void setSideRegionSafePadding(View view) {
        if (view == null) {
            return;
        }
        if (isConstrainedBySafeRegion(view.getResources().getConfiguration())) {
            // The same horizontal padding goes on start and end, taken from whatever the insets
            // listener last stored.
            view.setPaddingRelative(CommonUtils.getHorizontalSafePadding(), view.getPaddingTop(),
                    CommonUtils.getHorizontalSafePadding(), view.getPaddingBottom());
        }
    }

    /**
     * <br>
     * This is defalut method of setOnApplyWindowInsetsListener.<br>
     * 
     * @param view attach view
     * @param handler handler
     */
    default void setOnApplyWindowInsetsListener(View view, BaseActivity.BaseHandler handler) {
        if (view == null || handler == null) {
            return;
        }
        view.setOnApplyWindowInsetsListener((View insetsView, WindowInsets insets) -> {
            DisplaySideRegionEx displaySideRegionEx = WindowManagerEx.LayoutParamsEx.getDisplaySideRegion(insets);
            // With no side region, the previously stored safe insets are kept and reused below.
            if (displaySideRegionEx == null) {
                HwLog.w("BaseWindow", "getDisplaySideRegion: displaySideRegion is null");
            } else {
                CommonUtils.setSafeInsets(displaySideRegionEx.getSafeInsets());
            }
            // The left inset is used for both sides; with no stored insets the padding is 0.
            CommonUtils.setHorizontalSafePadding(CommonUtils.getSafeInsets() == null ? 0
                    : CommonUtils.getSafeInsets().left);
            // Dropping a pending message means a burst of dispatches within 10 ms yields one
            // callback carrying the latest insets.
            if (handler.hasMessages(WINDOW_INSETS_CHANGE)) {
                handler.removeMessages(WINDOW_INSETS_CHANGE);
            }
            Message msg = Message.obtain();
            msg.what = WINDOW_INSETS_CHANGE;
            msg.obj = CommonUtils.getSafeInsets();
            handler.sendMessageDelayed(msg, 10L);
            // Returns the view's default handling so insets are still applied normally.
            return insetsView.onApplyWindowInsets(insets);
        });
    }

    /**
     * <br>
     * This is method that window insets change.<br>
     * 
     * @param rect Rect return
     */
    default void onWindowInsetsChange(Rect rect) {
    };
}
