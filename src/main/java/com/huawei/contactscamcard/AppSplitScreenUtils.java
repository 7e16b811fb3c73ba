/*
 * Reads an activity's window mode from the platform, giving 0 for a null activity, and reports
 * freedom window mode only when that mode equals 102, the same value BaseActivity checks.
 */
package com.huawei.contactscamcard;

import android.app.Activity;

import com.huawei.android.app.ActivityManagerEx;

public class AppSplitScreenUtils {
    public static int getCurrentWindowMode(Activity activity) {
        if (activity == null) {
            return 0;
        }
        return ActivityManagerEx.getActivityWindowMode(activity);
    }

    public static boolean isFreedomWindowMode(Activity activity) {
        return getCurrentWindowMode(activity) == 102;
    }
}
