// Stand-in for the phone maker's framework class HwMultiWindowEx; answers from the multi-window state of the app's activities.
package com.huawei.android.app;

import android.app.Activity;
import android.app.ActivityThread;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * True if any app activity, found by reflection, is in multi-window mode; false otherwise or when
 * unreadable.
 */
public class HwMultiWindowEx {
    public static boolean isInMultiWindowMode() {
        try {
            Field activities = ActivityThread.class.getDeclaredField("mActivities");
            activities.setAccessible(true);
            for (Object record : ((Map<?, ?>) activities.get(ActivityThread.currentActivityThread())).values()) {
                Field field = record.getClass().getDeclaredField("activity");
                field.setAccessible(true);
                Activity activity = (Activity) field.get(record);
                if (activity != null && activity.isInMultiWindowMode()) {
                    return true;
                }
            }
        } catch (ReflectiveOperationException e) {
            Log.e("HwMultiWindowEx", "activities not readable: " + e);
        }
        return false;
    }
}
