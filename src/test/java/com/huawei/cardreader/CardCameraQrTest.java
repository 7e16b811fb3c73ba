/*
 * Robolectric tests of how the card camera screen acts on QR codes in its preview: a vCard opens a
 * Contacts insert in single mode or goes to the save service in multiple mode, and JSON opens a
 * VoIP view only when it holds a codeUrl. Each test draws text as a QR frame, feeds it in, waits
 * for the qrcode_handler decoder thread to end, then runs the main looper and checks the started
 * intents. mDecoder must name the current decoder before frames are shown.
 */
package com.huawei.cardreader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.ContactsContract;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.cardreader.preview.PreviewFrameDispather;
import com.huawei.contactscamcard.CCardContracts;
import com.huawei.contactscamcard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardCameraQrTest {
    /**
     * FN gives the insert name and ORG the company; of the two TEL lines, the WORK one is expected
     * as the primary phone with Phone.TYPE_WORK and the HOME one as the secondary phone.
     */
    private static final String VCARD = "BEGIN:VCARD\nVERSION:3.0\nFN:Jane Doe\nN:Doe;Jane\nORG:Acme Ltd\n"
            + "TEL;TYPE=WORK:+15550100\nTEL;TYPE=HOME:+15550101\nEMAIL;TYPE=WORK:jane@acme.example\nEND:VCARD";

    /**
     * Decoder thread that showQr waits on; it is looked up again whenever the screen starts or
     * resumes, since each thread ends after one result.
     */
    private Thread mDecoder;

    @Test
    public void vcardInSingleModeOpensContactsInsert() throws Exception {
        CardCamera camera = startCamera();
        showQr(camera, VCARD);
        Intent insert = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
        assertEquals(CCardContracts.CONTACT_PACKAGE_NAME, insert.getPackage());
        assertEquals("Jane Doe", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+15550100", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_WORK,
                insert.getIntExtra(ContactsContract.Intents.Insert.PHONE_TYPE, -1));
        assertEquals("+15550101", insert.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals("jane@acme.example", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Acme Ltd", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void textQrOpensItsCodeUrlOnlyWhenJsonHasOne() throws Exception {
        CardCamera camera = startCamera();
        showQr(camera, "{\"name\":\"Jane\"}");
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertFalse(camera.isFinishing());

        // The first decoder ended after the plain JSON, so a new screen with its own decoder is
        // started for the second code.
        camera = startCamera();
        showQr(camera, "{\"codeUrl\":\"https://qr.example/c/42\"}");
        Intent view = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("voip://contact/url?https://qr.example/c/42", view.getDataString());
        assertEquals("com.huawei.hwvoipservice", view.getPackage());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void vcardInMultipleModeGoesToSaveServiceOnNextAndDone() throws Exception {
        CardCamera camera = startCamera();
        // Slides the mode control so the screen runs in multiple mode, where the decoded vCard
        // starts no activity and reaches the save service only after a picture and Next or Done.
        CardCameraTest.slide(camera, -150);
        showQr(camera, VCARD);
        assertNull(shadowOf(camera).getNextStartedActivity());
        CardCameraTest.deliver(camera, "onPictureTaken", CardCameraTest.jpeg(Color.WHITE));
        camera.findViewById(R.id.btn_next).performClick();
        assertSaved(shadowOf(camera.getApplication()).getNextStartedService());

        // Next brings the screen back with a fresh decoder thread, so it is looked up again before
        // the second code.
        mDecoder = newestDecoder();
        showQr(camera, VCARD.replace("Jane Doe", "John Roe"));
        Thread.sleep(1600);
        CardCameraTest.deliver(camera, "onPictureTaken", CardCameraTest.jpeg(Color.WHITE));
        camera.findViewById(R.id.btn_done).performClick();
        Intent save = shadowOf(camera.getApplication()).getNextStartedService();
        assertSaved(save);
        assertEquals("John Roe", save.getStringExtra(ContactsContract.Intents.Insert.NAME));
        // Done starts two services: the second card's save first, then one with the action
        // saveCard.
        assertEquals("saveCard", shadowOf(camera.getApplication()).getNextStartedService().getAction());
    }

    @Test
    public void cardModeReaderPassesFramesOnToQrDecoding() throws Exception {
        CardCamera camera = CardCameraTest.start();
        // In card mode, frames come through this dispatcher's onImageAvailable instead of the
        // preview callback, and it still hands them on to QR decoding.
        PreviewFrameDispather reader = new PreviewFrameDispather(camera.getCamera2Helper(),
                camera.findViewById(R.id.animateView));
        reader.onStart();
        mDecoder = newestDecoder();
        showQr(reader::onImageAvailable, VCARD);
        assertEquals("Jane Doe", shadowOf(camera).getNextStartedActivity()
                .getStringExtra(ContactsContract.Intents.Insert.NAME));
    }

    private static void assertSaved(Intent save) {
        assertEquals("multirecognize_save", save.getAction());
        assertEquals("com.android.contacts.hap.camcard.bcr.CCSaveService", save.getComponent().getClassName());
        assertEquals("Acme Ltd", save.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
    }

    private CardCamera startCamera() throws Exception {
        CardCamera camera = CardCameraTest.start();
        mDecoder = newestDecoder();
        return camera;
    }

    /**
     * The QR decoder's thread of the screen just started or resumed: the newest one alive.
     */
    private static Thread newestDecoder() {
        Thread decoder = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Several qrcode_handler threads may be alive across restarted screens; the one with
            // the highest id is taken as the newest.
            if ("qrcode_handler".equals(thread.getName()) && (decoder == null || thread.getId() > decoder.getId())) {
                decoder = thread;
            }
        }
        return decoder;
    }

    /**
     * As the camera's preview callback hands its frames on.
     */
    private void showQr(CardCamera camera, String text) throws Exception {
        showQr(frame -> CardCameraTest.deliver(camera, "onPreviewFrame", frame), text);
    }

    /**
     * Three preview frames showing the QR code, as the decoder reads every third; it stops once
     * it has a result.
     */
    private void showQr(Consumer<byte[]> preview, String text) throws Exception {
        byte[] frame = qrFrame(text);
        for (int i = 0; i < 3; i++) {
            preview.accept(frame);
        }
        // Waits at most ten seconds; if the decoder is still alive, it found no result and the
        // assertion fails. Idling the main looper then runs what the decoder posted, so started
        // intents can be checked.
        mDecoder.join(10000);
        assertFalse(mDecoder.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] qrFrame(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[480 * 360];
        for (int i = 0; i < pixels.length; i++) {
            // The 300 by 300 code is centred in the 480 by 360 frame: (480 - 300) / 2 = 90 and
            // (360 - 300) / 2 = 30, so index 14490 (row 30, column 90) maps to the code's module
            // (0, 0).
            int x = i % 480 - 90;
            int y = i / 480 - 30;
            boolean dark = x >= 0 && x < 300 && y >= 0 && y < 300 && matrix.get(x, y);
            pixels[i] = dark ? Color.BLACK : Color.WHITE;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, 480, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
