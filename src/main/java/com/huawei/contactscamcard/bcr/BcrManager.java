/*
 * Runs a business-card recognition engine from a lazily created singleton. Its constructor starts
 * a background thread that prepares the recognition template file in device-protected storage,
 * then initializes the SDK and releases a latch. Preparing the file means checking its version
 * against a contacts content provider, copying it from assets and re-checking it up to three
 * times. Each recognize call schedules its own timeout, waits on that latch, and then passes the
 * image to the SDK with a callback. The SDK's three callbacks and the timer task share one
 * RecognizeStatus per request, and whichever claims it first through markCallback delivers the
 * single onConfirm or onComplete to the listener.
 */
package com.huawei.contactscamcard.bcr;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TimingLogger;

import com.huawei.contactscamcard.CheckSameFile;
import com.huawei.contactscamcard.CommonUtils;
import com.huawei.contactscamcard.DataLabelUtils;
import com.huawei.contactscamcard.ExceptionCapture;
import com.huawei.contactscamcard.HelpUtils;
import com.huawei.contactscamcard.HwLog;
import com.pelrofen.sdk.BCRSDK;
import com.pelrofen.sdk.ContactInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/**
 * BusinessCardRecognization manager.
 */
public class BcrManager {
    /**
     * Provider table holding template file versions; queries and inserts add file_id=3 to select
     * the template's row.
     */
    private static final Uri FILE_VERSION_URI = Uri.parse("content://com.android.contacts.app/fversion");
    /**
     * Only the first column, fversion, is read by queryVersion.
     */
    private static final String[] RESULT_PROJECTION = {"fversion", "item", "fsversion"};
    /**
     * Used both as the asset name to copy from and as the file name written into the
     * device-protected files directory.
     */
    private static final String BCR_TEMPLETE_NAME = "IS_BCRAllTemplete.dat";
    private static final String SNDAKEY = "BCR_SDK_KEY_PLACEHOLDER";
    private static final String KEY_INIT_ENGINE_SUCCESS = "key_init_engine_success";
    /**
     * Bounds the prepare-and-verify loop in initBcrEngineInBackground.
     */
    private static final int FILE_AVAILABLE_MAX_RETRY_TIMES = 3;
    /**
     * Every SDK callback code is compared against this value; any other code counts as failure.
     */
    private static final int CODE_RECOGNIZE_SUCCESS = 0;
    /**
     * Guarded by the class lock taken in getInstance.
     */
    private static BcrManager sSingleInstance = null;
    private Context mContext;
    /**
     * True only while recognizeMultiCard is looping over a directory; read by isMultiProcess and
     * by callback logging.
     */
    private volatile boolean mIsMultiProcess = false;
    /**
     * Holds recognize callers until background initialization ends; it is set to null after
     * release, so later callers see null and skip waiting.
     */
    private volatile CountDownLatch mInitializationLatch = new CountDownLatch(1);

