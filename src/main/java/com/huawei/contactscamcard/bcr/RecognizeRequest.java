/*
 * Holds the image path of one recognition job, built either from an intent's "output_path" extra
 * or from a list of files. It decodes that image and removes the job's "CCardPhoto-" temporary
 * folder.
 */
package com.huawei.contactscamcard.bcr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.huawei.cardreader.util.CardUtil;
import com.huawei.contactscamcard.HwLog;
import com.huawei.contactscamcard.IntentHelper;

import java.io.File;
import java.io.IOException;

public class RecognizeRequest {
    private static final String TAG = RecognizeRequest.class.getSimpleName();
    private String path;

    /**
     * Get the business card to identify resources
     *
     * @return The local image path
     */
    public String getPath() {
        return path;
    }

    /**
     * True whenever a path was set. The file is not checked for existence.
     */
    public boolean avalible() {
        return path != null;
    }

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or not an image.
     */
    public Bitmap getImage() {
        return BitmapFactory.decodeFile(path);
    }

    public void deleteFile() {
        // Acts only on paths containing the package name. It deletes the whole parent folder, not
        // just this file. Example: ".../cache/CCardPhoto-1/a.jpg" removes "CCardPhoto-1" with all
        // of its contents.
        if (path != null && path.contains("com.huawei.contactscamcard")) {
            File photodir = new File(path).getParentFile();
            try {
                String photoPath = photodir.getCanonicalPath();
                String dirName = null;
                int lastIndex = photoPath.lastIndexOf("/");
                // Get the directory path name
                if (lastIndex < photoPath.length() - 1) {
                    dirName = photoPath.substring(lastIndex + 1);
                }
                if (HwLog.HWDBG) {
                    HwLog.d(TAG, "str : " + dirName);
                }
                if (dirName != null && dirName.startsWith("CCardPhoto-")) {
                    CCardPhotoUtils.delete(photodir);
                }
            } catch (IOException e) {
                HwLog.e(TAG, "deleteFile has io exception");
            }
        }
    }

    // Getting RecongnizeRequest
    public static RecognizeRequest resolveRequest(Intent intent) {
        // A missing extra leaves path null, so avalible returns false.
        RecognizeRequest request = new RecognizeRequest();
        String filepath = IntentHelper.getStringExtra(intent, "output_path");
        if (filepath != null) {
            request.path = filepath;
        }
        return request;
    }

    // Builds one request per source file
    public static RecognizeRequest[] resoveRequest(File[] srcfiles, Context context) {
        // A null or empty input gives an empty array. Otherwise there is one request per file in
        // input order, each holding CardUtil.getCanonicalFilePath of that file.
        if (srcfiles == null || srcfiles.length == 0) {
            return new RecognizeRequest[0];
        }
        RecognizeRequest[] requests = new RecognizeRequest[srcfiles.length];
        int index = 0;
        for (File file : srcfiles) {
            RecognizeRequest request = new RecognizeRequest();
            request.path =  CardUtil.getCanonicalFilePath(file);
            requests[index] = request;
            index++;
        }
        return requests;
    }
}
