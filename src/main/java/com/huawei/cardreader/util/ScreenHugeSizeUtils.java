/*
 * Treats a font scale of 1.45 or more as extra huge (for example 1.45 gives true and 1.3 gives
 * false), and a null context as not.
 */
package com.huawei.cardreader.util;

import android.content.Context;

import com.huawei.contactscamcard.HwLog;

public class ScreenHugeSizeUtils {

    public static boolean isExtraHuge(Context context) {
        if (context == null) {
            HwLog.i("ScreenHugeSizeUtils", "isExtraHuge context is null.");
            return false;
        }
        return context.getResources().getConfiguration().fontScale >= 1.45f;
    }
}
