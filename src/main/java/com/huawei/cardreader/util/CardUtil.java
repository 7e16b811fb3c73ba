/*
 * Static helpers for a card-scanning camera flow: they measure the display and window to detect
 * tablets, square or fold screens and split-screen layouts, choose camera preview sizes and
 * orientations, decode and rotate captured JPEG bytes, save them under timestamped names, and
 * launch the recognition screens or service with the extras those read. writeFile relies on
 * makeAndCheckDirectory and deleteFile, saveData on writeFile and ImageFileNamer, and
 * create3rdThumbnail on the cached screen width and rotateBitmap. Null arguments are mostly logged
 * and answered with 0, false, null or no action rather than an exception.
 */
package com.huawei.cardreader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.HwTelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;

import com.huawei.android.app.HwMultiWindowEx;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.cardreader.CardCamera;
import com.huawei.contactscamcard.AppSplitScreenUtils;
import com.huawei.contactscamcard.CCardContracts;
import com.huawei.contactscamcard.ComponentStartHelper;
import com.huawei.contactscamcard.DataLabelUtils;
import com.huawei.contactscamcard.HelpUtils;
import com.huawei.contactscamcard.HwLog;
import com.huawei.contactscamcard.IntentHelper;
import com.huawei.contactscamcard.R;
import com.huawei.contactscamcard.bcr.CamCardRecognizeService;
import com.huawei.contactscamcard.bcr.ViewImageActivity;
import com.huawei.contactscamcard.hwsdk.SystemPropertiesF;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CardUtil {
    /**
     * Sixteen over nine in 128-bit decimal precision, about 1.7778; candidate ratios are computed
     * the same way, so a 1920x1080 size compares exactly equal to it.
     */
    public static final double TABLE_RATIO = new BigDecimal(16.0d).divide(new BigDecimal(9.0d), MathContext.DECIMAL128).doubleValue();
    /**
     * Evaluated once at class load: true when the build characteristics property is "tablet" or
     * the fold screen manager reports display mode 7, and isTablet returns it unchanged from then
     * on.
     */
    private static final boolean DEVICE_IS_TABLE = "tablet".equals(SystemPropertiesEx.get("ro.build.characteristics", "")) || HwFoldScreenManagerEx.getDisplayMode() == 7;
    private static final Size SIZE_4_TO_3_WITH_1440_X_1080 = new Size(1440, 1080);
    private static final String TAG = "CardUtil";
    /**
     * Zero means not yet measured, so a lookup that leaves 0 is simply retried on the next call.
     */
    private static int sScreenWidth = 0;

    /**
     * Takes the default display's width from its metrics once and serves later calls from
     * sScreenWidth, so later rotation or resizing is not reflected.
     */
    private static int getScreenWidth(Context context) {
        int cachedWidth = sScreenWidth;
        if (cachedWidth != 0) {
            return cachedWidth;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Point point = new Point();
        Object systemService = context.getSystemService("window");
        if (systemService instanceof WindowManager) {
            Display defaultDisplay = ((WindowManager) systemService).getDefaultDisplay();
            defaultDisplay.getMetrics(displayMetrics);
            defaultDisplay.getRealSize(point);
        }
        sScreenWidth = displayMetrics.widthPixels;
        return sScreenWidth;
    }

    /**
     * Uses getRealSize, the full display including system bars; the split-mode checks compare
     * window metrics against it. Gives 0 for a null context or when the window service is not a
     * WindowManager.
     */
    public static int getScreenSize(Context context, boolean isWidth) {
        if (context == null) {
            HwLog.w(TAG, "getScreenSize context is null");
            return 0;
        }
        int size = 0;
        Object systemService = context.getSystemService("window");
        if (systemService instanceof WindowManager) {
            Display defaultDisplay = ((WindowManager) systemService).getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getRealSize(point);
            int width = point.x;
            size = point.y;
            if (isWidth) {
                size = width;
            }
        }
        return size;
    }

    public static int getWindowScreenSize(Activity activity, boolean isWidth) {
        if (activity == null) {
            HwLog.w(TAG, "getScreenSize context is null");
            return 0;
        }
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        int width = point.x;
        int height = point.y;
        return isWidth ? width : height;
    }

    /**
     * True when the global setting navigationbar_is_min is 0 or unset; a null context gives false.
     */
    public static boolean isNavBarExist(Context context) {
        return context != null && Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0) == 0;
    }

    /**
     * Prefers the framework's navigation_bar_height dimension and falls back to the app's
     * image_margin_top; a null context gives 0.
     */
    public static int getNavBarHeight(Context context) {
        int height = 0;
        if (context != null) {
            Resources resources = context.getResources();
            int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            height = identifier > 0 ? resources.getDimensionPixelSize(identifier) : resources.getDimensionPixelOffset(R.dimen.image_margin_top);
        }
        return height;
    }

    /**
     * Ratios strictly between 0.75 and 1.33 count as square: 2200x2480 gives 1.13 and is square,
     * 1080x2340 gives 2.17 and is not. If the size cannot be read the point stays 0x0, 0/0 is NaN,
     * Math.round gives 0 and the result is false.
     */
    public static boolean isSquareScreen(Context context) {
        if (context == null) {
            return false;
        }
        Point point = new Point();
        Object systemService = context.getSystemService("window");
        if (systemService instanceof WindowManager) {
            ((WindowManager) systemService).getDefaultDisplay().getRealSize(point);
        }
        float width = point.x;
        // height / width rounded to two decimals
        double ratio = Math.round((point.y / width) * 100.0f) / 100.0f;
        return ratio > 0.75d && ratio < 1.33d;
    }

    /**
     * Any non-empty value of the fold display property counts.
     */
    public static boolean isFoldScreen() {
        if (SystemPropertiesF.get("ro.config.hw_fold_disp").isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Combines the camera's mounting orientation with display rotation, whose constants 0 to 3 map
     * to 0, 90, 180 and 270 degrees; a null activity counts as 0. Back camera example: mounted at
     * 90 with the display at rotation 1 gives (90 - 90 + 360) % 360 = 0.
     */
    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int degrees = 0;
        if (activity != null) {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            if (rotation == 0) {
                degrees = 0;
            } else if (rotation == 1) {
                degrees = 90;
            } else if (rotation == 2) {
                degrees = 180;
            } else if (rotation == 3) {
                degrees = 270;
            }
        }
        // Front cameras subtract the summed angle from 360: mounted at 270 with rotation 0 gives
        // (360 - 270 + 360) % 360 = 90.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return ((360 - ((degrees + cameraInfo.orientation) % 360)) + 360) % 360;
        }
        return ((cameraInfo.orientation - degrees) + 360) % 360;
    }

    /**
     * Returns the first size whose long side over short side lies within 0.1 of targetRatio,
     * testing width/height and height/width so landscape and portrait sizes match alike; square
     * sizes never match. With target 16/9, 1920x1080 (1.778) is returned and 1440x1080 (1.333)
     * skipped. An empty array, or no match off a tablet, gives null.
     */
    public static Size getOptimalPreviewSize(Size[] sizes, double targetRatio) {
        if (sizes.length == 0) {
            return null;
        }
        Size tabletSize = null;
        for (Size candidate : sizes) {
            double widthRatio = new BigDecimal(candidate.getWidth()).divide(new BigDecimal(candidate.getHeight()), MathContext.DECIMAL128).doubleValue();
            if (widthRatio > 1.0d && Math.abs(widthRatio - targetRatio) >= 0.0d && Math.abs(widthRatio - targetRatio) < 0.1d) {
                return candidate;
            }
            double heightRatio = new BigDecimal(candidate.getHeight()).divide(new BigDecimal(candidate.getWidth()), MathContext.DECIMAL128).doubleValue();
            if (heightRatio > 1.0d && Math.abs(heightRatio - targetRatio) >= 0.0d && Math.abs(heightRatio - targetRatio) < 0.1d) {
                return candidate;
            }
            // On tablets only, keeps the first candidate exactly at TABLE_RATIO as the fallback
            // when nothing came within 0.1.
            if (isTablet() && tabletSize == null && (widthRatio == TABLE_RATIO || heightRatio == TABLE_RATIO)) {
                tabletSize = candidate;
            }
        }
        if (isTablet()) {
            return tabletSize;
        }
        return null;
    }

    /**
     * Absolute tolerance of 1e-7, so 0.1 + 0.2 and 0.3 compare equal.
     */
    public static boolean doubleEqual(double first, double second) {
        return Math.abs(first - second) < 1.0E-7d;
    }

    public static boolean isEmptyString(String str) {
        return str == null || str.trim().equals("");
    }

    /**
     * Rounds to the nearest multiple of 90 and wraps 360 to 0: 44 gives 0, 45 gives 90, 314 gives
     * 270 and 315 gives 0.
     */
    public static int roundOrientation(int orientation) {
        return ((orientation + 45) / 90) * 90 % 360;
    }

    public static Bitmap create3rdThumbnail(Context context, byte[] data, Size size) {
        // Any null argument or empty data returns null before decoding.
        if (context == null || size == null || data == null || data.length == 0) {
            HwLog.e(TAG, "create3rdThumbnail: param is invalid");
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Subsamples by the largest power of two not above the width-to-screen ratio rounded up:
        // 4000 wide on a 1080 screen gives ceil(3.70) = 4, while 3000 wide gives 3 and
        // highestOneBit cuts it to 2; images no wider than the screen stay at 1.
        options.inSampleSize = Integer.highestOneBit((int) Math.ceil(((double) size.getWidth()) / ((double) getScreenWidth(context))));
        return rotateBitmap(context, BitmapFactory.decodeByteArray(data, 0, data.length, options));
    }

    /**
     * Rotates by getCameraDisplayOrientation for camera 0 when the context is an Activity and by 0
     * otherwise, with filtering on; a null context or bitmap is returned as given.
     */
    public static Bitmap rotateBitmap(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            HwLog.i(TAG, "rotateBitmap context or bitmap is null");
            return bitmap;
        }
        int degrees = 0;
        if (context instanceof Activity) {
            degrees = getCameraDisplayOrientation((Activity) context, 0);
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static boolean isHardwareVendorQualComm() {
        if (!HwTelephonyManager.getDefault().isQcomPlatform()) {
            return false;
        }
        HwLog.i(TAG, "QualComm platform");
        return true;
    }

    /**
     * Creates missing parents too, then requires a writable directory: a blank path, failed
     * mkdirs, an existing plain file or a read-only directory gives false.
     */
    public static boolean makeAndCheckDirectory(String path) {
        if (isEmptyString(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists() && !file.mkdirs()) {
            HwLog.e(TAG, "mkdir error.");
            return false;
        } else if (!file.isDirectory() || !file.canWrite()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes the whole array, truncating any existing file, after checking the parent directory. A
     * bare file name has a null parent and so yields false. An IOException deletes the partial
     * file and returns false; any other throwable closes the stream and is rethrown.
     */
    public static boolean writeFile(byte[] data, String path) {
        if (path == null) {
            HwLog.e(TAG, "writeFile: path is null");
            return false;
        } else if (!makeAndCheckDirectory(new File(path).getParent())) {
            HwLog.e(TAG, "writeFile directory isnot available path");
            return false;
        } else {
            FileOutputStream stream = null;
            try {
                long startTime = System.currentTimeMillis();
                FileOutputStream openedStream = new FileOutputStream(path);
                try {
                    openedStream.write(data);
                    if (HwLog.HWFLOW) {
                        HwLog.i(TAG, String.format(Locale.ROOT, "writeFile cost: %d", Long.valueOf(System.currentTimeMillis() - startTime)));
                    }
                    closeSilently(openedStream);
                    return true;
                } catch (IOException e) {
                    stream = openedStream;
                    deleteFile(path);
                    HwLog.e(TAG, "writeFile got exception");
                    closeSilently(stream);
                    return false;
                } catch (Throwable throwable) {
                    stream = openedStream;
                    closeSilently(stream);
                    throw throwable;
                }
            } catch (IOException e) {
                deleteFile(path);
                HwLog.e(TAG, "writeFile got exception");
                closeSilently(stream);
                return false;
            } catch (Throwable throwable) {
                closeSilently(stream);
                throw throwable;
            }
        }
    }

    /**
     * True only when the directory, created if missing, has more than 52428800 bytes (50 MiB)
     * available to the app, computed as available blocks times block size in longs.
     */
    public static boolean getAvailableSpace(String path) {
        if (!makeAndCheckDirectory(path)) {
            HwLog.w(TAG, "CardUtil.getAvailableSpace directory wrong");
            return false;
        }
        StatFs statFs = new StatFs(path);
        long availableBytes = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        HwLog.i(TAG, "getAvailableSpace.space:" + availableBytes);
        return availableBytes > 52428800;
    }

    /**
     * A failed delete, including for a file that does not exist, falls back to deletion at VM
     * exit; blank paths are ignored.
     */
    public static void deleteFile(String path) {
        if (!isEmptyString(path)) {
            File file = new File(path);
            if (!file.delete()) {
                HwLog.w(TAG, "delete fail, use the deleteOnExit");
                file.deleteOnExit();
            }
        }
    }

    /**
     * Null is ignored and a failing close is only logged, so the write error paths above always
     * reach their return.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                HwLog.e(TAG, "closeSilently got exception");
            }
        }
    }

    /**
     * Saves to dirPath/IMG_yyyyMMdd_HHmmss[_n].jpg and then labels the file when a context is
     * given. Returns false only for null arguments or a failed write; the label step's outcome is
     * not checked.
     */
    public static boolean saveData(String dirPath, byte[] data, Context context) {
        if (dirPath == null || data == null) {
            HwLog.w(TAG, "saveData fail because of path or data is null");
            return false;
        }
        String filePath = dirPath + "/" + ImageFileNamer.createJpegName(System.currentTimeMillis()) + ".jpg";
        if (!writeFile(data, filePath)) {
            return false;
        }
        if (context != null) {
            // Swaps the fixed /data/data package prefix for the directory Context.getDataDir
            // reports, so the label is set on that form of the path.
            if (filePath.contains("/data/data/com.huawei.contactscamcard")) {
                filePath = filePath.replace("/data/data/com.huawei.contactscamcard", context.getDataDir().toString());
            }
            DataLabelUtils.setMediumLevelDataLabel(context, filePath);
        }
        return true;
    }

    /**
     * isPrecise travels under key_image_requst_precise, the same key the recognition launchers
     * below set.
     */
    public static void startCardCamera(Activity activity, boolean isPrecise) {
        if (activity == null) {
            HwLog.e(TAG, "startCardCamera: activity is null.");
            return;
        }
        Intent intent = new Intent(activity, CardCamera.class);
        intent.putExtra("key_image_requst_precise", isPrecise);
        ComponentStartHelper.startActivity(activity, intent, "CardUtil#startCardCamera");
    }

    /**
     * Passes the canonical path of the first entry listFiles returns, plus precision and height,
     * to ViewImageActivity and finishes the caller. listFiles has no defined order, so with
     * several files the pick is arbitrary; an empty or unreadable dir omits output_path.
     */
    public static void startSingleRecognize(Activity activity, String dir, boolean isPrecise, int height) {
        if (activity == null || dir == null) {
            HwLog.e(TAG, "startSingleRecognize: activity or dir is null.");
            return;
        }
        Intent intent = new Intent(activity, ViewImageActivity.class);
        File[] listFiles = new File(dir).listFiles();
        if (listFiles != null && listFiles.length > 0 && listFiles[0] != null) {
            intent.putExtra("output_path", getCanonicalFilePath(listFiles[0]));
        }
        intent.putExtra("key_image_requst_precise", isPrecise);
        intent.putExtra("key_height", height);
        // Together with overridePendingTransition(0, 0) after finishing, this suppresses both the
        // opening and the closing transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        ComponentStartHelper.startActivity(activity, intent, "CardUtil#startSingleRecognize");
        HelpUtils.finishActivitySafely(activity);
        activity.overridePendingTransition(0, 0);
    }

    public static void startSingleRecognizeFromGallery(Activity activity, String path, boolean isPrecise) {
        if (activity == null || path == null) {
            HwLog.e(TAG, "startSingleRecognizeFromGallery: activity or path is null.");
            return;
        }
        Intent intent = new Intent(activity, ViewImageActivity.class);
        intent.putExtra("output_path", path);
        intent.putExtra("key_image_requst_precise", isPrecise);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        ComponentStartHelper.startActivity(activity, intent, "CardUtil#startSingleRecognizeFromGallery");
        HelpUtils.finishActivitySafely(activity);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Runs recognition in CamCardRecognizeService with action saveCard instead of a screen, opens
     * the card activity only if the caller was started with start_card_activity true, then
     * finishes the caller.
     */
    public static void startMultipleRecognize(Activity activity, String path, boolean isPrecise) {
        if (activity == null || path == null) {
            HwLog.e(TAG, "startMultipleRecognize: activity or path is null.");
            return;
        }
        Intent intent = new Intent(activity, CamCardRecognizeService.class);
        intent.setAction("saveCard");
        intent.putExtra("output_path", path);
        intent.putExtra("key_image_requst_precise", isPrecise);
        ComponentStartHelper.startService(activity, intent, "CardUtil#startMultipleRecognize");
        if (IntentHelper.getBooleanExtra(activity.getIntent(), "start_card_activity", false)) {
            CCardContracts.startCCardActivity(activity);
        }
        HelpUtils.finishActivitySafely(activity);
    }

    /**
     * Reuses the caller's intent and its extras as an INSERT on the contacts URI aimed at the
     * contacts package, flagged key_from_camcard.
     */
    public static void startQrSingle(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            HwLog.e(TAG, "startQRSingle: activity or intent is null.");
            return;
        }
        intent.setPackage(CCardContracts.CONTACT_PACKAGE_NAME);
        intent.setAction("android.intent.action.INSERT");
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra("key_from_camcard", true);
        ComponentStartHelper.startActivity(activity, intent, "CardUtil#startQRSingle");
        HelpUtils.finishActivitySafely(activity);
    }

    /**
     * Starts only when the intent carries data; getTextQrIntent sets data only for JSON with a
     * non-empty codeUrl, so other text starts nothing and leaves the activity open.
     */
    public static void startQrSingleForText(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            HwLog.e(TAG, "startQRSingleForURI fail");
            return;
        }
        if (IntentHelper.getData(intent) != null) {
            ComponentStartHelper.startActivity(activity, intent, "startQrSingleForText");
            HelpUtils.finishActivitySafely(activity);
        }
    }

    public static Intent getTextQrIntent(String qrText) {
        Intent intent = new Intent();
        intent.putExtra("is_text_type", true);
        if (TextUtils.isEmpty(qrText)) {
            return intent;
        }
        try {
            String codeUrl = new JSONObject(qrText).optString("codeUrl");
            if (!TextUtils.isEmpty(codeUrl)) {
                intent.setData(HelpUtils.parseSafely("voip://contact/url?" + codeUrl));
                intent.setAction("android.intent.action.VIEW");
                intent.setPackage("com.huawei.hwvoipservice");
            }
        } catch (JSONException e) {
            HwLog.e(TAG, "JSONException");
        }
        return intent;
    }

    /**
     * Null for a null file or when resolving the path throws IOException.
     */
    public static String getCanonicalFilePath(File file) {
        if (file != null) {
            try {
                return file.getCanonicalPath();
            } catch (IOException e) {
                HwLog.e(TAG, "getCanonicalPath has io exception");
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match; an empty name or empty list gives false.
     */
    public static boolean isAllowedPackage(String packageName, String... allowedPackages) {
        if (TextUtils.isEmpty(packageName) || allowedPackages.length <= 0) {
            return false;
        }
        for (String allowedPackage : allowedPackages) {
            if (packageName.equals(allowedPackage)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTablet() {
        return DEVICE_IS_TABLE;
    }

    /**
     * Window width against full display width: up to a third gives 1, up to half 2, below full 3,
     * full or wider 4, as does a null activity. On a 2400 pixel display 800 gives 1, 1000 gives 2,
     * 1600 gives 3 and 2400 gives 4.
     */
    public static int getLandScreenSplitMode(Activity activity) {
        if (activity == null) {
            HwLog.e(TAG, "getLandScreenSplitMode activity is null");
            return 4;
        }
        int widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
        int screenSize = getScreenSize(activity, true);
        int halfSize = screenSize / 2;
        int thirdSize = screenSize / 3;
        if (widthPixels <= thirdSize) {
            return 1;
        }
        if (widthPixels > thirdSize && widthPixels <= halfSize) {
            return 2;
        }
        if (widthPixels <= halfSize || widthPixels >= screenSize) {
            return 4;
        }
        return 3;
    }

    /**
     * Same bands as getLandScreenSplitMode, applied to window height against full display height.
     */
    public static int getVerticalScreenSplitMode(Activity activity) {
        if (activity == null) {
            HwLog.e(TAG, "getVerticalScreenSplitMode activity is null");
            return 4;
        }
        int heightPixels = activity.getResources().getDisplayMetrics().heightPixels;
        int screenSize = getScreenSize(activity, false);
        int halfSize = screenSize / 2;
        int thirdSize = screenSize / 3;
        if (heightPixels <= thirdSize) {
            return 1;
        }
        if (heightPixels > thirdSize && heightPixels <= halfSize) {
            return 2;
        }
        if (heightPixels <= halfSize || heightPixels >= screenSize) {
            return heightPixels <= thirdSize ? 1 : 4;
        }
        return 3;
    }

    /**
     * In multi-window mode only, true when the window's width, height, or height plus navigation
     * bar if one is shown equals the full display height; on a 1080x2340 display a window 1170
     * wide and 2340 tall matches.
     */
    public static boolean isLeftRightSplitMode(Activity activity) {
        if (activity == null) {
            HwLog.e(TAG, "isLeftRightSplitMode activity is null");
            return false;
        } else if (!HwMultiWindowEx.isInMultiWindowMode()) {
            return false;
        } else {
            int widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
            int heightPixels = activity.getResources().getDisplayMetrics().heightPixels;
            int screenSize = getScreenSize(activity, false);
            int heightWithNavBar = 0;
            if (isNavBarExist(activity)) {
                heightWithNavBar = heightPixels + getNavBarHeight(activity);
            }
            if (widthPixels == screenSize || heightPixels == screenSize || heightWithNavBar == screenSize) {
                return true;
            }
            return false;
        }
    }

    public static boolean isTopDownSplitMode(Activity activity) {
        if (activity == null) {
            HwLog.e(TAG, "isLeftRightSplitMode activity is null");
            return false;
        } else if (!HwMultiWindowEx.isInMultiWindowMode() || AppSplitScreenUtils.isFreedomWindowMode(activity) || isTablet()) {
            return false;
        } else {
            int widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
            int heightPixels = activity.getResources().getDisplayMetrics().heightPixels;
            HwLog.i(TAG, "isTopDownSplitMode_widthPixels:" + widthPixels + ",heightPixels:" + heightPixels);
            if (widthPixels > heightPixels) {
                return true;
            }
            return false;
        }
    }

    public static Size getOptimalPreviewSize() {
        return SIZE_4_TO_3_WITH_1440_X_1080;
    }

    /**
     * Needs the camera to expose a stream configuration map; the size choice itself is
     * getFitSize's.
     */
    public static Size getBestSize(CameraCharacteristics cameraCharacteristics, Size size, Class<SurfaceTexture> outputClass) {
        return getFitSize(cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(outputClass), size);
    }

    // Picks the size with the same aspect ratio and closest width, preferring widths of at least 1000.
    public static Size getFitSize(Size[] sizes, Size size) {
        // Ties keep the earlier size. For 1440x1080 (1.333), among 640x480, 1280x960 and 1920x1080
        // the last fails the ratio test and 1280x960 wins at distance 160; with only 640x480 and
        // 800x600 none reaches 1000 wide, so the closer 800x600 is returned, and no ratio match
        // gives null.
        Float targetRatio = Float.valueOf(((float) size.getWidth()) / ((float) size.getHeight()));
        Integer largeMinDiff = Integer.valueOf(Integer.MAX_VALUE);
        Size largeSize = null;
        Size anySize = null;
        Integer anyMinDiff = largeMinDiff;
        for (Size candidate : sizes) {
            Float candidateRatio = Float.valueOf(((float) candidate.getWidth()) / ((float) candidate.getHeight()));
            if (Math.abs(targetRatio.floatValue() - candidateRatio.floatValue()) < 0.1f) {
                Integer widthDiff = Integer.valueOf(Math.abs(candidate.getWidth() - size.getWidth()));
                if (widthDiff.intValue() < largeMinDiff.intValue() && candidate.getWidth() >= 1000.0f) {
                    largeMinDiff = widthDiff;
                    largeSize = candidate;
                }
                if (widthDiff.intValue() < anyMinDiff.intValue()) {
                    anySize = candidate;
                    anyMinDiff = widthDiff;
                }
            }
        }
        return largeSize != null ? largeSize : anySize;
    }
}
