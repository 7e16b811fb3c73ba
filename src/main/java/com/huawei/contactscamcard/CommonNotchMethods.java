package com.huawei.contactscamcard;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.huawei.android.os.SystemPropertiesEx;

import huawei.android.widget.ActionBarEx;
import huawei.android.widget.HwToolbar;

import java.util.Locale;

/**
 * Helpers for adapting activities to notch screens.
 */
public class CommonNotchMethods {
    /**
     * True when the hw_tint property is set or the platform is newer than Android P.
     */
    private static final boolean IS_9_1_STATUS_NAVIGATION;
    /**
     * Shared by both getStatusBarHeight overloads. 0 means the height has not been read yet, so a
     * height of 0 is read again on every call.
     */
    private static int sStatusBarHeight = 0;

    static {
        IS_9_1_STATUS_NAVIGATION =
                (SystemPropertiesEx.getBoolean("ro.config.hw_tint", false)
                        || (Build.VERSION.SDK_INT > Build.VERSION_CODES.P));
    }

    /**
     * Method of obtaining the status bar height
     *
     * @param activity activity
     * @return status bar height
     */
    public static int getStatusBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        // Landscape outside multi-window gives 0 without filling the cache. Orientation comes from
        // the application context.
        if (isInLandscape(activity) && (!activity.isInMultiWindowMode())) {
            return 0;
        }
        if (sStatusBarHeight == 0) {
            // get value from system
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            sStatusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return sStatusBarHeight;
    }

    /**
     * Method of obtaining the status bar height
     *
     * @param context context
     * @return status bar height
     */
    public static int getStatusBarHeight(Context context) {
        if (context instanceof Activity) {
            // An activity in window mode 102 gives 0. Unlike the Activity overload, orientation is
            // not checked here. context must be non-null.
            if (AppSplitScreenUtils.isFreedomWindowMode((Activity) context)) {
                return 0;
            }
        }
        if (sStatusBarHeight == 0) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            sStatusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return sStatusBarHeight;
    }

    /**
     * Whether the current language needs a right-to-left layout.
     *
     * @return whether is needed for right to left
     */
    public static boolean isNeedLayoutRtl() {
        String currentLanguage = Locale.getDefault().getLanguage();
        // Arabic, Persian, Hebrew (legacy code "iw") and Urdu need a right-to-left layout.
        boolean isMEA = "ar".equals(currentLanguage) || "fa".equals(currentLanguage);
        boolean isHU = "iw".equals(currentLanguage) || "ur".equals(currentLanguage);
        return isMEA || isHU;
    }

    /**
     * Let {@code activity} support full screen notch
     *
     * @param activity the activity to be set
     */
    public static void setActivityUseNotchScreen(Activity activity) {
        setActivityUseNotchScreen(activity, IS_9_1_STATUS_NAVIGATION);
    }

    /**
     * Used to set whether the activity supports the full-screen notch.
     *
     * @param activity activity
     * @param isEnableNotch true means it supports the full-screen notch.
     *                            Otherwise, it does not support the full-screen notch.
     */
    public static void setActivityUseNotchScreen(Activity activity, boolean isEnableNotch) {
        if (activity != null) {
            // Without notch support the visibility is replaced by 3328 outright. With it, 3328 is
            // ORed into the existing flags so the others are kept.
            int systemUiVisibility = 3328;
            if (isEnableNotch) {
                systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility() | 3328;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);

            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // Short-edges cutout mode is set in both cases, letting content extend into the cutout
            // along the short edges.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
            // Notch mode clears the translucent status flag and lets the window draw the system
            // bar backgrounds. Otherwise the status bar is made translucent.
            if (isEnableNotch) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    private static boolean isInLandscape(Context context) {
        // Reads the application context's configuration, not the activity's.
        return context.getApplicationContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Replace the action bar with a toolbar to support the notch screen
     *
     * @param activity activity to be set
     * @param viewComponents The view that needs to be displayed under the toolbar
     */
    public static void setToolBarReplaceActionBarForNotchScreen(Activity activity, View viewComponents) {
        if (activity == null) {
            HwLog.e("CommonNotchMethods", "invalid input param.");
            return;
        }
        // With a view, the content is replaced by the notch layout and the view goes into
        // frame_content. Without one, the current content must already hold hwtoolbar.
        if (viewComponents != null) {
            activity.setContentView(R.layout.common_layout_for_notch);
            FrameLayout frameLayout = activity.findViewById(R.id.frame_content);
            frameLayout.addView(viewComponents);
        }
        HwToolbar hwToolbar = activity.findViewById(R.id.hwtoolbar);
        if (hwToolbar == null || !(activity instanceof Context)) {
            return;
        }
        // The cast selects the Context overload, so the freedom window rule applies, not the
        // landscape rule. The top padding keeps the toolbar below the status bar.
        hwToolbar.setPadding(hwToolbar.getPaddingLeft(), CommonNotchMethods.getStatusBarHeight(((Context) activity)),
                hwToolbar.getPaddingRight(), hwToolbar.getPaddingBottom());

        // The toolbar becomes the action bar before its start and end icons are hidden.
        activity.setActionBar(hwToolbar);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            ActionBarEx.setStartIcon(actionBar, hwToolbar, false, null, null);
            ActionBarEx.setEndIcon(actionBar, hwToolbar, false, null, null);
        }
    }
}
