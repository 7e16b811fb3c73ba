/*
 * Keeps the activity window awake for a limited time. Resume, and each later user interaction, set
 * FLAG_KEEP_SCREEN_ON and schedule a runnable on the main looper that clears the flag 60 seconds
 * later; each call replaces the previous schedule. Pause clears the flag at once and drops the
 * pending clear. Destroy drops the activity, so a clear that is still queued does nothing.
 */
package com.huawei.cardreader.control;

import android.app.Activity;
import android.os.Handler;
import android.view.WindowManager;

public class CardCameraScreenController {

    /**
     * SCREEN_DELAY
     */
    private final static int SCREEN_DELAY = 60 * 1000;

    private Activity mActivity;

    /**
     * Starts true, so interactions before the first onResume do not turn the flag on.
     */
    private boolean mPaused = true;

    private Handler mHandler;

    public CardCameraScreenController(Activity activity) {
        mActivity = activity;
        if (activity != null) {
            // With a null activity no handler exists, and every scheduling step is skipped.
            mHandler = new Handler(activity.getMainLooper());
        }
    }

    public void onUserInteraction() {
        if (!mPaused) {
            // user interaction restarts the keep-screen-on timeout.
            keepScreenOnAwhile();
        }
    }

    public void onResume() {
        mPaused = false;
        keepScreenOnAwhile();
    }

    public void onPause() {
        mPaused = true;
        resetScreenOn();
    }

    public void onDestroy() {
        mActivity = null;
    }

    private Runnable mClearScreenDelayRunnable = new Runnable() {

        @Override
        public void run() {
            if (mActivity != null) {
                mActivity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    };

    private void resetScreenOn() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mClearScreenDelayRunnable);
        }
        if (mActivity != null) {
            mActivity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void keepScreenOnAwhile() {
        if (mHandler != null) {
            // Cancelling before reposting makes only the latest interaction's timeout count.
            mHandler.removeCallbacks(mClearScreenDelayRunnable);
        }
        if (mActivity != null) {
            mActivity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (mHandler != null) {
            mHandler.postDelayed(mClearScreenDelayRunnable, SCREEN_DELAY);
        }
    }
}
