// Stand-in for the phone maker's framework class WindowManagerEx; works on the platform's window layout params and insets.
package com.huawei.android.view;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

public class WindowManagerEx {
    public static class LayoutParamsEx {
        /**
         * The maker's mode that lets the window reach into the curved sides.
         */
        private static final int LAYOUT_IN_DISPLAY_SIDE_MODE_ALWAYS = 1;

        private final WindowManager.LayoutParams mLayoutParams;

        public LayoutParamsEx(WindowManager.LayoutParams layoutParams) {
            mLayoutParams = layoutParams;
        }

        public void setDisplaySideMode(int mode) {
            mLayoutParams.layoutInDisplayCutoutMode = mode == LAYOUT_IN_DISPLAY_SIDE_MODE_ALWAYS
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        }

        /**
         * The curved sides are the display's waterfall insets; null when the insets carry no cutout.
         */
        public static DisplaySideRegionEx getDisplaySideRegion(WindowInsets insets) {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout == null) {
                return null;
            }
            Insets waterfall = cutout.getWaterfallInsets();
            return new DisplaySideRegionEx(new Rect(waterfall.left, waterfall.top, waterfall.right, waterfall.bottom));
        }
    }
}
