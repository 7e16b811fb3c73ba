/*
 * Picks the frame reader. Card mode gets the dispatcher, which uses the overlay and runs card
 * detection; any other mode hides the given QR view, if there is one, and gets the QR-only reader.
 */
package com.huawei.cardreader.preview;

import android.view.View;

import com.huawei.cardreader.util.Camera2Helper;

public class PreviewReaderFactory {
    public static PreviewFrameReader getReader(Camera2Helper cameraHelper, CardOverlayView overlay,
                                               View qrView, boolean isCard) {
        if (isCard) {
            return new PreviewFrameDispather(cameraHelper, overlay);
        }
        if (qrView != null) {
            qrView.setVisibility(View.GONE);
        }

        return new PreviewFrameReaderForQR(cameraHelper);
    }
}
