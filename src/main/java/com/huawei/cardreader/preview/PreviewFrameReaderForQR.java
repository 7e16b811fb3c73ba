/*
 * Preview-frame receiver that feeds each frame only to the QR decoder, with no card detection.
 * Decoded results reach onComplete, which opens a result screen in single mode or, in multiple
 * mode, holds the result and takes a picture. The held result is handed to the save service by
 * onDetectQR, which then clears it.
 */
package com.huawei.cardreader.preview;

import android.app.Activity;
import android.content.Intent;
import android.util.Size;

import com.huawei.cardreader.qrcode.QRCodeDecodeController;
import com.huawei.cardreader.util.Camera2Helper;
import com.huawei.cardreader.util.CardUtil;
import com.huawei.contactscamcard.HwLog;
import com.huawei.contactscamcard.IntentHelper;
import com.huawei.contactscamcard.bcr.CamCardRecognizeService;

public class PreviewFrameReaderForQR extends PreviewFrameReader implements QRCodeDecodeController.QRCallback {
    private static final String TAG = "PreviewFrameReaderForQR";

    /**
     * Compared with "single" and "multiple" in onComplete; any other value makes onComplete only
     * log.
     */
    private String mCurrentMode = "single";

    private Camera2Helper mCameraHelper;

    private QRCodeDecodeController mQRcodeDecoder;

    /**
     * Result held between the multiple-mode capture and the next onDetectQR call.
     */
    private Intent mQRresult;

    public PreviewFrameReaderForQR(Camera2Helper cameraHelper) {
        mCameraHelper = cameraHelper;
        mQRcodeDecoder = new QRCodeDecodeController(mCameraHelper.getActivity(), this);
    }

    @Override
    public void onImageAvailable(byte[] yuvImage) {
        if (yuvImage == null || mCameraHelper == null) {
            return;
        }
        final Size previewSize = mCameraHelper.getPreviewSize();
        // Frames are dropped until the helper reports a preview size.
        if (previewSize != null) {
            HwLog.i(TAG,"onImageAvailable:do decodeQR");
            mQRcodeDecoder.decodeQR(yuvImage, previewSize.getWidth(), previewSize.getHeight());
        }
    }

    @Override
    public void onStart() {
        mQRcodeDecoder.onResume();
    }

    @Override
    public void onStop() {
        mQRcodeDecoder.onPause();
    }

    @Override
    public void onDestory() {
        // Once the helper is cleared, onImageAvailable returns at its null check.
        mCameraHelper = null;
    }

    @Override
    public void onModeChange(String mode) {
        mCurrentMode = mode;
    }

    @Override
    public void onComplete(Intent intent) {
        if (intent == null) {
            HwLog.e(TAG, "onComplete: result intent is null.");
            return;
        }
        boolean isTextType = IntentHelper.getBooleanExtra(intent, "is_text_type", false);
        // Text results are acted on only in single mode; a text result in multiple mode reaches
        // the last branch and is only logged.
        if ("single".equals(mCurrentMode)) {
            Activity activity = mCameraHelper.getActivity();
            if (activity != null) {
                if (isTextType) {
                    CardUtil.startQrSingleForText(activity, intent);
                } else {
                    CardUtil.startQrSingle(activity, intent);
                }
            }
            // Decoding stays paused until onStart resumes it.
            mQRcodeDecoder.onPause();
        } else if ("multiple".equals(mCurrentMode) && !isTextType) {
            mQRcodeDecoder.onPause();
            mQRresult = intent;
            mCameraHelper.takePicture();
        } else {
            HwLog.w(TAG, "onComplete: no need to recognize card, mode=" + mCurrentMode);
        }
    }

    @Override
    public boolean onDetectQR() {
        // Returns true only when a held result was handed to the save service; the hold is cleared
        // at the same time.
        if (mQRresult != null) {
            handleQRMutiple(mQRresult);
            onResetQR();
            return true;
        }
        return false;
    }

    private void handleQRMutiple(Intent intent) {
        Activity activity = mCameraHelper.getActivity();
        if (activity != null) {
            CamCardRecognizeService.startCcSaveService(activity, intent);
        }
    }

    @Override
    public void onResetQR() {
        mQRresult = null;
    }

}
