/*
 * Vibrates the device for 200 milliseconds on request, using the vibrator service obtained from
 * the activity passed in at construction.
 */
package com.huawei.cardreader.qrcode;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

final class BeepManager {

    private boolean mIsVibrate = false;

    private final Activity mActivity;

    BeepManager(Activity activity) {
        mActivity = activity;
        mIsVibrate = true;
    }

    synchronized void playBeepSoundAndVibrate() {
        if (mIsVibrate) {
            // The service is looked up on every call, and a null result makes the call do nothing.
            Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200L);
            }
        }
    }
}
