/*
 * With the tablet property set before the screen starts, leaving multi-window mode must leave
 * exactly one preview thread running.
 */
package com.huawei.cardreader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertEquals;

/** The camera screen on a tablet, which CardCamera reads once, as its class loads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardCameraTabletTest {
    @Test
    public void leavingMultiWindowKeepsOnePreviewReader() throws Exception {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        CardCamera camera = CardCameraTest.start();
        camera.onMultiWindowModeChanged(false, camera.getResources().getConfiguration());
        // Counts every live thread named qrcode_handler; a count of 2 would mean leaving
        // multi-window started a second reader.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> "qrcode_handler".equals(thread.getName())).count());
    }
}
