/*
 * Provides file helpers for the card photo flow. It exposes a file through a FileProvider Uri that
 * the contacts package may read and write. It finds and clears the cache directory, deletes
 * directory trees, copies image bytes between content Uris, and checks a processed image's size.
 * cleanCachedPhoto relies on delete, so only "CCardPhoto-" folders under the cache folder are
 * removed, each from the bottom up. savePhotoFromUriToUri refuses a source that isCachedImage
 * reports as pending in MediaStore.
 */
package com.huawei.contactscamcard.bcr;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.huawei.contactscamcard.CCardContracts;
import com.huawei.contactscamcard.HwLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * CCardPhotoUtils,CCardPhotoUtils related processing methods
 *
 */
public class CCardPhotoUtils {
    private static final String TAG = CCardPhotoUtils.class.getSimpleName();

    /**
     * Generate a Uri
     * @param context context
     * @param file recognized file
     * @return Uri file Uri returns, if generated abnormal then return null 
     */
    public static Uri generatePhotoUri(Context context, File file) {
        if (context == null || file == null) {
            HwLog.w(TAG, "generatePhotoUri: context or file param is null");
            return null;
        }

        Uri fileUri = null;
        try {
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured roots. In that case fileUri stays null and no permission is granted.
            fileUri = FileProvider.getUriForFile(context, "com.huawei.contactscamcard.files", file);
            HwLog.i(TAG, "generatePhotoUri_fileUri:" + fileUri);
            // The grant lets the contacts package open this Uri for both reading and writing
            // without holding its own storage permission.
            context.grantUriPermission(CCardContracts.CONTACT_PACKAGE_NAME, fileUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException | IllegalArgumentException ex) {
            HwLog.e(TAG, "generatePhotoUri has exception: SecurityException");
        } catch (Exception ex) {
            HwLog.e(TAG, "generatePhotoUri has exception: " + ex.getClass().getSimpleName());
        }

        if (fileUri == null) {
            HwLog.i(TAG, "generatePhotoUri fileUri is null");
        }

        // Return the generated Uri
        return fileUri;
    }

    /**
     * Returns null for a null context, and otherwise the app's cache directory.
     */
    public static File getCacheFile(Context context) {
        if (context == null) {
            return null;
        }
        File cacheFile = context.getCacheDir();
        if (cacheFile != null && !cacheFile.mkdirs()) {
            // Directory was not created here; schedule it for deletion on exit
            cacheFile.deleteOnExit();
        }
        return cacheFile;
    }

    /**
     * Only top-level directories named with the "CCardPhoto-" prefix are removed. Plain files and
     * other folders are left in place.
     */
    public static void cleanCachedPhoto(File cacheFolder) {
        if (cacheFolder == null || !cacheFolder.exists()) {
            return;
        }
        // All cached temporary files
        File[] files = cacheFolder.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read.
        if (files == null) {
            return;
        }
        for (File child : files) {
            if (child.isDirectory()
                    && child.getName().startsWith("CCardPhoto-")) {
                delete(child);
            }
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a directory that still has entries. The
     * outcome is only logged, so failures stay silent. A null or missing file matches neither
     * branch and does nothing.
     */
    static void delete(File file) {
        if (file != null && file.isFile()) {
            boolean isDeleted = file.delete();
            if (HwLog.HWDBG) {
                HwLog.d(TAG, "delete flag1:" + isDeleted);
            }
        } else if (file != null && file.isDirectory()) {
            File[] children = file.listFiles();
            // An empty or unreadable directory is removed at once without recursing.
            if (children == null || children.length == 0) {
                boolean isDeleted = file.delete();
                if (HwLog.HWDBG) {
                    HwLog.d(TAG, "delete flag2:" + isDeleted);
                }
                return;
            }
            for (File f : children) {
                delete(f);
            }
            boolean isDeleted = file.delete();
            if (HwLog.HWDBG) {
                HwLog.d(TAG, "delete flag3:" + isDeleted);
            }
        }
    }

    /**
     * save image
     *
     * @param context context
     * @param srcUri source uri
     * @param destUri target file uri
     * @return save success fail
     */
    public static boolean savePhotoFromUriToUri(Context context, Uri srcUri, Uri destUri) {
        // Returns true only after the full copy loop finishes. A null srcUri is refused by
        // isCachedImage before any stream opens, and a null destUri leaves the result false.
        if (context == null) {
            return false;
        }
        if (isCachedImage(context, srcUri)) {
            HwLog.e(TAG, "This is a cached image uri in savePhotoFromUriToUri");
            return false;
        }
        boolean isSaved = false;
        InputStream inputStream = null;
        AssetFileDescriptor photoFile = null;
        FileOutputStream outputStream = null;
        if (destUri != null && srcUri != null) {
            try {
                // The destination is opened in "rw" mode so its descriptor can provide an output
                // stream.
                photoFile = context.getContentResolver().openAssetFileDescriptor(destUri, "rw");
                if (photoFile != null) {
                    outputStream = photoFile.createOutputStream();
                    inputStream = context.getContentResolver().openInputStream(srcUri);
                    if (inputStream != null) {
                        // Copies in 16 KiB chunks until read returns -1. An empty source still
                        // counts as saved.
                        byte[] buffer = new byte[16 * 1024];
                        int length = 0;
                        while ((length = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, length);
                        }
                        isSaved = true;
                    } else {
                        HwLog.i(TAG, "savePhotoFromUriToUri inputStream is null");
                    }
                }
            } catch (IOException e) {
                HwLog.e(TAG, "savePhotoFromUriToUri IOException");
                isSaved = false;
            } catch (SecurityException e) {
                HwLog.e(TAG, "savePhotoFromUriToUri SecurityException");
                isSaved = false;
            } catch (OutOfMemoryError e) {
                HwLog.e(TAG, "savePhotoFromUriToUri has error");
                isSaved = false;
            } finally {
                // Each stream is closed even on failure, input first and then output, with the
                // descriptor last. closeQuietly skips any that are still null.
                closeQuietly(inputStream);
                closeQuietly(outputStream);
                closeQuietly(photoFile);
            }
        }
        return isSaved;
    }

    // Provides a method to close the stream or description
    public static void closeQuietly(Closeable closeable) {
        // Close failures are logged and swallowed so they cannot mask the caller's result.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                HwLog.e(TAG, "closeQuietly got exception");
            }
        }
    }

    /**
     * Decodes the whole file and accepts only a landscape image at least 320 px high with a
     * width-to-height ratio in [1.33, 2.0). Examples: 1280x720 (1.78) passes, 640x320 (2.0) fails,
     * and 400x320 (1.25) fails. An undecodable file or path returns false.
     */
    public static boolean isProcessedImageSizeNormal(String imagePath) {
        Bitmap photoBitmap = BitmapFactory.decodeFile(imagePath);
        if (photoBitmap == null) {
            return false;
        }
        int width = photoBitmap.getWidth();
        int height = photoBitmap.getHeight();
        if (width < height || height < 320) {
            HwLog.w(TAG, "The processed image with wrong size.");
            return false;
        }
        float aspectRatio = (float) width / height;
        if (aspectRatio < 1.33f || aspectRatio >= 2.0f) {
            return false;
        }
        return true;
    }

    /**
     * judget if the current image is cached
     */
    private static boolean isCachedImage(Context context, Uri uri){
        String[] projection = { MediaStore.Images.Media.IS_PENDING };
        // A null Uri counts as cached so that savePhotoFromUriToUri refuses it.
        if (uri == null) {
            HwLog.w(TAG, "isCachedImage uri null");
            return true;
        }
        Cursor cursor = null;
        try{
            // Only the IS_PENDING column is read. True comes only from a first row whose value is
            // 1. A missing column, no row, or any exception gives false.
            cursor = context.getContentResolver().query(uri, projection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int isPendingIndex = cursor.getColumnIndex(MediaStore.Images.Media.IS_PENDING);
                if (isPendingIndex != -1 && cursor.getInt(isPendingIndex) == 1) {
                    HwLog.w(TAG, "isCachedImage current uri image is cached");
                    return true;
                }else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (SQLiteException sqliteException) {
            HwLog.e(TAG, "isCachedImagean error with sql parsing or execution");
        }catch (IllegalArgumentException illegalArgumentException){
            HwLog.e(TAG, "isCachedImage illegal uri");
        }catch (IllegalStateException illegalStateException){
            HwLog.e(TAG, "isCachedImage illegal state");
        }catch (Exception exception){
            HwLog.e(TAG, "isCachedImage other exception");
        } finally {
            if (cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        // Reached only after one of the exceptions above.
        return false;
    }
}
