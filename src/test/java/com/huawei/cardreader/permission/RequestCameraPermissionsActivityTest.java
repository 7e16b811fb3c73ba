/*
 * Robolectric tests of the camera permission round trip. askFromCamera() opens CardCamera without
 * the permission and follows it to RequestCameraPermissionsActivity. A grant must finish that
 * screen and start the camera again, and the relaunched camera then stays open. refuse() denies
 * the request, checks the notice dialog's message and presses its settings button. Coming back
 * from the settings page reopens the camera only when the permission was granted there.
 */
package com.huawei.cardreader.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.huawei.cardreader.CardCamera;
import com.huawei.contactscamcard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestCameraPermissionsActivityTest {
    /**
     * The single permission both the request and the grants use.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void cameraScreenWithoutPermissionAsksAndOpensAgainOnceGranted() {
        RequestCameraPermissionsActivity asking = askFromCamera();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertArrayEquals(CAMERA, request.requestedPermissions);
        // The grant is made before the result arrives, so the camera started again passes its own
        // permission check.
        shadowOf(mApp).grantPermissions(CAMERA);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(asking.isFinishing());
        Intent again = shadowOf(asking).getNextStartedActivity();
        // The camera is built from exactly the intent the permission screen started.
        CardCamera camera = Robolectric.buildActivity(CardCamera.class, again).setup().get();
        assertFalse(camera.isFinishing());
        assertNotNull(camera.findViewById(R.id.shutter_button));
    }

    @Test
    public void refusalOffersSettingsAndReturnsOnlyWhenGrantedThere() {
        RequestCameraPermissionsActivity asking = askFromCamera();
        // Returning from settings without a grant finishes the permission screen and starts
        // nothing.
        shadowOf(asking).receiveResult(refuse(asking), Activity.RESULT_CANCELED, null);
        assertTrue(asking.isFinishing());
        assertNull(shadowOf(asking).getNextStartedActivity());

        asking = askFromCamera();
        Intent settings = refuse(asking);
        // The result code is RESULT_CANCELED in both cases, so only the granted permission tells
        // the second case from the first.
        shadowOf(mApp).grantPermissions(CAMERA);
        shadowOf(asking).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(CardCamera.class.getName(), shadowOf(asking).getNextStartedActivity().getComponent().getClassName());
        assertTrue(asking.isFinishing());
    }

    /**
     * Opens the camera screen as the Contacts app does, without the camera permission, and
     * follows it to the permission screen.
     */
    private RequestCameraPermissionsActivity askFromCamera() {
        // Denied first, so the camera screen finishes at once and starts the permission screen
        // instead of showing itself.
        shadowOf(mApp).denyPermissions(CAMERA);
        CardCamera camera = Robolectric.buildActivity(CardCamera.class, new Intent(mApp, CardCamera.class))
                .setup().get();
        assertTrue(camera.isFinishing());
        Intent ask = shadowOf(camera).getNextStartedActivity();
        assertEquals(RequestCameraPermissionsActivity.class.getName(), ask.getComponent().getClassName());
        return Robolectric.buildActivity(RequestCameraPermissionsActivity.class, ask).setup().get();
    }

    /**
     * Refuses the request; the notice dialog's settings button opens the app's settings page.
     */
    private Intent refuse(RequestCameraPermissionsActivity asking) {
        // Delivers a denial for request code 1; the notice dialog it opens must carry the camera
        // reason string.
        asking.onRequestPermissionsResult(1, CAMERA, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(asking.getString(R.string.permission_reason_camera),
                shadowOf(notice).getMessage().toString());
        // Earlier starts are cleared, so the next started activity read below is the one the
        // settings button opened.
        shadowOf(mApp).clearNextStartedActivities();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(asking).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opens on this app, through a package: Uri holding its package name.
        assertEquals("package:" + mApp.getPackageName(), settings.getDataString());
        return settings;
    }
}
