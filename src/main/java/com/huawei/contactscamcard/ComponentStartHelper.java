/*
 * Wraps startActivity, startActivityForResult and startService so that null arguments and the
 * caught launch exceptions are logged under the caller's tag instead of propagating. The two
 * activity methods return true when the platform call returned normally and false otherwise;
 * exceptions other than the caught ones still propagate to the caller.
 */
package com.huawei.contactscamcard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Safely start of activity, service and other components.
 */
public class ComponentStartHelper {
    /**
     * Safely start activity
     * @param context Context
     * @param intent Intent
     * @param tag TAG
     * @return boolean
     */
    public static boolean startActivity(Context context, Intent intent, String tag) {
        // Null checks run before any platform call, so a missing context or intent is reported as
        // false without touching the framework.
        if (context == null || intent == null) {
            HwLog.w("ComponentStartHelper", tag + " startActivity param is invalid");
            return false;
        }
        try {
            context.startActivity(intent);
            // True only means the request was handed to the system without one of the caught
            // exceptions.
            return true;
        }
        catch (ActivityNotFoundException e) {
            HwLog.e("ComponentStartHelper", tag + " activity not found");
        }
        catch (IllegalArgumentException e) {
            HwLog.e("ComponentStartHelper", tag + " illegal argument exception");
        }
        catch (SecurityException e) {
            HwLog.e("ComponentStartHelper", tag + " security:no permissions");
        }
        return false;
    }

    /**
     * Safely start activity for result.
     * @param context Activity
     * @param intent Intent
     * @param requestCode requestCode
     * @param tag TAG
     * @return boolean
     */
    public static boolean startActivityForResult(Activity context,
                                                 Intent intent,
                                                 int requestCode, String tag) {
        if (context == null || intent == null) {
            HwLog.w("ComponentStartHelper", tag + " startActivityForResult param is invalid");
            return false;
        }
        try {
            // The outcome arrives later in this activity's onActivityResult with the same
            // requestCode.
            context.startActivityForResult(intent, requestCode);
            return true;
        }
        catch (ActivityNotFoundException e) {
            HwLog.e("ComponentStartHelper", tag + " activity not found");
        }
        catch (IllegalArgumentException e) {
            HwLog.e("ComponentStartHelper", tag + " illegal argument exception");
        }
        catch (SecurityException e) {
            HwLog.e("ComponentStartHelper", tag + " security:no permissions");
        }
        return false;
    }

    /**
     * Safely start service
     * @param context Context
     * @param intent Intent
     * @param tag TAG
     */
    public static void startService(Context context, Intent intent, String tag) {
        if (context == null || intent == null) {
            HwLog.w("ComponentStartHelper", tag + " startService param is invalid");
            return;
        }
        try {
            // No status is returned, so callers cannot tell a logged failure from success; the
            // platform throws IllegalStateException, for example, when an app in the background
            // may not start a service.
            context.startService(intent);
        }
        catch (SecurityException e) {
            HwLog.e("ComponentStartHelper", tag + " SecurityException");
        }
        catch (IllegalStateException e) {
            HwLog.e("ComponentStartHelper", tag + " IllegalStateException");
        }
    }
}
