/*
 * Handles "saveCard" intents on the IntentService worker thread. It takes a directory path from
 * the "output_path" extra and checks that it lies under the app cache directory. It then runs
 * BcrManager.recognizeMultiCard over that directory. Each completed result goes through
 * startCcSaveService to the contacts app's save service. Toasts are posted through a main-looper
 * Handler because this code runs off the main thread, and the directory is deleted once
 * recognition returns.
 */
package com.huawei.contactscamcard.bcr;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.contactscamcard.CCardContracts;
import com.huawei.contactscamcard.ComponentStartHelper;
import com.huawei.contactscamcard.HwLog;
import com.huawei.contactscamcard.IntentHelper;
import com.huawei.contactscamcard.R;

import java.io.File;
import java.io.IOException;

/**
 * IntentService that recognizes cached card images and hands the results to the save service
 *
 */
public class CamCardRecognizeService extends IntentService {
    private static final String TAG = CamCardRecognizeService.class.getSimpleName();
    /**
     * Reset from the intent on each save call and passed on to recognition.
     */
    private boolean mIsReceivePrecised = false;
    /**
     * Only messages with what 0 and a String obj become toasts. Every failure path here sends
     * exactly that shape.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && msg.obj instanceof String) {
                Toast.makeText(CamCardRecognizeService.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public CamCardRecognizeService(){
        // The name given to super names the service's worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("saveCard".equals(action)) {
            if (HwLog.HWDBG) {
                HwLog.d(TAG, "save action");
            }
            save(intent);
        } else {
            HwLog.w(TAG, "onHandleIntent: ignore unexpected action=" + intent.getAction());
        }
    }

    private void save(Intent intent){
        HwLog.i(TAG, "save");
        String path = IntentHelper.getStringExtra(intent, "output_path");
        if (path == null) {
            mHandler.obtainMessage(0,getString(R.string.camcard_recognize_failed)).sendToTarget();
            return;
        }
        mIsReceivePrecised = IntentHelper.getBooleanExtra(intent, "key_image_requst_precise",
            false);

        File cacheFile = new File(path);
        // The check compares canonical paths, so a path that escapes the cache through ".." or a
        // symlink is refused before anything is listed or deleted.
        if (!isInsideCacheDir(cacheFile)) {
            HwLog.w(TAG, "save: output path is outside the cache directory");
            mHandler.obtainMessage(0,getString(R.string.camcard_recognize_failed)).sendToTarget();
            return;
        }
        // A null listing means the path is not a readable directory, so it is removed without a
        // toast.
        File[] cachedImageList = cacheFile.listFiles();

        // Deal with picture list
        if (cachedImageList == null) {
            CCardPhotoUtils.delete(cacheFile);
            return;
        }

        if (cachedImageList.length == 0) {
            mHandler.obtainMessage(0,getString(R.string.camcard_recognize_failed)).sendToTarget();
            return;
        }
        // confirmSize is read right after recognizeMultiCard returns, so only callbacks made
        // before that point count. Example: 3 files and 3 onConfirm calls give 3 - 3 = 0, which
        // shows the failure dialog title.
        int fileNum = cachedImageList.length;
        MultiRecognizeListener listener = new MultiRecognizeListener();
        BcrManager.getInstance(this).recognizeMultiCard(listener, path, 5000L,
            mIsReceivePrecised);
        // Every file ended in onConfirm: show the failure message
        if (fileNum - listener.confirmSize == 0) {
            mHandler.obtainMessage(0,getString(R.string.camcard_failed_dialog_title)).sendToTarget();
        }
        // The directory is deleted whether or not any card was recognized.
        CCardPhotoUtils.delete(cacheFile);
    }

    /**
     * Adding the separator to the base keeps a sibling such as ".../cacheX" from matching
     * ".../cache". The cache directory itself is accepted.
     */
    private boolean isInsideCacheDir(File file) {
        File cacheDir = getCacheDir();
        if (cacheDir == null) {
            return false;
        }
        try {
            String basePath = cacheDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            HwLog.e(TAG, "isInsideCacheDir has io exception");
            return false;
        }
    }

    private class MultiRecognizeListener implements BcrManager.RecognizeListener {
        private int confirmSize; // Number of onConfirm callbacks

        @Override
        public void onConfirm(RecognizeRequest request) {
            // Incremented once per onConfirm callback, and the total is compared with the file
            // count in save.
            confirmSize++;
        }

        @Override
        public void onComplete(Bundle bundle, String imagePath, boolean isReceivePrecised) {
            // Hand the result to the save service
            startCcSaveService(CamCardRecognizeService.this, bundle, imagePath, isReceivePrecised);
        }
    }

    // Start the intent service bundle will be a business card data packaged
    public void startCcSaveService(Context context, Bundle bundle, String imagePath,
            boolean precised) {
        // The intent names the contacts package and its save service explicitly. Bundle extras are
        // added last, so a key of the same name in the bundle replaces image_uri or
        // receivePrecised.
        Intent intent = new Intent();
        intent.setPackage(CCardContracts.CONTACT_PACKAGE_NAME);
        intent.setClassName(CCardContracts.CONTACT_PACKAGE_NAME,
            "com.android.contacts.hap.camcard.bcr.CCSaveService");
        intent.setAction("multirecognize_save");
        if (!TextUtils.isEmpty(imagePath)) {
            // generatePhotoUri can return null, in which case the extra is set to a null Uri.
            Uri imageUri = CCardPhotoUtils.generatePhotoUri(context, new File(imagePath));
            intent.putExtra("image_uri", imageUri);
        }
        intent.putExtra("receivePrecised", precised);
        intent.putExtras(bundle);
        ComponentStartHelper.startService(this, intent, "startCcSaveService");
    }

    /**
     * Changes the caller's intent in place to target the same save service and action. A null
     * context or intent does nothing.
     */
    public static void startCcSaveService(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        intent.setPackage(CCardContracts.CONTACT_PACKAGE_NAME);
        intent.setClassName(CCardContracts.CONTACT_PACKAGE_NAME,
            "com.android.contacts.hap.camcard.bcr.CCSaveService");
        intent.setAction("multirecognize_save");
        ComponentStartHelper.startService(context, intent,
            "CamCardRecognizeService#startCcSaveService");
    }

    /**
     * Process-wide static value with no synchronization, read and written only through the two
     * accessors below.
     */
    private static long sPreVerCc = 0;

    public static long getPreVerCc() {
        return sPreVerCc;
    }

    public static void setPreVerCc(long preVerCc) {
        CamCardRecognizeService.sPreVerCc = preVerCc;
    }
}
