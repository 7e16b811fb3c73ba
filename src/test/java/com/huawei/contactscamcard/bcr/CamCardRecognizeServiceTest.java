/*
 * Tests CamCardRecognizeService's "saveCard" command, which reads the photos in a folder under the
 * cache dir and hands each recognised card to the contacts app's CCSaveService. Each test starts
 * from startBehindLicence, so the engine is already initialised and recognition reads the text
 * that card() writes into each photo. save() starts the service once per folder. Results arrive
 * asynchronously, so the tests poll through ViewImageActivityTest.await for started services and
 * toasts. Failures are checked by toast text and count, and the precise path by whether
 * VendorServer is running.
 */
package com.huawei.contactscamcard.bcr;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.huawei.contactscamcard.CCardContracts;
import com.huawei.contactscamcard.R;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CamCardRecognizeServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The engine is initialised directly, so no test here waits on its own init.
        ViewImageActivityTest.startBehindLicence(app);
    }

    @Test
    public void savesEveryCardOfTheFolder() throws Exception {
        // Both photos go into the same folder, CCardPhoto-IMG_1, so one save covers two cards.
        File folder = ViewImageActivityTest.card(app, "1:Alice Smith\n7:138 0000 0000", "CCardPhoto-IMG_1", "IMG_1.jpg")
                .getParentFile();
        ViewImageActivityTest.card(app, "1:Bob Jones\n8:bob@example.com", "CCardPhoto-IMG_1", "IMG_2.jpg");
        save(folder.getPath(), false);

        List<String> cards = new ArrayList<>();
        // One started service per card; each await takes the next one from the queue.
        for (int i = 0; i < 2; i++) {
            Intent intent = ViewImageActivityTest.await(() -> shadowOf(app).getNextStartedService());
            assertEquals("multirecognize_save", intent.getAction());
            assertEquals(CCardContracts.CONTACT_PACKAGE_NAME, intent.getComponent().getPackageName());
            assertEquals("com.android.contacts.hap.camcard.bcr.CCSaveService", intent.getComponent().getClassName());
            // The default is true, so a missing extra fails the check.
            assertFalse(intent.getBooleanExtra("receivePrecised", true));
            cards.add(intent.getParcelableExtra("image_uri", Uri.class).getLastPathSegment() + " "
                    + ViewImageActivityTest.rows(intent));
        }
        // The two saves can arrive in either order, so the lines are sorted before comparing;
        // "IMG_1..." sorts before "IMG_2...".
        cards.sort(null);
        assertEquals(Arrays.asList("IMG_1.jpg [phone_v2 d1=138 0000 0000 d2=2, name d1=Alice Smith]",
                "IMG_2.jpg [email_v2 d1=bob@example.com d2=2, name d1=Bob Jones]"), cards);
        // The folder is deleted once its cards are handed over; the lambda returns true only when
        // it is gone.
        ViewImageActivityTest.await(() -> folder.exists() ? null : true);
    }

    @Test
    public void failuresEndInToastsAndPathsOutsideTheCacheAreRefused() throws Exception {
        File empty = new File(app.getCacheDir(), "CCardPhoto-IMG_2");
        assertTrue(empty.mkdirs());
        save(empty.getPath(), false);
        // Toast counts add up over the test, so each step waits for the total to reach 1, then 2,
        // then 3.
        assertEquals(app.getString(R.string.camcard_recognize_failed), awaitToast(1));

        // Empty text writes no comment, so the photo has nothing to recognise; this case gets a
        // different toast, and the folder is removed.
        File unread = ViewImageActivityTest.card(app, "", "CCardPhoto-IMG_3", "IMG_3.jpg").getParentFile();
        save(unread.getPath(), false);
        assertEquals(app.getString(R.string.camcard_failed_dialog_title), awaitToast(2));
        assertFalse(unread.exists());

        // card() resolves this folder against the cache dir, so the photo lands in
        // files/CCardPhoto-IMG_4, beside the cache.
        File outside = ViewImageActivityTest.card(app, ViewImageActivityTest.CARD, "../files/CCardPhoto-IMG_4",
                "IMG_4.jpg").getParentFile();
        // The path keeps its "..", so once resolved it points outside the cache dir; the service
        // refuses it, leaves the photo and starts no save.
        save(app.getCacheDir() + "/../files/CCardPhoto-IMG_4", false);
        assertEquals(app.getString(R.string.camcard_recognize_failed), awaitToast(3));
        assertTrue(new File(outside, "IMG_4.jpg").exists());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void preciseResultReachesTheSaveServiceWhenTheServerAnswers() throws Exception {
        // No server runs yet, so even a precise request ends with the basic result and
        // receivePrecised false.
        save(ViewImageActivityTest.card(app, "1:Alice Smith", "CCardPhoto-IMG_5", "IMG_5.jpg").getParent(), true);
        Intent basic = ViewImageActivityTest.await(() -> shadowOf(app).getNextStartedService());
        assertFalse(basic.getBooleanExtra("receivePrecised", true));
        assertEquals(Arrays.asList("name d1=Alice Smith"), ViewImageActivityTest.rows(basic));

        HttpsServer server = ViewImageActivityTest.startServer();
        try {
            save(ViewImageActivityTest.card(app, "1:Alice Smith\n8:alice@example.com", "CCardPhoto-IMG_6", "IMG_6.jpg")
                    .getParent(), true);
            Intent intent = ViewImageActivityTest.await(() -> shadowOf(app).getNextStartedService());
            assertTrue(intent.getBooleanExtra("receivePrecised", false));
            assertNotNull(intent.getParcelableExtra("image_uri", Uri.class));
            // With the server answering, the rows have a different shape, such as the name in
            // data2 rather than data1.
            assertEquals(Arrays.asList("name d2=Alice Smith", "email_v2 d1=alice@example.com d2=2"),
                    ViewImageActivityTest.rows(intent));
        } finally {
            server.stop(0);
        }
    }

    private void save(String path, boolean precise) {
        // The folder path and whether a precise result is asked for, under the same keys
        // ViewImageActivity gets.
        Intent intent = new Intent(app, CamCardRecognizeService.class).setAction("saveCard")
                .putExtra("output_path", path).putExtra("key_image_requst_precise", precise);
        // The service is created, then given one start command with flags 0 and start id 1.
        Robolectric.buildService(CamCardRecognizeService.class, intent).create().startCommand(0, 1);
    }

    private static String awaitToast(int count) {
        // Returns the latest toast text only once exactly count toasts have shown, and null
        // otherwise to keep polling.
        return ViewImageActivityTest.await(() -> ShadowToast.shownToastCount() == count
                ? ShadowToast.getTextOfLatestToast() : null);
    }
}