    private BcrManager(Context context) {
        mContext = context;
        // Template copying and engine start run off the caller's thread, so getInstance returns
        // before the engine is ready.
        Thread initThread = new Thread(new Runnable() {
            public void run() {
                ExceptionCapture.isOriginalInterfaceAvailable();
                initBcrEngineInBackground();
            }
        });
        // A throwable escaping initialization is only logged by its simple class name, so the
        // thread ends without crashing the process. In that case the latch is not counted down.
        initThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                String exceptionName = "";
                if (throwable != null) {
                    exceptionName = throwable.getClass().getSimpleName();
                }
                HwLog.e("BcrManager", "BcrManger_initThread: uncaughtException, type=" + exceptionName);
            }
        });
        initThread.setName("BcrManger_initThread");
        initThread.start();
    }

    /**
     * get instance of BcrManager
     *
     * @param context context
     * @return the instance of BcrManager
     */
    public static synchronized BcrManager getInstance(Context context) {
        // With no instance yet and a null context, null is returned and the next call tries again.
        if (sSingleInstance == null) {
            HwLog.d("BcrManager", "mSingleInstance == null");
            if (context != null) {
                // The application context is kept so that the singleton does not pin an activity.
                sSingleInstance = new BcrManager(context.getApplicationContext());
            }
        }
        return sSingleInstance;
    }

    /**
     * The template file is prepared up to 3 times when it is not valid.
     */
    private void initBcrEngineInBackground() {
        int tryTimes = 0;
        String tmpPath = "";
        // Example: when copyTmpData reports an update and CheckSameFile rejects the file, it is
        // deleted and copied again, for at most three attempts. A stored successful init with no
        // update skips the check and breaks on the first pass.
        while (tryTimes < FILE_AVAILABLE_MAX_RETRY_TIMES) {
            tryTimes++;
            boolean isTmpDataUpdated = false;
            try {
                isTmpDataUpdated = copyTmpData(mContext);
                // If copyTmpData throws, this line is skipped and tmpPath keeps its previous
                // value, which is empty on the first attempt.
                tmpPath = mContext.createDeviceProtectedStorageContext().getFilesDir().getCanonicalPath() + File.separator + BCR_TEMPLETE_NAME;
            } catch (IOException e) {
                HwLog.e("BcrManager", "initBcrEngineInBackground get tmpPath failed");
            }
            // The file is verified only when it was just rewritten or the last recorded engine
            // start failed; otherwise it is trusted as it stands.
            if ((isTmpDataUpdated || !getInitEngineStatus()) && !CheckSameFile.isSame(tmpPath)) {
                HwLog.e("BcrManager", "initBcrEngineInBackground not same file");
                // Deleting the file makes the next copyTmpData see it as missing and copy it
                // again.
                deleteTmpData(mContext, tmpPath);
                continue;
            } else {
                HwLog.i("BcrManager", "initBcrEngineInBackground is same file");
                break;
            }
        }
        // The engine is initialized after the loop ends, whichever attempt it stopped on.
        initEngine(tmpPath);
        if (mInitializationLatch != null) {
            // The countdown releases every thread blocked in ensureBcrEngineInited. Nulling the
            // field afterwards lets later calls return at once.
            mInitializationLatch.countDown();
            mInitializationLatch = null;
        }
    }

    /**
     * Initialize the engine.
     *
     * @param path path of the template file
     */
    private void initEngine(String path) {
        HwLog.i("BcrManager", "initEngine begin");
        int result = -1;
        try {
            // Besides the template path, the SDK receives a cache file, the key and a China-area
            // flag.
            result = BCRSDK.getInstance().InitEngine(mContext, CCardPhotoUtils.getCacheFile(mContext), SNDAKEY,
                    path, null, CommonUtils.isChinaArea());
            if (result < 0) {
                // A stored failure forces the template check on the next start in
                // initBcrEngineInBackground.
                setInitEngineStatus(false);
                HwLog.e("BcrManager", "Init BCRSDK fail. result=" + result);
                ExceptionCapture.captureInitBCRSDKException("Init BCRSDK fail,result:" + result, null);
                // For code -9 the template is deleted, copied again and the engine is started once
                // more. The retry's result reaches only the final log line; the stored status
                // stays false.
                if (result == -9) {
                    deleteTmpData(mContext, path);
                    copyTmpData(mContext);
                    result = BCRSDK.getInstance().InitEngine(mContext, CCardPhotoUtils.getCacheFile(mContext), SNDAKEY,
                            path, null, CommonUtils.isChinaArea());
                }
            } else {
                setInitEngineStatus(true);
            }
        } catch (UnsatisfiedLinkError e) {
            HwLog.e("BcrManager", "Start Camcard failed due to UnsatisfiedLinkError");
            ExceptionCapture.captureInitBCRSDKException("Init BCRSDK fail,result:-1", null);
        } catch (NoClassDefFoundError e) {
            HwLog.e("BcrManager", "Failed to get BCR instance due to NoClassDefFoundError");
            ExceptionCapture.captureInitBCRSDKException("Init BCRSDK fail,result:-1", null);
        } catch (Exception e) {
            HwLog.e("BcrManager", "Start Camcard failed due to Exception");
            ExceptionCapture.captureInitBCRSDKException("Init BCRSDK fail,result:-2", null);
        }
        HwLog.i("BcrManager", "initEngine end result=" + result);
    }

    /**
     * Save the engine status to default SharedPreferences.
     */
    private void setInitEngineStatus(boolean initEngineSuccess) {
        // apply() writes asynchronously; the value is next read when initBcrEngineInBackground
        // runs again.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        sharedPreferences.edit().putBoolean(KEY_INIT_ENGINE_SUCCESS, initEngineSuccess).apply();
    }

    /**
     * Get the engine status from default SharedPreferences.
     * @return true: init engine success ; false : init engine failed
     */
    private boolean getInitEngineStatus() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Defaults to false, so a first run with no stored value always goes through the file
        // check.
        return sharedPreferences.getBoolean(KEY_INIT_ENGINE_SUCCESS, false);
    }

    private void deleteTmpData(Context context, String path) {
        // An empty path occurs when the storage path could not be resolved; nothing is deleted
        // then.
        if (context == null || TextUtils.isEmpty(path)) {
            HwLog.w("BcrManager", "deleteTmpData return");
            return;
        }
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            HwLog.w("BcrManager", "delete file failed");
        }
    }

    /**
     * If the IS_BCRAllTemplete.dat does not exist, or does not match the version number,
     * load it from the cloud or copy it from the assets.
     * @param context context
     * @return true if the template file was loaded, false otherwise
     * @throws IOException IO error
     */
    private static boolean copyTmpData(Context context) throws IOException {
        if (context == null) {
            HwLog.w("BcrManager", "context is null");
            return false;
        }
        boolean isUpdate = false;
        // Any copy left in credential-encrypted storage is removed; only the device-protected copy
        // is used.
        File cacheFile = new File(context.getFilesDir().getCanonicalPath() + File.separator + BCR_TEMPLETE_NAME);
        if (cacheFile.exists() && !cacheFile.delete()) {
            HwLog.w("BcrManager", "delete orgin file in CE failed");
        }

        String tmpPath = context.createDeviceProtectedStorageContext().getFilesDir().getCanonicalPath() + File.separator + BCR_TEMPLETE_NAME;
        File file = new File(tmpPath);
        ContentResolver contentResolver = context.getContentResolver();
        // The versionUri built here is also handed to setFileFromLocal, so version reads and
        // writes target the same file_id.
        Uri uri = FILE_VERSION_URI.buildUpon().appendQueryParameter("file_id", "3").build();

        if (contentResolver == null) {
            HwLog.w("BcrManager", "contentResolver is null");
            return isUpdate;
        }
        // Falls back to 0 when the provider has no row or the query fails.
        long configUVersion = queryVersion(contentResolver, uri, 0L);
        long templeteVersion = CamCardRecognizeService.getPreVerCc();
        // Any difference counts as an update. Example: local 5, provider 0 marks an update, and
        // because 5 is not less than 0 the assets are copied.
        if (templeteVersion != configUVersion) {
            isUpdate = true;
        }
        HwLog.i("BcrManager", "bcr update : " + isUpdate);
        // Example: local 5, provider 7 goes to the cloud branch. Equal versions with the file
        // present skip both branches and return false.
        if (!file.exists() || isUpdate) {
            if (templeteVersion < configUVersion) {
            /* Load assets from the cloud after download,  if needed. */
                setFileFromCloud(contentResolver);
                HwLog.i("BcrManager", "load from cloud");
            } else {
                setFileFromLocal(contentResolver, uri, context, file, templeteVersion);
                HwLog.i("BcrManager", "Doesn't need load from cloud");
            }
            // Either branch reports an update, so the caller re-verifies the file.
            isUpdate = true;
        }
        HwLog.i("BcrManager" , "load finish");
        return isUpdate;
    }

    /**
     * Load assets from the cloud after download,  if needed.
     * @param contentResolver contentResolver
     */
    private static void setFileFromCloud(ContentResolver contentResolver) {
        Cursor cursor = null;
        try {
            // The URI addresses the file table of the same provider for file_id=3.
            Uri updateFileUri = Uri.parse("content://com.android.contacts.app/file").buildUpon()
                    .appendQueryParameter("file_id", "3")
                    .build();
            // The cursor is closed without being read. The method returns nothing, so any effect
            // comes from the provider handling this query.
            cursor = contentResolver.query(updateFileUri, null, null, null, null);
        } catch (SQLException e) {
            HwLog.e("BcrManager", "cursor get Exception");
        } catch (IllegalStateException e) {
            HwLog.e("BcrManager", "setFileFromCloud illegal state");
        } catch (Exception e) {
            HwLog.e("BcrManager", "setFileFromCloud other exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            } else {
                HwLog.i("BcrManager" , "cursorSafeClose input is null");
            }
        }
    }

    /**
     * Get file version from cloud contacts db.
     * @param contentResolver contentResolver
     * @param uri bcr_templete_FILE_VERSION_URI
     * @param defaultValue DEFAULT_VERSION
     * @return file version
     */
    private static long queryVersion(ContentResolver contentResolver, Uri uri, long defaultValue) {
        Cursor cursor = null;
        long version = defaultValue;
        try {
            cursor = contentResolver.query(uri, RESULT_PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Reads column 0, the fversion column of RESULT_PROJECTION, from the first row
                // only.
                version = cursor.getLong(0);
            }
        } catch (SQLException e) {
            HwLog.e("BcrManager", "queryVersion failed to query");
        } catch (IllegalStateException e) {
            HwLog.e("BcrManager", "queryVersion illegal state");
        } catch (Exception e) {
            HwLog.e("BcrManager", "queryVersion other exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return version;
    }

    /**
     * Copy file to private directory.
     * @param resolver contentResolver
     * @param versionUri bcr_templete_FILE_VERSION_URI
     * @param context context
     * @param cacheFile file to get
     * @param version file version
     */
    private static void setFileFromLocal(ContentResolver resolver, Uri versionUri, Context context, File cacheFile, long version) {
        FileOutputStream outputStream = null;
        InputStream inputStream = null;

        // Version 0 is written before copying, so the provider holds 0 while the file is being
        // rewritten.
        insertVersion(resolver, versionUri, 0L);
        try {
            inputStream = context.getResources().getAssets().open(BCR_TEMPLETE_NAME);
            // FileOutputStream truncates any existing file, so the copy replaces the old template.
            outputStream = new FileOutputStream(cacheFile);

            // Copies in 10240-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[10240];
            int length;

            while (true) {
                length = inputStream.read(buffer);
                if (length == -1) {
                    break;
                }
                outputStream.write(buffer, 0, length);
            }

        } catch (FileNotFoundException e) {
            HwLog.e("BcrManager", "copyTmpData: failed to write file");
            ExceptionCapture.captureBCRRecognizeException("copyTmpData failed to write file", e);
        } catch (IOException error) {
            HwLog.e("BcrManager", "IOException");
            ExceptionCapture.captureBCRRecognizeException("copyTmpData fail,IOException", error);
        } finally {
            CCardPhotoUtils.closeQuietly(outputStream);
            CCardPhotoUtils.closeQuietly(inputStream);
            // Runs in finally, so the real version is written even when the copy threw.
            if (insertVersion(resolver, versionUri, version) > 0) {
                HwLog.i("BcrManager", "bcr templete update ok");
            }
        }
    }

    /**
     * Save file version to cloud contacts.
     * @param resolver contentResolver
     * @param versionUri bcr_templete_FILE_VERSION_URI
     * @param version file version
     * @return file version
     */
    private static long insertVersion(ContentResolver resolver, Uri versionUri, long version) {
        ContentValues value = new ContentValues();
        // The value is stored under key_ver_3; the row is selected by the file_id=3 parameter on
        // versionUri.
        value.put("key_ver_3", version);
        long result = 0;
        try {
            Uri insertedUri = resolver.insert(versionUri, value);
            if (insertedUri != null) {
                // Returns the number in the inserted Uri's last segment, or 0 when the Uri is
                // null, the segment does not parse or the insert threw. setFileFromLocal treats
                // any value above 0 as success.
                result = HelpUtils.formatToLong(insertedUri.getLastPathSegment(), 0L);
            }
        } catch (SQLiteException e) {
            HwLog.e("BcrManager", "NumberIdentity error with sql parsing or execution.");
        } catch (IllegalStateException e) {
            HwLog.w("BcrManager", "IllegalArgumentException NumberIdentity not installed.");
        } catch (Exception e) {
            HwLog.w("BcrManager", "NumberIdentity other exception.");
        }
        return result;
    }

    private void ensureBcrEngineInited() {
        // Copying the volatile field to a local keeps this thread on the same latch even if
        // initialization nulls the field right after the check.
        CountDownLatch initializationLatch = mInitializationLatch;
        if (initializationLatch == null) {
            return;
        }
        // Returns only after initialization has released the latch. An interrupt does not end the
        // wait; the interrupt status is restored once the wait is over.
        boolean isInterrupted = false;
        while (true) {
            try {
                initializationLatch.await();
                if (isInterrupted) {
                    Thread.currentThread().interrupt();
                }
                return;
            } catch (InterruptedException e) {
                isInterrupted = true;
            }
        }
    }

    void recognize(RecognizeListener listener, RecognizeRequest request, long delaytime, boolean isReceivePrecised) {
        // A request that fails avalible() gets no timer and no listener callback.
        if (!request.avalible()) {
            HwLog.w("BcrManager", "Recognize request is null.");
            return;
        }

        HwLog.i("BcrManager", "Begin recognize");
        RecognizeStatus status = new RecognizeStatus();
        // The timer starts before waiting for the engine, so time spent on initialization counts
        // toward delaytime. Each call creates its own Timer, cancelled once a result is delivered.
        Timer timer = new Timer();
        status.mTimer = timer;
        // If no callback claims the status within delaytime ms, TimeOutTask delivers instead. This
        // includes the case where RecognizeCard throws a linkage error below.
        timer.schedule(new TimeOutTask(listener, request, status), delaytime);

        ensureBcrEngineInited();

        TimingLogger timings = new TimingLogger("BcrManager", "RecognizeCard");
        int ret = -1;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // The precise pass is asked for only when the profile flag and the caller both allow
            // it. The callback still receives the caller's flag alone.
            ret = BCRSDK.getInstance().RecognizeCard(request.getPath(), BcrProfile.getInputLang(sharedPreferences),
                    true, BcrProfile.IS_REQUEST_PRECISE_ENABLE && isReceivePrecised,
                    new BcrCallBack(listener, request, status, timings, isReceivePrecised));
        } catch (UnsatisfiedLinkError e) {
            HwLog.e("BcrManager", "Failed to recognize card due to UnsatisfiedLinkError");
        } catch (NoClassDefFoundError e) {
            HwLog.e("BcrManager", "Failed to recognize card due to NoClassDefFoundError");
        }
        // The return code is only logged; results reach the listener through BcrCallBack or the
        // timer.
        if (HwLog.HWDBG) {
            HwLog.d("BcrManager", "End recognize ret = " + ret);
        }
    }

    void recognizeMultiCard(RecognizeListener listener, String path, long delaytime, boolean isReceivePrecised) {
        File directory = new File(path);
        // A null file array, for a path that is not a directory or an I/O failure, ends the call
        // without touching mIsMultiProcess.
        File[] files = directory.listFiles();

        if (files == null) {
            return;
        }
        mIsMultiProcess = true;
        RecognizeRequest[] requests = RecognizeRequest.resoveRequest(files, mContext);
        // Requests are submitted one after another on the calling thread, each waiting for the
        // engine and getting its own timer.
        for (RecognizeRequest request : requests) {
            recognize(listener, request, delaytime, isReceivePrecised);
        }
        mIsMultiProcess = false;
    }

    /**
     * listener to confirm when recognize result error.
     */
    public interface RecognizeListener {
        /**
         * Called when recognition fails or times out with no recognized info, so the user can
         * decide what to do with the request.
         */
        void onConfirm(RecognizeRequest request);

        /**
         * @param extras parsed contact data
         * @param path local path
         * @param isPrecisedScan true for using isReceivePrecised function , false for fail to receive the result
         *                       or not to use isReceivePrecised function
         */
        void onComplete(Bundle extras, String path, boolean isPrecisedScan);
    }

    /**
     * Delivers the available result, or asks for confirmation, when recognition has not called back in time.
     */
    final class TimeOutTask extends TimerTask {
        private RecognizeListener mListener;
        private RecognizeRequest mRequest;
        private RecognizeStatus mStatus;

        TimeOutTask(RecognizeListener listener, RecognizeRequest request, RecognizeStatus status) {
            mListener = listener;
            mRequest = request;
            mStatus = status;
        }

        @Override
        public void run() {
            // markCallback also cancels this request's timer. Returning false means a callback has
            // already delivered, so nothing happens.
            if (mStatus.markCallback()) {
                if (HwLog.HWDBG) {
                    HwLog.d("BcrManager", "TimerTask schedule, mIsMultiProcess : " + mIsMultiProcess);
                }

                // With no info yet, the user is asked to confirm. Otherwise the basic result is
                // parsed and delivered as non-precise, with whatever path onImageProcessed has
                // stored so far.
                if (mStatus.mInfo == null) {
                    if (mListener != null) {
                        mListener.onConfirm(mRequest);
                    }
                } else {
                    BcrInfoParser parser = new BcrInfoParser();
                    mStatus.mExtras = parser.parse(mStatus.mInfo);
                    if (mListener != null) {
                        mListener.onComplete(mStatus.mExtras, mStatus.mPath, false);
                    }
                }
            }
        }

    }

    /**
     * callback.
     */
    final class BcrCallBack implements BCRSDK.ResultCallback {
        private RecognizeListener mListener;
        private RecognizeRequest mRequest;
        private RecognizeStatus mStatus;
        private TimingLogger mTimings;
        private boolean mIsReceivePrecised = false;

        BcrCallBack(RecognizeListener listener, RecognizeRequest request, RecognizeStatus status, TimingLogger timings,
                    boolean isReceivePrecised) {
            mListener = listener;
            mRequest = request;
            mStatus = status;
            mTimings = timings;
            mIsReceivePrecised = isReceivePrecised;
        }

        @Override
        public boolean onRecognize(int code, ContactInfo info)  {
            mTimings.addSplit("onRecognize");
            if (HwLog.HWDBG) {
                HwLog.d("BcrManager", "onRecognize code = " + code);
            }

            // Success only stores the info; delivery waits for onImageProcessed, the precise
            // result or the timeout.
            if (code == CODE_RECOGNIZE_SUCCESS) {
                mStatus.mInfo = info;
                CommonUtils.report(1155);
            } else {
                // Failure asks for confirmation at once, unless another path has already
                // delivered.
                if (mStatus.markCallback() && mListener != null) {
                    mListener.onConfirm(mRequest);
                }
                CommonUtils.report(1156);
            }
            return true;
        }

        @Override
        public boolean onReceivePrecisedResult(int code, ContactInfo precisedInfo) {
            mTimings.addSplit("onReceivePrecisedResult " + ", mIsMultiProcess " + mIsMultiProcess);
            if (HwLog.HWDBG) {
                HwLog.d("BcrManager", "onReceivePrecisedResult code = " + code);
            }
            // A precise failure that arrives before the image is processed is only noted.
            // onImageProcessed then sees mIsPrecisedResult and delivers the basic result.
            if (mStatus.mPath == null  && code != CODE_RECOGNIZE_SUCCESS) {
                mStatus.mIsPrecisedResult = true;
                return false;
            }

            if (mStatus.markCallback()) {
                boolean isPrecisedScan = false;
                // On precise success the precise info replaces the basic one. On failure the basic
                // info is delivered with isPrecisedScan false.
                if (code == CODE_RECOGNIZE_SUCCESS) {
                    mStatus.mInfo = precisedInfo;
                    isPrecisedScan = true;
                }
                parse(isPrecisedScan);
            }
            return true;
        }

        @Override
        public boolean onImageProcessed(int code, String path) {
            mTimings.addSplit("onImageProcessed");
            // The label is applied to the processed image path whatever the code is.
            DataLabelUtils.setMediumLevelDataLabel(mContext, path);
            if (HwLog.HWDBG) {
                HwLog.d("BcrManager", "onImageProcessed code = " + code);
            }

            // Skipped once a result has been delivered. markCallback below still decides the race
            // against the timer and the precise callback.
            if (!mStatus.isCallback) {
                // if business card image failed in process,
                // copy the origin image to a path without the processing directory and use that path.
                if (code != CODE_RECOGNIZE_SUCCESS || !CCardPhotoUtils.isProcessedImageSizeNormal(path)) {
                    String origialPath = mRequest.getPath();
                    // Example: original "/d/CCardPhoto-7/a.jpg" gives the segment "CCardPhoto-7/",
                    // so processedPath is "/d/a.jpg" and the original is copied there. "/d/a.jpg",
                    // with no marker, keeps the original path.
                    int processStartIndex = origialPath.indexOf("CCardPhoto-");
                    int processEndIndex = origialPath.lastIndexOf("/");
                    if (processStartIndex < 0 || processEndIndex < processStartIndex) {
                        mStatus.mPath = origialPath;
                    } else {
                        String processedPath = origialPath.replace(origialPath.subSequence(processStartIndex, processEndIndex + 1), "");
                        Uri srouceUri = CCardPhotoUtils.generatePhotoUri(mContext, new File(origialPath));
                        Uri tmpUri = CCardPhotoUtils.generatePhotoUri(mContext, new File(processedPath));
                        CCardPhotoUtils.savePhotoFromUriToUri(mContext, srouceUri, tmpUri);
                        mStatus.mPath = processedPath;
                    }
                } else {
                    // If the business card image is successfully processed, use the processed image.
                    mStatus.mPath = path;
                }
                // When a precise result is expected and has not failed, delivery is left to
                // onReceivePrecisedResult or the timer.
                if ((!mIsReceivePrecised || mStatus.mIsPrecisedResult) && mStatus.markCallback()) {
                    parse(false);
                }
            }
            return true;
        }

        private void parse(boolean isPrecisedScan) {
            BcrInfoParser parser = new BcrInfoParser();
            // Parses whichever info is stored, basic or precise, into the Bundle handed to the
            // listener; the timing splits are then written to the log.
            mStatus.mExtras = parser.parse(mStatus.mInfo);

            if (mListener != null) {
                mListener.onComplete(mStatus.mExtras, mStatus.mPath, isPrecisedScan);
            }
            mTimings.addSplit("ContactInfo parse");
            mTimings.dumpToLog();
        }
    }

    /**
     * Shared by the timer thread and the SDK callbacks for one request. Each delivery path sets
     * isCallback through markCallback and notifies only when it was the first.
     */
    private static final class RecognizeStatus {
        /**
         * Volatile so that onImageProcessed can read it without taking the lock.
         */
        private volatile boolean isCallback = false;
        /**
         * Set only by onImageProcessed, so it stays null until the image has been processed.
         */
        private String mPath;
        private Bundle mExtras;
        private ContactInfo mInfo;
        /**
         * Set when the precise pass failed before the image was processed.
         */
        private boolean mIsPrecisedResult = false;
        private Timer mTimer;

        /**
         * Each caller cancels the timer, and only the first caller gets true. Example: the timer
         * firing after onImageProcessed delivered gets false and does nothing.
         */
        private synchronized boolean markCallback() {
            mTimer.cancel();
            boolean isFirst = !isCallback;
            isCallback = true;
            return isFirst;
        }
    }

    /**
     * Get mIsMultiProcess.
     * @return mIsMultiProcess
     */
    public synchronized boolean isMultiProcess() {
        // Reflects only the flag's current value; recognizeMultiCard sets it without taking this
        // lock.
        return mIsMultiProcess;
    }
}
