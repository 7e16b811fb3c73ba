package com.huawei.contactscamcard;

import android.app.Activity;
import android.net.Uri;
import android.os.BadParcelableException;

public class HelpUtils {
    private static final String TAG = HelpUtils.class.getName();

    /**
     * Format a string to long and return if no exception happen, or else return default value.
     * @param str the string need to be formated
     * @param defaultValue the default long value
     * @return format result
     */
    public static long formatToLong(final String str, long defaultValue) {
        // A null str also throws NumberFormatException, so null, "" and "12a" all yield
        // defaultValue.
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            HwLog.e(TAG, "parse string to long error, str=" + str);
        }
        return defaultValue;
    }

    /**
     * Only scheme and ssp are required; fragment may be null. Returns null rather than throwing.
     */
    public static Uri fromPartsSafely(String scheme, String ssp, String fragment) {
        if (scheme == null || ssp == null) {
            HwLog.w(TAG, "fromPartsSafely param is invalid");
            return null;
        }
        else {
            return Uri.fromParts(scheme, ssp, fragment);
        }
    }

    public static Uri parseSafely(String uriString) {
        if (uriString == null) {
            HwLog.w(TAG, "parseSafely param is invalid");
            return null;
        }
        else {
            // Uri.parse does not validate, so any non-null string yields a Uri.
            return Uri.parse(uriString);
        }
    }

    /**
     * Safely finish Activity method.
     * @param finishActivity The activity instance to finish.
     */
    public static void finishActivitySafely(Activity finishActivity) {
        // A null activity is ignored. BadParcelableException is a RuntimeException, so its own
        // catch only changes the log message.
        if (finishActivity != null) {
            try {
                finishActivity.finish();
            } catch (BadParcelableException e) {
                HwLog.e(TAG, "finishSafely catch BadParcelableException ");
            } catch (RuntimeException e) {
                HwLog.e(TAG, "finishSafely catch RuntimeException ");
            }
        }
    }

    /**
     * Check target activity is invalid
     * @param targetActivity target activity check
     * @return false if target activity is invalid or return true
     */
    public static boolean isActivityValid(Activity targetActivity) {
        // False for a null, finishing or destroyed activity.
        return (targetActivity != null && !targetActivity.isFinishing()
                && !targetActivity.isDestroyed());
    }
}
