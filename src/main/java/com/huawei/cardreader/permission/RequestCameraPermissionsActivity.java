package com.huawei.cardreader.permission;

import android.Manifest;
import android.app.Activity;

/**
 * Asks for the camera permission, which the card camera cannot work without.
 */
public class RequestCameraPermissionsActivity extends RequestPermissionsActivityBase {
    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.CAMERA};

    /**
     * Starts this screen and finishes the caller when the camera permission is missing.
     *
     * @return true when the permission screen was started
     */
    public static boolean startPermissionActivity(Activity activity) {
        return startPermissionActivity(activity, REQUIRED_PERMISSIONS, RequestCameraPermissionsActivity.class);
    }

    @Override
    protected String[] getRequiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    @Override
    protected String[] getDesiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }
}
