/*
 * Robolectric tests that drive the card camera screen as a user would, through its shutter,
 * horizontal slides, review buttons, gallery pick, light sensor and flash label, and then check
 * the services, activities and files that result. start() fakes a back camera, the camera
 * permission, free cache space and the preview surface, so each test begins on a working screen.
 * shoot() and deliver() stand in for the camera by calling the helper's onPictureTaken by
 * reflection and then idling the main looper, so the screen's posted work has finished before any
 * assertion. mLastShot is shared between shoot() calls and spaces them past the screen's 1.5 s
 * window. Two tests check CardUtil.saveData and the particle classes directly.
 */
package com.huawei.cardreader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.cardreader.ui.CardSwitcher;
import com.huawei.cardreader.util.CardUtil;
import com.huawei.contactscamcard.R;
import com.huawei.contactscamcard.bcr.CamCardRecognizeService;
import com.huawei.contactscamcard.bcr.ViewImageActivity;
import com.huawei.particular.ParticleEffect;
import com.huawei.particular.ParticleSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardCameraTest {
    /**
     * The shadow of this application records the services and activities the screen starts, and
     * the tests read them back from it in the order they were started.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Wall-clock time of the last picture shoot() delivered. It starts at 0, so the first shoot()
     * waits nothing: mLastShot + 1600 minus the current time is far below zero.
     */
    private long mLastShot;

    @Test
    public void shutterSavesCardAndStartsRecognition() throws Exception {
        CardCamera camera = start();
        // No mode is chosen, so this runs in the default single mode: one shot ends the screen and
        // opens the result screen on a cached copy of the image.
        byte[] jpeg = jpeg(Color.WHITE);
        shoot(camera, jpeg);
        assertRecognitionStartsOnCopyOf(camera, jpeg);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void multipleModeKeepsNextAndDoneShotsAndDropsRetake() throws Exception {
        CardCamera camera = start();
        // A 150 px left slide in 100 ms is both long and quick enough to switch to multiple mode.
        slide(camera, -150);
        CardSwitcher switcher = camera.findViewById(R.id.card_switcher);
        assertEquals("multiple", switcher.getCurrentMode());
        View review = camera.findViewById(R.id.review_page_multiple);
        TextView counter = camera.findViewById(R.id.select_num);
        byte[] first = jpeg(Color.RED);
        byte[] retaken = jpeg(Color.GREEN);
        byte[] last = jpeg(Color.BLUE);
        // In multiple mode each shot opens the review page and raises the counter instead of
        // ending the screen.
        shoot(camera, first);
        assertEquals(View.VISIBLE, review.getVisibility());
        assertEquals("1", counter.getText().toString());
        Bitmap thumb = ((BitmapDrawable) ((ImageView) camera.findViewById(R.id.review_image)).getDrawable()).getBitmap();
        // Only the area is checked: 640 × 480 / 16 = 19200 pixels, for example 160 × 120, a
        // quarter of each side.
        assertEquals("thumbnail", 640 * 480 / 16, thumb.getWidth() * thumb.getHeight());
        camera.findViewById(R.id.btn_next).performClick();
        assertEquals(View.INVISIBLE, review.getVisibility());
        // After Next the review page is hidden and the first shot is kept, so this retaken shot
        // shows as the second.
        shoot(camera, retaken);
        assertEquals("2", counter.getText().toString());
        // Retake drops the shot under review, so the following shot takes the second place again
        // and the counter stays at 2.
        camera.findViewById(R.id.btn_retake).performClick();
        shoot(camera, last);
        assertEquals("2", counter.getText().toString());
        camera.findViewById(R.id.btn_done).performClick();
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(CamCardRecognizeService.class.getName(), service.getComponent().getClassName());
        assertEquals("saveCard", service.getAction());
        File[] kept = new File(service.getStringExtra("output_path")).listFiles();
        // The saved files are sorted by name, so this expects names that sort in shot order: red
        // first, blue second, and the dropped green shot absent.
        Arrays.sort(kept);
        assertEquals(2, kept.length);
        assertArrayEquals(first, Files.readAllBytes(kept[0].toPath()));
        assertArrayEquals(last, Files.readAllBytes(kept[1].toPath()));
        // Done starts saveCard, then updateCard, then the contacts activity, in that order.
        assertEquals("updateCard", shadowOf(mApp).getNextStartedService().getAction());
        assertEquals("com.huawei.android.intent.action.CAMCARD_CONTACT",
                shadowOf(camera).getNextStartedActivity().getAction());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void slidesSwitchModeOnlyWhenQuickAndLongEnoughAndNotOnReview() throws Exception {
        CardCamera camera = start();
        CardSwitcher switcher = camera.findViewById(R.id.card_switcher);
        // -90 px is too short and the 150 px slide over 600 ms is too slow, so neither one leaves
        // single mode.
        slide(camera, -90);
        slide(camera, -150, 600);
        assertEquals("single", switcher.getCurrentMode());
        slide(camera, -150);
        assertEquals("multiple", switcher.getCurrentMode());
        slide(camera, 150);
        assertEquals("single", switcher.getCurrentMode());
        // Back in multiple mode, a shot opens the review page; the right slide that follows must
        // then be ignored, leaving the mode and the review page as they were.
        slide(camera, -150);
        shoot(camera, jpeg(Color.RED));
        slide(camera, 150);
        assertEquals("multiple", switcher.getCurrentMode());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.review_page_multiple).getVisibility());
    }

    @Test
    public void imageWithinDebounceIsDroppedAndBackSavesOnlyKeptShots() throws Exception {
        CardCamera camera = start();
        slide(camera, -150);
        byte[] kept = jpeg(Color.RED);
        shoot(camera, kept);
        camera.findViewById(R.id.btn_next).performClick();
        // The shutter is pressed and an image arrives straight after the kept shot, well inside
        // the 1.5 s window, so it is dropped and no review page opens.
        camera.findViewById(R.id.shutter_button).performClick();
        deliver(camera, "onPictureTaken", jpeg(Color.GREEN));
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.review_page_multiple).getVisibility());
        // shoot() waits out 1600 ms from the kept shot, so this image is accepted and then
        // discarded by Retake.
        shoot(camera, jpeg(Color.BLUE));
        camera.findViewById(R.id.btn_retake).performClick();
        // Back in multiple mode saves only the shots already kept: one file, the red one, and the
        // screen finishes.
        camera.onBackPressed();
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals("saveCard", service.getAction());
        File[] files = new File(service.getStringExtra("output_path")).listFiles();
        assertEquals(1, files.length);
        assertArrayEquals(kept, Files.readAllBytes(files[0].toPath()));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void galleryPickIsCopiedToCacheForRecognition() throws Exception {
        CardCamera camera = start();
        // The gallery control carries the framework id icon2.
        View gallery = camera.findViewById(android.R.id.icon2);
        gallery.performClick();
        Intent pick = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A cancelled pick starts nothing and leaves the screen open, so the second click below
        // starts a fresh pick.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertFalse(camera.isFinishing());

        gallery.performClick();
        byte[] jpeg = jpeg(Color.YELLOW);
        // The picked image is a file in the app's files folder, returned as a file Uri with
        // RESULT_OK; recognition must then run on a copy in the cache.
        File picked = new File(mApp.getFilesDir(), "picked.jpg");
        Files.write(picked.toPath(), jpeg);
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        assertRecognitionStartsOnCopyOf(camera, jpeg);
    }

    @Test
    public void flashControlSwitchesTorchAndLabelAndShotTurnsItOff() throws Exception {
        // The light sensor is added before the screen starts; a reading of 10 then makes the flash
        // prompt visible.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        SensorManager sensors = mApp.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(light);
        CardCamera camera = start();
        View prompt = camera.findViewById(R.id.card_flash_on_view);
        assertEquals(View.GONE, prompt.getVisibility());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {10f}).build());
        assertEquals(View.VISIBLE, prompt.getVisibility());
        TextView label = camera.findViewById(R.id.card_flash_on_text);
        // Choosing always-on sets the preview request to torch and turns the label into the off
        // action; clicking the label reverses both.
        camera.findViewById(R.id.flash_always_on).performClick();
        assertEquals(CameraMetadata.FLASH_MODE_TORCH, flashMode(camera));
        assertEquals(camera.getString(R.string.card_turn_light_off), label.getText().toString());
        label.performClick();
        assertEquals(CameraMetadata.FLASH_MODE_OFF, flashMode(camera));
        assertEquals(camera.getString(R.string.card_turn_light_on), label.getText().toString());

        // With the torch back on, a shot turns it off and resets the label, and the next label
        // click turns the torch on again.
        label.performClick();
        camera.findViewById(R.id.shutter_button).performClick();
        assertEquals(CameraMetadata.FLASH_MODE_OFF, flashMode(camera));
        assertEquals(camera.getString(R.string.card_turn_light_on), label.getText().toString());
        label.performClick();
        assertEquals(CameraMetadata.FLASH_MODE_TORCH, flashMode(camera));
    }

    @Test
    public void savingWhereNoFolderCanBeMadeFails() throws Exception {
        // A one-byte plain file occupies the path passed to saveData, so no folder can be made
        // there and the call must return false.
        File notAFolder = new File(mApp.getCacheDir(), "CCardPhoto-IMG_1");
        Files.write(notAFolder.toPath(), new byte[1]);
        assertFalse(CardUtil.saveData(notAFolder.getPath(), jpeg(Color.RED), mApp));
    }

    @Test
    public void errorDialogShowsWhileOrientationIsUnknown() throws Exception {
        CardCamera camera = start();
        // -1 is the unknown orientation; the error dialog must still show, fully opaque at alpha
        // 1.
        camera.setOrientation(-1, true);
        camera.showErrorAndFinish(R.string.Dialog_StartCamera_DialogContent);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1f, dialog.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void scanParticlesKeepTheEffectsClockAndLeaveOnCancel() throws Exception {
        ParticleSystem particles = new ParticleSystem(5, 1000);
        particles.emit(new Rect(0, 0, 100, 100), 1000);
        // After an update at 3 ms three particles are active; cancel() must then empty the list
        // even though they are still live.
        particles.onUpdate(3);
        assertEquals(3, particles.getActiveParticles().size());
        particles.cancel();
        assertTrue(particles.getActiveParticles().isEmpty());

        List<Long> clock = new ArrayList<>();
        // The subclass records each time value the effect hands to onUpdate, and emits nothing of
        // its own.
        ParticleEffect effect = new ParticleEffect(new ParticleSystem(0, 1000) {
            @Override
            public void onUpdate(long currentMillisecond) {
                clock.add(currentMillisecond);
            }
        }, new Rect(0, 0, 100, 100), 10, 1f, null);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Three draws 200 ms apart; the values passed on the second and third draw must differ by
        // less than 500, so the effect's clock follows the time that passed between draws.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(200);
            effect.draw(canvas, new Rect(0, 0, 100, 100));
        }
        assertTrue(clock.toString(), clock.get(2) - clock.get(1) < 500);
    }

    /**
     * The result screen was started on the image, saved in a new CCardPhoto- folder of the cache.
     */
    private void assertRecognitionStartsOnCopyOf(CardCamera camera, byte[] jpeg) throws IOException {
        // The result screen is named by class, and its output_path extra is the path of the copy.
        Intent view = shadowOf(camera).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), view.getComponent().getClassName());
        File copy = new File(view.getStringExtra("output_path"));
        assertTrue(copy.getParentFile().getName().startsWith("CCardPhoto-"));
        // The grandparent must equal the canonical cache folder, so the copy sits in exactly one
        // new folder directly inside the cache.
        assertEquals(mApp.getCacheDir().getCanonicalFile(), copy.getParentFile().getParentFile());
        assertArrayEquals(jpeg, Files.readAllBytes(copy.toPath()));
    }

    /**
     * Opens the camera screen as the Contacts app does, on a phone with a back camera, free space
     * and the preview surface in place.
     */
    static CardCamera start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The legacy camera list gets a back camera mounted at 90 degrees, next to the camera2
        // entry set up below.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // The one output size offered is 1440 × 1080, a 4:3 ratio.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1440, 1080)).build());
        CameraManager cameras = app.getSystemService(CameraManager.class);
        // Camera "0" is added only while the manager has none, so a second start() in the same
        // application does not add it twice.
        if (cameras.getCameraIdList().length == 0) {
            ((ShadowCameraManager) Shadow.extract(cameras)).addCamera("0", characteristics);
        }
        // Registers 100000 blocks as total, free and available for the canonical cache folder, so
        // the screen sees free space where it saves.
        ShadowStatFs.registerStats(app.getCacheDir().getCanonicalFile(), 100000, 100000, 100000);
        // The extra keys are the ones the screen reads, spelled as they stand.
        Intent intent = new Intent(app, CardCamera.class).putExtra("key_image_requst_precise", false)
                .putExtra("start_card_activity", true);
        CardCamera camera = Robolectric.buildActivity(CardCamera.class, intent).setup().get();
        TextureView preview = camera.findViewById(R.id.camera_preview);
        // Robolectric never makes the preview surface available on its own, so the screen's
        // listener is called directly with a 1080 × 1440 surface.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 1080, 1440);
        // Runs the work the screen posted while opening the camera before any test touches it.
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    /**
     * Takes a picture; the camera's part, the JPEG, comes through its image callback once 1.5 s
     * (of the app's clock, the real one) have passed since the last.
     */
    private void shoot(CardCamera camera, byte[] jpeg) throws InterruptedException {
        camera.findViewById(R.id.shutter_button).performClick();
        // Waits until 1600 ms after the last shot, 100 ms beyond the 1.5 s window, so this image
        // is never dropped as too soon.
        Thread.sleep(Math.max(0, mLastShot + 1600 - System.currentTimeMillis()));
        mLastShot = System.currentTimeMillis();
        deliver(camera, "onPictureTaken", jpeg);
    }

    static void deliver(CardCamera camera, String callback, byte[] jpeg) {
        // Calls the named method with a byte[] argument on the camera2 helper by reflection, as
        // the camera itself would.
        ReflectionHelpers.callInstanceMethod(camera.getCamera2Helper(), callback,
                ClassParameter.from(byte[].class, jpeg));
        // Idling the main looper lets the screen finish handling the image before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 100 ms counts as quick: in the slide test, 150 px over 100 ms switches mode.
     */
    static void slide(Activity activity, float dx) {
        slide(activity, dx, 100);
    }

    static void slide(Activity activity, float dx, long millis) {
        // Down at (160, 300), then move and up at 160 + dx after the given time; slide(-150) ends
        // at x = 10, 100 ms later.
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_MOVE, 160 + dx, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 160 + dx, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static byte[] jpeg(int color) {
        // A solid 640 × 480 image at JPEG quality 90; each color gives different bytes, so the
        // tests can tell which shots were saved.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static int flashMode(CardCamera camera) {
        // Reads the flash mode from the helper's private preview request builder, which is what
        // the camera would receive.
        CaptureRequest.Builder preview = ReflectionHelpers.getField(camera.getCamera2Helper(), "mPreviewRequestBuilder");
        return preview.get(CaptureRequest.FLASH_MODE);
    }
}
