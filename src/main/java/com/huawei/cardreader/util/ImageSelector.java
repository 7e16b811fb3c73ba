/*
 * Copies an image the user picks from a gallery app into a timestamped folder under the photo
 * cache and passes the copy on for single-card recognition. init clears cached photos, stores the
 * activity and request flag, and returns a fresh target directory path. startPickImage launches
 * the picker with request code 0, and the activity's result callback then forwards to
 * handleActivityResult, which runs the copy-and-recognize step. init has to run before a result
 * arrives, because that step works on the activity stored by init.
 */
package com.huawei.cardreader.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.huawei.contactscamcard.CommonUtils;
import com.huawei.contactscamcard.ComponentStartHelper;
import com.huawei.contactscamcard.DataLabelUtils;
import com.huawei.contactscamcard.HwLog;
import com.huawei.contactscamcard.IntentHelper;
import com.huawei.contactscamcard.bcr.CCardPhotoUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ImageSelector {
    private static final String TAG = ImageSelector.class.getSimpleName();
    private String mPath;
    private Uri mUri;
    /**
     * Stored by init and passed unchanged to the recognition call once a copy succeeds.
     */
    private boolean mIsRequestPrise = false;
    private Activity mActivity;

    /**
     * Returns the canonical cache path joined with a new timestamped folder name, or "" when the
     * cache directory is null or its canonical path throws.
     */
    public String init(Activity context, boolean isRequestPrise) {
        File cacheDir = CCardPhotoUtils.getCacheFile(context);
        CCardPhotoUtils.cleanCachedPhoto(cacheDir);
        String targetName = generateTempPhotoFileDirectory();
        String targetDir = "";

        try {
            targetDir = cacheDir != null ? cacheDir.getCanonicalPath() + File.separator + targetName : "";
        } catch (IOException exp) {
            HwLog.e(TAG, "init comes an exception.");
        }

        mIsRequestPrise = isRequestPrise;
        mActivity = context;

        return targetDir;
    }

    public void startPickImage(Activity context) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Addresses the intent to one gallery package if it is installed and to the other
        // otherwise, so no chooser is shown.
        if (CommonUtils.isPackageInstalled(context, "com.huawei.photos")) {
            intent.setPackage("com.huawei.photos");
        } else {
            intent.setPackage("com.android.gallery3d");
        }
        intent.setType("image/*");
        // Request code 0 must match the check in handleActivityResult, or the picked image is
        // ignored.
        ComponentStartHelper.startActivityForResult(context, intent, 0, "ImageSelector#startPickImage");
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 0 is consumed.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            startRecognizeFromGallery(mActivity, data);
            return true;
        }

        return false;
    }

    /**
     * Builds a new timestamped folder and file name, checks free space, copies the picked Uri into
     * a Uri for that file, and only after a successful copy starts recognition and labels the
     * file.
     */
    private void startRecognizeFromGallery(Activity context, Intent intent) {
        Uri uri = IntentHelper.getData(intent);

        if (uri != null) {
            String targetDir = "";
            File cacheDir = CCardPhotoUtils.getCacheFile(context);
            String tempCardPath = generateTempPhotoFileDirectory();
            String tempPhotoName = generateTempPhotoFileName();

            try {
                targetDir = cacheDir != null ? cacheDir.getCanonicalPath() + File.separator + tempCardPath : "";
            } catch (IOException exp) {
                HwLog.e(TAG, "startRecognizeFromGallery comes an exception.");
            }

            // targetDir can be "" here when the cache directory was null or its path could not be
            // resolved.
            if (!CardUtil.getAvailableSpace(targetDir)) {
                HwLog.w(TAG, "Storage for cache dir is unavailable.");
                return;
            }

            // mUri and mPath are overwritten before the copy, so a failed copy still leaves them
            // holding the new, possibly unwritten, location.
            mUri = CCardPhotoUtils.generatePhotoUri(context, new File(targetDir, tempPhotoName));
            // With an empty targetDir, mPath becomes "" rather than a bare file name.
            mPath = (!"".equals(targetDir)) ? targetDir + File.separator + tempPhotoName : targetDir;

            try {
                // A false result or a SecurityException from reading the picked Uri both end the
                // flow before recognition.
                if (!CCardPhotoUtils.savePhotoFromUriToUri(context, uri, mUri)) {
                    return;
                }
            } catch (SecurityException exp) {
                HwLog.e(TAG, "Did not have read-access to uri.");
                return;
            }
        } else {
            return;
        }

        CardUtil.startSingleRecognizeFromGallery(mActivity, mPath, mIsRequestPrise);

        if (mActivity != null && mPath != null) {
            String appPath = mPath;
            // Rewrites the literal data-directory prefix to the activity's own getDataDir() form
            // before the label is set on that path.
            if (appPath.contains("/data/data/com.huawei.contactscamcard")) {
                appPath = appPath.replace("/data/data/com.huawei.contactscamcard", mActivity.getDataDir().toString());
            }
            DataLabelUtils.setMediumLevelDataLabel(mActivity, appPath);
        }
    }

    /**
     * Names have one-second resolution, so calls within the same second return the same folder
     * name; generateTempPhotoFileName uses the same format and adds ".jpg".
     */
    private static String generateTempPhotoFileDirectory() {
        Date date = new Date(System.currentTimeMillis());
        return "CCardPhoto-" + new SimpleDateFormat("\'IMG\'_yyyyMMdd_HHmmss", Locale.US).format(date);
    }

    private static String generateTempPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        return "CCardPhoto-" + new SimpleDateFormat("\'IMG\'_yyyyMMdd_HHmmss", Locale.US).format(date) + ".jpg";
    }
}
