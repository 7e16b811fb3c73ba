/*
 * Routes each camera preview frame to two consumers, a card-detection thread and a QR decoder,
 * both given the frame and the helper's current preview size. A decoded QR result arrives in
 * onComplete. In single mode it opens a result screen at once; in multiple mode it is held while a
 * picture is taken, and a later onDetectQR hands it to the save service and clears it. Lifecycle
 * hooks resume and pause the decoder, and onDestory stops the detection thread before dropping the
 * camera helper, after which incoming frames are ignored.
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

public class PreviewFrameDispather extends PreviewFrameReader implements DetectThread.Callback, CardOverlayView.AnimCallback,
        QRCodeDecodeController.QRCallback {

    private static final String TAG = PreviewFrameDispather.class.getSimpleName();

    /**
     * Compared with "single" and "multiple" in onComplete; any other value makes onComplete only
     * log.
     */
    private String mCurrentMode = "single";

    private Camera2Helper mCameraHelper;

    private CardOverlayView mView;

    private DetectThread mDetectThread;

    private QRCodeDecodeController mQRcodeDecoder;

    private boolean mIsStop = false;

    /**
     * QR result held while the multiple-mode picture is taken; onDetectQR consumes it once.
     */
    private Intent mQRresult;

    public PreviewFrameDispather(Camera2Helper cameraHelper, CardOverlayView overlay) {
        mCameraHelper = cameraHelper;
        // The decoder reports back to this object through the QRCallback methods.
        mQRcodeDecoder = new QRCodeDecodeController(mCameraHelper.getActivity(), this);
        mView = overlay;
        mDetectThread = new DetectThread();
    }

    @Override
    public void onImageAvailable(byte[] yuvImage) {
        if (yuvImage == null || mCameraHelper == null) {
            return;
        }

        final Size previewSize = mCameraHelper.getPreviewSize();
        // Frames that arrive before a preview size is known reach neither consumer.
        if (previewSize != null) {
            mDetectThread.addDetect(yuvImage, previewSize.getWidth(), previewSize.getHeight());
            mQRcodeDecoder.decodeQR(yuvImage, previewSize.getWidth(), previewSize.getHeight());
        }
        HwLog.i(TAG, "onPreviewFrame exit");
    }

    @Override
    public void onStart() {
        mIsStop = false;
        mQRcodeDecoder.onResume();
    }

    @Override
    public void onStop() {
        mIsStop = true;
        mQRcodeDecoder.onPause();
    }

    @Override
    public void onReset() {
        mView.changeIdleState();
    }

    @Override
    public void onDestory() {
        stopDetectThread();
        mCameraHelper = null;
    }

    private void stopDetectThread() {
        HwLog.i(TAG, "stopDetectThread enter");
        try {
            if (mDetectThread != null) {
                mDetectThread.stopRun();
                // join waits for the thread to end before the reference is dropped; a second call
                // finds it null and does nothing.
                mDetectThread.join();
                mDetectThread = null;
            }
        } catch(InterruptedException e) {
            HwLog.e(TAG,"stopDetectThread e");
        }
        HwLog.i(TAG, "stopDetectThread exit");
    }

    @Override
    public void onAnimComplete() {
        // A finished overlay animation triggers a capture.
        mCameraHelper.takePicture();
    }

    @Override
    public void onModeChange(String mode) {
        mCurrentMode = mode;
    }

    @Override
    public void onComplete(Intent intent) {
        if (intent == null) {
            HwLog.w(TAG, "onComplete: result intent is null.");
            return;
        }
        boolean isTextType = IntentHelper.getBooleanExtra(intent, "is_text_type", false);
        // Example: mode "multiple" with is_text_type true falls to the last branch, so text
        // results are handled only in single mode.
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
        // Returns true only when a held multiple-mode result was handed to the save service.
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
