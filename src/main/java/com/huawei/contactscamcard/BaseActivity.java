/*
 * Base activity that turns window-inset and window-mode changes into overridable callbacks.
 * onCreate sets display side mode 1 and installs the BaseWindow insets listener with a
 * BaseHandler, which delivers the listener's WINDOW_INSETS_CHANGE messages to
 * onWindowInsetsChange. onConfigurationChanged remembers the last window mode and calls
 * onWindowModeChanged only when that mode differs.
 */
package com.huawei.contactscamcard;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends Activity implements BaseWindow {
    private BaseHandler mHandler;
    /**
     * Starts at 0, so a first configuration change that still reports mode 0 produces no callback.
     */
    private int mCurrentWindowMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplaySideMode(getWindow().getAttributes(), 1);
        // The handler binds to the looper of the thread running onCreate, so inset callbacks run
        // on that thread.
        mHandler = new BaseHandler(this);
        setOnApplyWindowInsetsListener(getWindow().getDecorView(), mHandler);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int windowModeOnConfigurationChanged = AppSplitScreenUtils.getCurrentWindowMode(this);
        // Example: stored 0 and new 102 calls onWindowModeChanged(true); stored 102 and new 0
        // calls onWindowModeChanged(false); equal modes return early.
        if (mCurrentWindowMode == windowModeOnConfigurationChanged) {
            return;
        }
        mCurrentWindowMode = windowModeOnConfigurationChanged;
        if (windowModeOnConfigurationChanged == 102) {
            onWindowModeChanged(true);
        } else {
            onWindowModeChanged(false);
        }
    }

    /**
     * 当窗口模式发生变化时，执行对应的操作。
     * 
     * @param isEnterFreedomWindowMode 如果为true表示进入了自由窗口模式，否则表示退出了自由窗口模式。
     */
    protected void onWindowModeChanged(boolean isEnterFreedomWindowMode){
        
    };

    public static class BaseHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while a delayed inset message is still
         * queued.
         */
        private WeakReference<Activity> mWeakRef;

        BaseHandler(Activity activity) {
            mWeakRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = mWeakRef.get();
            // Messages arriving after the activity is collected or finishing are dropped.
            if (msg == null || activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case BaseWindow.WINDOW_INSETS_CHANGE:
                    if (activity instanceof BaseWindow) {
                        Rect rect = null;
                        // rect stays null when the message carries no Rect, for example when no
                        // safe insets have been stored.
                        if (msg.obj instanceof Rect) {
                            rect = (Rect) msg.obj;
                        }
                        ((BaseWindow) activity).onWindowInsetsChange(rect);
                    }
                    return;
                default:
                    break;
            }
        }
    }

}
