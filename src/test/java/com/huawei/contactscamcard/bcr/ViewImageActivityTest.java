/*
 * Tests ViewImageActivity, which recognises one card photo and opens the contacts editor, and
 * holds helpers the other bcr tests share. Each test resets process state, initialises the engine
 * directly and registers one camera. It then writes a JPEG whose comment segment carries the text
 * recognition should find, starts the activity with its path, and polls until an activity starts
 * or the failed dialog shows. rows() turns the editor's DATA extra into short strings that the
 * assertions compare in order. startServer brings up VendorServer for precise recognition, and
 * ShadowManagedDialogs routes managed dialogs to onCreateDialog(int, Bundle).
 */
package com.huawei.contactscamcard.bcr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.EventLog;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.cardreader.CardCamera;
import com.huawei.contactscamcard.CCardContracts;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.server.VendorServer;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewImageActivityTest.ShadowManagedDialogs.class)
public class ViewImageActivityTest {
    /**
     * A full card, one "style:content" line per field; cardOpensEditorWithItsFields lists the rows
     * it gives, with the postcode line joined to the street.
     */
    static final String CARD = "1:Alice Smith\n4:010-1234 5678\n7:138 0000 0000\n8:alice@example.com\n"
            + "11:Acme Ltd\n10:Engineer\n12:1 Main Street\n13:100000";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startBehindLicence(app);
        // Registers camera 0 as back-facing (facing keeps its default) at orientation 90, for code
        // that reads camera info.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    @Test
    public void vcardQrCodeOpensEditorWithoutEngine() throws Exception {
        // A 400x400 QR code of a vCard; the photo's comment is empty, so the fields can only come
        // from the code.
        BitMatrix matrix = new QRCodeWriter().encode("BEGIN:VCARD\nVERSION:3.0\nN:Smith;Bob\nTEL;TYPE=WORK:+1 555 0100\n"
                + "EMAIL;TYPE=HOME:bob@example.com\nORG:Acme Ltd\nEND:VCARD", BarcodeFormat.QR_CODE, 400, 400);
        Bitmap qr = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // Paints each cell of the matrix as one black or white pixel.
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        start(save(app, qr, "", "CCardPhoto-IMG_1", "IMG_1.jpg"), false);

        Intent editor = awaitStarted();
        assertEquals(Intent.ACTION_INSERT, editor.getAction());
        assertEquals(CCardContracts.CONTACT_PACKAGE_NAME, editor.getPackage());
        assertEquals("Bob Smith", editor.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+1 555 0100", editor.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // 3 is ContactsContract's Phone.TYPE_WORK, from TYPE=WORK.
        assertEquals(3, editor.getIntExtra(ContactsContract.Intents.Insert.PHONE_TYPE, 0));
        assertEquals("bob@example.com", editor.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Acme Ltd", editor.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
    }

    @Test
    public void cardOpensEditorWithItsFields() throws Exception {
        start(card(app, CARD, "CCardPhoto-IMG_2", "IMG_2.jpg"), false);

        Intent editor = awaitStarted();
        assertEquals(Intent.ACTION_INSERT, editor.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, editor.getData());
        assertEquals(CCardContracts.CONTACT_PACKAGE_NAME, editor.getPackage());
        assertTrue(editor.getBooleanExtra("key_from_camcard", false));
        assertNotNull(editor.getParcelableExtra("image_uri", Uri.class));
        // Rows in the order the editor receives them; the postcode line joins the street in one
        // address row.
        assertEquals(Arrays.asList("phone_v2 d1=010-1234 5678 d2=3", "phone_v2 d1=138 0000 0000 d2=2",
                "email_v2 d1=alice@example.com d2=2", "name d1=Alice Smith",
                "organization d1=Acme Ltd d4=Engineer", "postal-address_v2 d1=1 Main Street 100000 d2=2"),
                rows(editor));
    }

    @Test
    public void cardWithoutTextOffersManualInputAndRetake() throws Exception {
        start(card(app, "", "CCardPhoto-IMG_3", "IMG_3.jpg"), false);
        // The negative button takes manual input: the editor opens with the photo but no DATA
        // rows.
        awaitFailedDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent editor = awaitStarted();
        List<EventLog.Event> reported = new ArrayList<>();
        // Reads the events logged under this tag; the first is expected to carry the app's package
        // name.
        EventLog.readEvents(new int[] {990481206}, reported);
        assertEquals(app.getPackageName(), reported.get(0).getData());
        assertEquals(Intent.ACTION_INSERT, editor.getAction());
        assertNotNull(editor.getParcelableExtra("image_uri", Uri.class));
        assertNull(editor.getExtras().get(ContactsContract.Intents.Insert.DATA));

        // The same empty card, precise this time, to check that retaking carries the flag on.
        start(card(app, "", "CCardPhoto-IMG_4", "IMG_4.jpg"), true);
        awaitFailedDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent camera = awaitStarted();
        assertEquals(CardCamera.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("key_image_requst_precise", false));
        // Retaking deletes the photo's folder.
        assertFalse(new File(app.getCacheDir(), "CCardPhoto-IMG_4").exists());
    }

    @Test
    public void preciseRecognitionTakesTheServersCard() throws Exception {
        HttpsServer server = startServer();
        try {
            // A card with many kinds of field; with the server running, the editor gets rows such
            // as the name in data2.
            start(card(app, "1:Alice Smith\n4:010-1234\n9:www.example.com\n11:Acme Ltd\n17:R&D\n15:xmpp:alice@example.org"
                    + "\n16:alice.social\n18:Ally\n19:010-8888", "CCardPhoto-IMG_5", "IMG_5.jpg"), true);
            Intent editor = awaitStarted();
            assertEquals(Arrays.asList("name d2=Alice Smith", "phone_v2 d1=010-1234 d2=3",
                    "phone_v2 d1=010-8888 d2=12", "organization d1=Acme Ltd d5=R&D",
                    "im d1=alice@example.org d5=-1 d6=xmpp", "website d1=alice.social d2=3", "nickname d1=Ally d2=1",
                    "website d1=www.example.com d2=5"), rows(editor));
        } finally {
            server.stop(0);
        }
    }

    /** A new app process behind the licence check: the engine stand-in initialised directly, in the China region. */
    static void startBehindLicence(Context context) throws Exception {
        // Resets statics first, so no manager or path cache from an earlier test remains.
        newProcess();
        File template = new File(context.getFilesDir(), "IS_BCRAllTemplete.dat");
        // The template asset is copied into the files dir, replacing any earlier copy, and
        // InitEngine gets that path; the test requires 0 back.
        Files.copy(context.getAssets().open("IS_BCRAllTemplete.dat"), template.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        assertEquals(0, BCREngine.InitEngine(context, template.getPath(), null, null, null, null));
    }

    /** Each test is a new app process in the China region: statics holding the last test's app folders start empty. */
    static void newProcess() throws Exception {
        // Set through ShadowSystemProperties, where later reads of the region property find it.
        ShadowSystemProperties.override("ro.product.locale.region", "CN");
        // Clearing the singleton makes the next BcrManager.getInstance build a new manager; the
        // field name must match the class, or getDeclaredField throws NoSuchFieldException.
        Field instance = BcrManager.class.getDeclaredField("sSingleInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider keeps its path strategies per authority in this static map; emptying it
        // makes them rebuild from the current app dirs.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    static HttpsServer startServer() throws Exception {
        // Tries up to 51 times, 200 ms apart (about 10 s), while the port cannot be bound; the
        // 51st BindException is rethrown, and other exceptions pass through at once.
        for (int i = 0; ; i++) {
            try {
                return VendorServer.start();
            } catch (BindException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** A card photo as the camera saves it, its text in a JPEG comment ("style:content" lines). */
    static File card(Context context, String text, String folder, String name) throws IOException {
        // A plain white 640x400 photo, so only the comment text carries content.
        Bitmap photo = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        return save(context, photo, text, folder, name);
    }

    /**
     * Writes the bitmap as a JPEG to cacheDir/folder/name, with the text in a comment segment when
     * it is not empty.
     */
    static File save(Context context, Bitmap bitmap, String text, String folder, String name) throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        byte[] bytes = jpeg.toByteArray();
        byte[] comment = text.getBytes(StandardCharsets.UTF_8);
        File dir = new File(context.getCacheDir(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The first two bytes are the JPEG start-of-image marker; the comment segment goes
            // right after it, before the encoder's own segments.
            out.write(bytes, 0, 2);
            if (comment.length > 0) {
                // 0xFFFE is the JPEG comment marker; the two-byte big-endian length counts itself,
                // so 13 bytes of text give 15, written as 0x00 0x0F, and the text must stay under
                // 65534 bytes to fit.
                out.write(new byte[] {(byte) 0xFF, (byte) 0xFE, (byte) ((comment.length + 2) >> 8),
                    (byte) (comment.length + 2)});
                out.write(comment);
            }
            // The rest of the encoded image after its start marker.
            out.write(bytes, 2, bytes.length - 2);
        }
        // The canonical file, so a folder given with ".." comes back as its real path.
        return file.getCanonicalFile();
    }

    /** Each DATA row of the intent: its kind and its non-null data columns. */
    static List<String> rows(Intent intent) {
        // Callers pass only intents that carry the DATA list; the for-each needs it to be present.
        List<String> rows = new ArrayList<>();
        for (ContentValues values : intent.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA,
                ContentValues.class)) {
            // Keeps the part after '/', so "vnd.android.cursor.item/phone_v2" gives "phone_v2".
            StringBuilder row = new StringBuilder(values.getAsString(ContactsContract.Data.MIMETYPE).split("/")[1]);
            // Only data1 to data6 are listed; a row with data1 "Ally" and data2 1 prints "nickname
            // d1=Ally d2=1".
            for (int i = 1; i <= 6; i++) {
                if (values.get("data" + i) != null) {
                    row.append(" d").append(i).append('=').append(values.get("data" + i));
                }
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** As the camera's single-card state starts it. */
    private void start(File image, boolean precise) {
        // The path and precise flag under the keys ViewImageActivity reads, plus key_height 1080.
        Intent intent = new Intent(app, ViewImageActivity.class).putExtra("output_path", image.getPath())
                .putExtra("key_image_requst_precise", precise).putExtra("key_height", 1080);
        // setup() takes the activity through create, start and resume before returning.
        Robolectric.buildActivity(ViewImageActivity.class, intent).setup();
    }

    /**
     * Polls until the app has started another activity, and returns that intent.
     */
    private Intent awaitStarted() {
        return await(() -> shadowOf(app).getNextStartedActivity());
    }

    static AlertDialog awaitFailedDialog() {
        return await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // ProgressDialog extends AlertDialog, so it is ruled out, and only a dialog still
            // showing counts.
            return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                    ? (AlertDialog) dialog : null;
        });
    }

    static <T> T await(Supplier<T> result) {
        // Up to 200 rounds 50 ms apart, about 10 s; each round runs pending main-looper work, then
        // asks the supplier, and returns its first non-null value.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = result.get();
            if (value != null) {
                return value;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Android's own managed dialogs, which ask onCreateDialog(int, Bundle); Robolectric's asks only onCreateDialog(int). */
    @Implements(Activity.class)
    public static class ShadowManagedDialogs extends ShadowActivity {
        /**
         * Robolectric injects the activity this shadow belongs to.
         */
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected boolean showDialog(int id, Bundle args) {
            // Calls the framework's own showDialog through the reflector, so onCreateDialog(int,
            // Bundle) runs instead of the shadow's version.
            return reflector(Framework.class, activity).showDialog(id, args);
        }

        @ForType(Activity.class)
        interface Framework {
            @Direct
            boolean showDialog(int id, Bundle args);
        }
    }
}
