/*
 * Base preview-frame receiver whose hooks do nothing; onDetectQR answers false, meaning no QR
 * result is held.
 */
package com.huawei.cardreader.preview;

public class PreviewFrameReader {
    public void onImageAvailable(byte[] yuvImage) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onModeChange(String mode) {
    }

    public void onReset() {
    }

    public void onDestory() {
    }

    public boolean onDetectQR() {
        return false;
    }

    public void onResetQR() {
    }
}
