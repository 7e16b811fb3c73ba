// Stand-in for the phone maker's framework class HwFoldScreenManagerEx; answers from the fold property and the display.
package com.huawei.android.fsm;

import android.content.res.Resources;
import android.os.SystemProperties;
import android.util.DisplayMetrics;

public class HwFoldScreenManagerEx {
    private static final int DISPLAY_MODE_UNKNOWN = 0;
    private static final int DISPLAY_MODE_FULL = 1;
    private static final int DISPLAY_MODE_MAIN = 2;

    /**
     * Unknown on a device that does not fold; on one that folds, full when the screen is near
     * square (unfolded), else main.
     */
    public static int getDisplayMode() {
        if (SystemProperties.get("ro.config.hw_fold_disp").isEmpty()) {
            return DISPLAY_MODE_UNKNOWN;
        }
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        return longSide * 3 < shortSide * 4 ? DISPLAY_MODE_FULL : DISPLAY_MODE_MAIN;
    }
}
