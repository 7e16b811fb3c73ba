// Stand-in for the phone maker's framework class ActivityManagerEx; answers from the activity's window configuration.
package com.huawei.android.app;

import android.app.Activity;
import android.app.WindowConfiguration;

public class ActivityManagerEx {
    /**
     * The maker's value for a freeform (freedom) window.
     */
    private static final int HW_WINDOWING_MODE_FREEFORM = 102;

    public static int getActivityWindowMode(Activity activity) {
        int mode = activity.getResources().getConfiguration().windowConfiguration.getWindowingMode();
        return mode == WindowConfiguration.WINDOWING_MODE_FREEFORM ? HW_WINDOWING_MODE_FREEFORM : mode;
    }
}
