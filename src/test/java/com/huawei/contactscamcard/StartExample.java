/*
 * Starts a server through VendorServer, then sets up the device the screen expects: the camera
 * permission, a back camera with a 4:3 size, the density system property and a light sensor. The
 * camera screen opens with start_card_activity false, and a dim light reading is sent before the
 * main looper is idled. The visible view tree is printed from the decor view down, and the decor
 * is drawn into a bitmap of its laid-out size and written as a PNG. The server is stopped at the
 * end.
 */
package com.huawei.contactscamcard;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.cardreader.CardCamera;
import com.pelrofen.server.VendorServer;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: opens the camera screen as the Contacts app does, prints what it holds and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartExample {
    @Test
    public void start() throws Exception {
        HttpsServer server = VendorServer.start();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        addBackCamera(context);
        // the phone's part: the screen density as a system property, a light sensor
        ShadowSystemProperties.override("ro.sf.lcd_density",
                String.valueOf(context.getResources().getDisplayMetrics().densityDpi));
        SensorManager sensors = context.getSystemService(SensorManager.class);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(light);
        Intent intent = new Intent(context, CardCamera.class).putExtra("key_image_requst_precise", false)
                .putExtra("start_card_activity", false);
        CardCamera camera = Robolectric.buildActivity(CardCamera.class, intent).setup().get();
        // a dim room, so the screen offers the flash
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {10f}).build());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View decor = camera.getWindow().getDecorView();
        print(decor, "");
        // software drawing shows no camera stream: a plain grey stands for the camera's picture
        camera.findViewById(R.id.camera_preview).setDrawingCacheBackgroundColor(0xFF607D8B);
        // The bitmap takes the decor view's laid-out size after setup, 360 × 760 dp at xhdpi.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working folder, so the target folder must exist or the
        // stream cannot open.
        try (FileOutputStream out = new FileOutputStream("target/card_camera.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/card_camera.png");
        server.stop(0);
    }

    /** A back camera with a 4:3 size, as Robolectric's camera manager holds it. */
    static void addBackCamera(Context context) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        StreamConfigurationMap map = StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1440, 1080)).build();
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map);
        // Camera "0" is added without checking the manager first, unlike CardCameraTest.start().
        ShadowCameraManager manager = Shadow.extract(context.getSystemService(CameraManager.class));
        manager.addCamera("0", characteristics);
    }

    private static void print(View view, String indent) {
        // Views that are not visible are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An id is named only when it is positive and its top byte is 0x7f, the app's own
        // resources; for example 0x7f0a0012 >>> 24 is 0x7f, while framework ids print no name.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        // Text views also print their current text in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of the tree adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
