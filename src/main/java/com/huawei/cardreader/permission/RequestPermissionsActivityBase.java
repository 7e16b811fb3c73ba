/*
 * Runs a permission screen that stands in front of another activity. A caller's
 * startPermissionActivity launches a subclass, passes the caller's intent under previous_intent
 * and finishes the caller; onCreate then asks the system for every desired permission not yet
 * granted. When the answer shows all required ones granted, the saved intent is restarted and this
 * screen closes. Otherwise a notice dialog explains the first denied required permission and
 * offers a settings screen, whose result onActivityResult checks again. Subclasses supply both
 * lists: desired permissions are requested, but only required ones decide success. The dialog's
 * shown flag and permission are carried across recreation in the saved-instance bundle.
 */
package com.huawei.cardreader.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.huawei.contactscamcard.BaseActivity;
import com.huawei.contactscamcard.ComponentStartHelper;
import com.huawei.contactscamcard.HelpUtils;
import com.huawei.contactscamcard.HwLog;
import com.huawei.contactscamcard.IntentHelper;
import com.huawei.contactscamcard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public abstract class RequestPermissionsActivityBase extends BaseActivity {
    private static final String TAG = RequestPermissionsActivityBase.class.getSimpleName();

    /**
     * Request code for the settings screen opened from the notice dialog; onActivityResult ignores
     * every other code.
     */
    private static final int REQUEST_PERMISSION_BY_SETTING = 10;
    /**
     * Bundle key for mIsShowNoticeDialog, written in onSaveInstanceState and read back in
     * handlePermissionDialogForSaveInstance.
     */
    private static final String IS_SHOW_PERMISSION = "is_show_permission_dialog";
    /**
     * Bundle key for the permission the dialog was showing, so a recreated screen can rebuild the
     * same dialog.
     */
    private static final String CURRENT_REQUIRES_PERMISSION = "current_requires_permission";

    // if required permission is denied after asking, explain why the permission is needed
    private String mDialogTitle = "";
    private String mDialogMessage = "";

    /**
     * Intent of the screen that launched this one, read from the previous_intent extra; it is
     * restarted once the required permissions are granted, and it is null when the extra is
     * absent.
     */
    protected Intent mPreviousActivityIntent;

    /**
     * Kept so onDestroy and the back-key handler can dismiss it.
     */
    private AlertDialog mPermissionNoticeDialog;
    /**
     * First entry of the permissions passed to the most recent dialog.
     */
    private String mCurrentRequiredPermission;

    /**
     * Set true only after the dialog is actually shown; nothing here sets it back to false.
     */
    private boolean mIsShowNoticeDialog = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreviousActivityIntent =
                IntentHelper.getParcelableExtra(getIntent(), "previous_intent",
                        Intent.class);
        // A fresh start asks the system; a recreated activity does not ask again and only restores
        // the notice dialog if it was showing.
        if (savedInstanceState == null) {
            requestPermissions();
        } else {
            handlePermissionDialogForSaveInstance(savedInstanceState);
        }
    }


    /**
     * Shows the dialog again only when the bundle says it was showing and names a non-empty
     * permission; it is rebuilt for that single permission.
     */
    private void handlePermissionDialogForSaveInstance(Bundle savedInstanceState) {
        if (!savedInstanceState.getBoolean(IS_SHOW_PERMISSION, false)) {
            HwLog.w(TAG, "not show permission notice dialog.");
            return;
        }
        mCurrentRequiredPermission =
            savedInstanceState.getString(CURRENT_REQUIRES_PERMISSION, "");
        if (TextUtils.isEmpty(mCurrentRequiredPermission)) {
            HwLog.w(TAG, "current show permission is empty.");
            return;
        }
        showPermissionNoticeDialog(this, new String[] {mCurrentRequiredPermission});
    }

    /**
     * start permission activity
     *
     * @param activity Activity
     * @param requiredPermissions String[]
     * @param activityClass Class
     * @return boolean
     */
    protected static boolean startPermissionActivity(Activity activity, String[] requiredPermissions,
                                                     Class<?> activityClass) {
        // Returns false without launching when everything is already granted, so the caller
        // carries on; true means the caller was handed off and finished.
        if (hasPermissions(activity, requiredPermissions)) {
            return false;
        }
        Intent intent = new Intent(activity, activityClass);

        Intent oldIntent = activity.getIntent();
        try {
            // The caller's intent is flagged before it is nested as previous_intent, so the intent
            // restarted later carries started_permissions_activity.
            if (oldIntent != null) {
                oldIntent.putExtra("started_permissions_activity", true);
            }
            intent.putExtra("previous_intent", oldIntent);
            ComponentStartHelper.startActivity(activity, intent, "startPermissionActivity");
            // The caller is finished only after the launch call returns; the permission screen
            // takes its place.
            HelpUtils.finishActivitySafely(activity);
        } catch (BadParcelableException caughtException) {
            // A runtime failure while putting the extras or starting the screen yields false, as
            // if no hand-off had happened.
            HwLog.i(TAG, "catchd BadParcelableException.");
            return false;
        } catch (RuntimeException caughtException) {
            HwLog.i(TAG, "catchd RuntimeException.");
            return false;
        }
        return true;
    }

    /**
     * Checks the system dialog's answer: a denied entry fails only when it appears in
     * getRequiredPermissions. Example: desired {CAMERA, READ_CONTACTS}, required {CAMERA}; results
     * {GRANTED, DENIED} pass, {DENIED, GRANTED} fail. grantedResults is indexed by the permissions
     * index, so both arrays must have the same length.
     */
    protected boolean isAllGranted(String[] permissions, int[] grantedResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (grantedResults[i] != PackageManager.PERMISSION_GRANTED &&
                isPermissionRequired(permissions[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the current grant state and is used after returning from settings; every listed
     * permission must be granted.
     */
    private boolean isAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear lookup in the subclass's required list on each call.
     */
    private boolean isPermissionRequired(final String permission) {
        return Arrays.asList(getRequiredPermissions()).contains(permission);
    }

    /**
     * Collects the desired permissions not yet granted and asks for them in one system request
     * with request code 1; the answer arrives in onRequestPermissionsResult.
     */
    private void requestPermissions() {
        Trace.beginSection("requestPermissions");
        try {
            List<String> deniedPermissions = new ArrayList<>(
                    getDesiredPermissions().length);
            for (String permission : getDesiredPermissions()) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
            if (deniedPermissions.size() != 0) {
                requestPermissions(
                        deniedPermissions.toArray(new String[deniedPermissions.size()]),
                        1);
            } else {
                // All of the permissions are already granted, so leave this activity.
                HelpUtils.finishActivitySafely(this);
            }
        } catch (ActivityNotFoundException actNotFoundException) {
            // Logged and swallowed; the screen stays open with no request pending.
            HwLog.e(TAG, "Failed to requestPermission due to ActivityNotFoundException");
            return;
        } finally {
            // Closes the trace section on every path, including the return from the catch.
            Trace.endSection();
        }
    }

    /**
     * Static form, usable before this screen exists, checked against the caller's context; an
     * empty array counts as granted.
     */
    private static boolean hasPermissions(Context context, String[] permissions) {
        Trace.beginSection("hasPermission");
        try {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } finally {
            Trace.endSection();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantedResults) {
        // A null or empty permissions array skips the success path and falls through to denial
        // handling, which then finds nothing to show.
        if ((permissions != null && permissions.length != 0) && isAllGranted(permissions, grantedResults)) {
            if (mPreviousActivityIntent != null) {
                // setFlags replaces any existing flags, so NO_ANIMATION is the only flag left on
                // the restarted intent; together with overridePendingTransition(0, 0) the
                // hand-back runs without a transition.
                mPreviousActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                ComponentStartHelper.startActivity(this, mPreviousActivityIntent,
                    "onRequestPermissionsResult");
            }
            HelpUtils.finishActivitySafely(this);
            overridePendingTransition(0, 0);
            return;
        }
        // Collects only denied permissions that are also required; if none qualify, for instance
        // because the arrays are null or differ in length, no dialog appears and the screen stays
        // open.
        List<String> deniedPermissions = new LinkedList<>();
        checkDeniedPermissions(permissions, grantedResults, deniedPermissions);
        if (deniedPermissions.size() == 0) {
            HwLog.e(TAG, "deniedPermissions is empty");
        } else {
            showPermissionNoticeDialog(this, deniedPermissions.toArray(
                    new String[deniedPermissions.size()]));
        }
    }

    /**
     * Chooses the settings target by API level: above 28, the app-details screen for this package;
     * otherwise a package-specific request action carrying the permission array and the package
     * name as extras.
     */
    private static Intent createRequestPermissionIntent(String[] permissions, String packageName) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT > 28) {
            // Android 10 and later
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(HelpUtils.fromPartsSafely("package", packageName, null));
        } else {
            intent = new Intent("huawei.intent.action.REQUEST_PERMISSIONS");
            intent.setPackage("com.huawei.systemmanager");
            intent.putExtra("KEY_HW_PERMISSION_ARRAY", permissions);
            intent.putExtra("KEY_HW_PERMISSION_PKG", packageName);
        }
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Decides from the current grant state of the required permissions; resultCode and data
        // are not read. After restarting the previous intent in the granted case, the screen
        // finishes whatever the outcome.
        if (requestCode == REQUEST_PERMISSION_BY_SETTING) {
            if (isAllGranted(getRequiredPermissions())) {
                startPreviousActivity();
                HelpUtils.finishActivitySafely(this);
                overridePendingTransition(0, 0);
            }

            HelpUtils.finishActivitySafely(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null) {
            return;
        }
        // Both values are stored even when no dialog was shown; on restore the permission is
        // ignored when the flag is false.
        outState.putBoolean(IS_SHOW_PERMISSION, mIsShowNoticeDialog);
        outState.putString(CURRENT_REQUIRES_PERMISSION, mCurrentRequiredPermission);
    }

    @Override
    protected void onDestroy() {
        // A recreated activity shows the notice dialog again, so this window's one is closed.
        if (mPermissionNoticeDialog != null && mPermissionNoticeDialog.isShowing()) {
            mPermissionNoticeDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Same relaunch as the success path of onRequestPermissionsResult, with a null guard that logs
     * instead of launching.
     */
    private void startPreviousActivity() {
        if (mPreviousActivityIntent == null) {
            HwLog.e(TAG, "mPreviousActivityIntent is null");
            return;
        }

        mPreviousActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        ComponentStartHelper.startActivity(this, mPreviousActivityIntent, "startPreviousActivity");
    }

    /**
     * Fills the caller's list in place; a null argument or a length mismatch leaves it unchanged,
     * and the caller treats that as nothing denied.
     */
    private void checkDeniedPermissions(String[] permissions, int[] grantResult,
        List<String> deniedPermissions) {
        if (permissions == null || grantResult == null || deniedPermissions == null) {
            HwLog.e(TAG, "permissions, grantResult or deniedPermissions is NULL.");
            return;
        }
        if (permissions.length != grantResult.length) {
            HwLog.e(TAG, "grant results don't match the required permissions.");
            return;
        }
        for (int i = 0; i < grantResult.length; i++) {
            final String permission = permissions[i];
            if (grantResult[i] != PackageManager.PERMISSION_GRANTED && isPermissionRequired(permission)) {
                deniedPermissions.add(permission);
            }
        }
    }

    /**
     * Only the first permission chooses the dialog text and is remembered for recreation, while
     * the whole array goes to the settings intent. Cancel and back both end the task; the positive
     * button opens settings for a result under REQUEST_PERMISSION_BY_SETTING.
     */
    private void showPermissionNoticeDialog(Context context, final String[] permissions) {
        mCurrentRequiredPermission = permissions[0];
        // Title and message change only for CAMERA; for any other permission, or a null context,
        // they keep whatever they held before.
        loadPermissionDialogText(context, mCurrentRequiredPermission);

        mPermissionNoticeDialog = new AlertDialog.Builder(this).setTitle(mDialogTitle)
                .setMessage(mDialogMessage)
                .setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finishAndRemoveTask();
                    }
                })
                .setPositiveButton(R.string.go_ahead_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final Intent settingsIntent =
                                createRequestPermissionIntent(permissions, getPackageName());
                        // If the settings screen cannot be started, the activity finishes rather
                        // than stay open with the dialog gone.
                        if (!ComponentStartHelper.startActivityForResult(RequestPermissionsActivityBase.this,
                            settingsIntent, REQUEST_PERMISSION_BY_SETTING,
                            "onRequestPermissionsResult activity not find!")) {
                            HelpUtils.finishActivitySafely(RequestPermissionsActivityBase.this);
                        }
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // A back press sends both a down and an up event with repeat count 0; the
                        // field is cleared right after dismissing, so only the first one acts.
                        // Returning false leaves the event unconsumed.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event != null
                                && event.getRepeatCount() == 0 && mPermissionNoticeDialog != null
                                && mPermissionNoticeDialog.isShowing()) {
                            mPermissionNoticeDialog.dismiss();
                            mPermissionNoticeDialog = null;
                            finishAndRemoveTask();
                        }
                        return false;
                    }
                })
                .create();
        // When the activity is no longer valid the dialog is not shown and the flag stays unset,
        // so it is not restored later.
        if (HelpUtils.isActivityValid(this)) {
            mPermissionNoticeDialog.show();
            mIsShowNoticeDialog = true;
        }
    }

    private void loadPermissionDialogText(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            return;
        }
        if (Manifest.permission.CAMERA.equals(permission)) {
            mDialogTitle = context.getString(R.string.permission_title);
            mDialogMessage = context.getString(R.string.permission_reason_camera);
        }
    }

    /**
     * Permissions whose denial blocks the hand-back; checked by isPermissionRequired and
     * onActivityResult.
     */
    protected abstract String[] getRequiredPermissions();

    /**
     * Permissions asked for on first start. A required permission missing from this list never
     * appears in the system answer, so only the settings path checks it.
     */
    protected abstract String[] getDesiredPermissions();
}
