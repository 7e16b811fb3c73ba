/*
 * Tests BcrManager's own engine start, which the other tests skip by initialising the engine
 * directly. setUp only resets process statics, so opening ViewImageActivity makes BcrManager
 * initialise the engine itself, against VendorServer when a test starts it and against no server
 * otherwise. The first two tests each end at the failed-recognition dialog and check the code
 * CommonUtil kept. The third runs recognize on a worker thread whose interrupt flag is already set
 * and checks that the thread finishes.
 */
package com.huawei.contactscamcard.bcr;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.huawei.contactscamcard.R;
import com.pelrofen.sdk.CommonUtil;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own engine start, where the licence server refuses the key: no test here initialises the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewImageActivityTest.ShadowManagedDialogs.class)
public class BcrManagerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before each test so BcrManager.getInstance builds a new manager, which starts its
        // own init.
        ViewImageActivityTest.newProcess();
    }

    @Test
    public void refusedLicenceIsLoggedAndRecognitionFails() throws Exception {
        // Started before the activity so the engine's init reaches a running server; stopped in
        // finally so the port is free for the next test even if the dialog never shows.
        HttpsServer server = ViewImageActivityTest.startServer();
        try {
            recognizeUntilFailedDialog();
        } finally {
            server.stop(0);
        }
        // With the server up this test expects 102, against 204 in the next test, where no server
        // runs.
        assertEquals(102, CommonUtil.code);
        assertTrue(logged("BaseSDK", "init code:102"));
        assertTrue(logged("ContactsCamcard", "BcrManager Init BCRSDK fail. result=-1"));
    }

    @Test
    public void licenceServerOutOfReachFailsToo() throws Exception {
        // No server is started, so the init has nothing to reach.
        recognizeUntilFailedDialog();
        assertEquals(204, CommonUtil.code);
    }

    @Test
    public void interruptedRecognitionStillWaitsForTheEngineAndGoesOn() throws Exception {
        BcrManager manager = BcrManager.getInstance(app);
        // Waits until the init thread has cleared its latch, that is, until initialisation has
        // ended; the lambda returns null to keep polling and true to stop.
        ViewImageActivityTest.await(() -> ReflectionHelpers.getField(manager, "mInitializationLatch") == null ? true : null);
        // A released latch that the init thread has not cleared yet
        ReflectionHelpers.setField(manager, "mInitializationLatch", new CountDownLatch(0));
        File card = ViewImageActivityTest.card(app, ViewImageActivityTest.CARD, "CCardPhoto-IMG_2", "IMG_2.jpg");
        RecognizeRequest request = RecognizeRequest.resolveRequest(new Intent().putExtra("output_path", card.getPath()));
        Thread scan = new Thread(() -> {
            // The flag is set before recognize runs, so any wait inside it sees a pending
            // interrupt at once.
            Thread.currentThread().interrupt();
            manager.recognize(null, request, 5000, false);
        });
        // A daemon thread cannot keep the test JVM alive if recognize never returns; join gives it
        // 10 seconds before the assertion.
        scan.setDaemon(true);
        scan.start();
        scan.join(10000);
        assertFalse(scan.isAlive());
    }

    private void recognizeUntilFailedDialog() throws Exception {
        File card = ViewImageActivityTest.card(app, ViewImageActivityTest.CARD, "CCardPhoto-IMG_1", "IMG_1.jpg");
        Robolectric.buildActivity(ViewImageActivity.class, new Intent(app, ViewImageActivity.class)
                .putExtra("output_path", card.getPath())).setup();
        AlertDialog failed = ViewImageActivityTest.awaitFailedDialog();
        // Checks the message text, not only that a dialog exists, and that no editor was started.
        assertEquals(app.getString(R.string.camcard_failed_dialog_content), shadowOf(failed).getMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static boolean logged(String tag, String text) {
        // Passes if any message logged under the tag contains the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }
}
