/*
 * Decodes QR codes from a stream of encoded image frames on a background handler thread and
 * reports address-book or text results as an Intent through a callback. The host calls onResume to
 * start the thread and handler, feeds frames to decodeQR, and calls onPause to drop pending work
 * and quit the thread. decodeQR keeps only every third frame and replaces any queued task with the
 * newest one, so at most one decode waits at a time. decodeCodeLock guards the handler between
 * decodeQR and onPause, and decodeThreadLock guards the thread reference.
 */
package com.huawei.cardreader.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.cardreader.qrcode.result.AddressBookResultHandler;
import com.huawei.cardreader.util.CardUtil;
import com.huawei.contactscamcard.HwLog;

import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class QRCodeDecodeController {
    private final static String TAG = QRCodeDecodeController.class.getSimpleName();

    private Handler mQrDecodeHandler;

    private HandlerThread mQrDecodeThread;

    /**
     * Held while the handler is posted to or cleared, so decodeQR cannot post to a handler that
     * onPause has already removed.
     */
    private final Object decodeCodeLock = new Object();

    private final Object decodeThreadLock = new Object();

    /*var of decode*/
    private BeepManager mBeepManager;

    /**
     * Configured once in the constructor with QR-only hints and then used by decode on the worker
     * thread.
     */
    private MultiFormatReader mReader = new MultiFormatReader();

    /**
     * Counts every frame given to decodeQR and is never reset, so the every-third-frame pattern
     * carries on across pause and resume.
     */
    private long mFrameCount;

    private QRCallback mCallback;

    public QRCodeDecodeController(Activity activity, QRCallback callback) {
        mCallback = callback;
        mBeepManager = new BeepManager(activity);
        // only decode the qrcode
        ConcurrentHashMap<DecodeHintType, Object> decodeHints = new ConcurrentHashMap<>(1);
        Vector<BarcodeFormat> decodeFormats = new Vector<BarcodeFormat>(1); // only decode the qrcode
        decodeFormats.add(BarcodeFormat.QR_CODE);
        decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        // Restricting POSSIBLE_FORMATS to QR_CODE stops the reader from trying other barcode
        // formats on each frame.
        mReader.setHints(decodeHints);
    }

    public void onResume() {
        // The existing thread is reused if onResume runs again without an onPause in between.
        if (mQrDecodeThread == null) {
            mQrDecodeThread = new HandlerThread("qrcode_handler");
            mQrDecodeThread.start();
        }

        Looper looper = null;
        synchronized (decodeThreadLock) {
            if (mQrDecodeThread != null) {
                HwLog.i(TAG, "mQrDecodeThread is not null.");
                // getLooper blocks until the started thread has prepared its looper, and it
                // returns null if the thread is no longer alive.
                looper = mQrDecodeThread.getLooper();
            }
        }
        if (looper == null) {
            HwLog.w(TAG, "mQrDecodeThread getLooper is null.");
            return;
        }
        // The handler is kept if already present; onPause nulls it so that a fresh one is bound to
        // the new thread's looper.
        if (mQrDecodeHandler == null) {
            mQrDecodeHandler = new Handler(looper);
        }
    }

    public void onPause() {
        synchronized (decodeCodeLock) {
            if (mQrDecodeHandler != null) {
                // Removes every pending decode task before the looper quits.
                mQrDecodeHandler.removeCallbacksAndMessages(null);
                mQrDecodeHandler = null;
            }
        }

        synchronized (decodeThreadLock) {
            if (mQrDecodeThread != null) {
                Looper looper = mQrDecodeThread.getLooper();
                if (looper != null) {
                    // quit ends the thread's loop, and the reference is cleared so the next
                    // onResume creates a new thread.
                    looper.quit();
                }
                HwLog.i(TAG, "set mQrDecodeThread to null.");
                mQrDecodeThread = null;
            }
        }
    }

    public void decodeQR(final byte[] data, final int width, final int height) {
        // only decode every third frame
        mFrameCount++;
        // Example: counts 1 and 2 return early, 3 is decoded, then 6, 9 and so on.
        if (mFrameCount % 3 != 0) {
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {
                decodeQrInternal(data, width, height);
            }
        };
        synchronized (decodeCodeLock) {
            if (mQrDecodeHandler == null) {
                return;
            }
            // Drops any decode still queued so the worker only handles the latest sampled frame; a
            // decode already running is not interrupted.
            mQrDecodeHandler.removeCallbacksAndMessages(null);
            mQrDecodeHandler.post(task);
        }
    }

    private void decodeQrInternal(byte[] data, int width, int height) {
        Result result = null; // set default
        // The rect covers the whole frame, but decode only checks it for null and does not crop
        // with it.
        Rect rect = new Rect(0, 0, width, height);

        long startTime = System.currentTimeMillis();
        result = decode(data, width, height, rect);
        long endTime = System.currentTimeMillis();
        // A frame with no readable QR code gives null and is skipped without calling back.
        if (result != null) {
            if (HwLog.HWFLOW) {
                HwLog.i(TAG, "decodeQRInternal cost : " + (endTime - startTime));
            }
            handleResult(result);
        }
    }

    /**
     * Returns true when the result was delivered to the callback, which happens only for
     * address-book and text types.
     */
    private boolean handleResult(Result result) {
        boolean isValid = false;

        ParsedResult parsedResult = ResultParser.parseResult(result);
        HwLog.i(TAG, "QR result:" + parsedResult);
        switch (parsedResult.getType()) {
            case ADDRESSBOOK:
                mBeepManager.playBeepSoundAndVibrate(); // vibrate when decoded
                AddressBookResultHandler handler = new AddressBookResultHandler(parsedResult);
                // The callback runs on the decode thread, not on the UI thread.
                mCallback.onComplete(handler.handleResult());
                isValid = true;
                break;
            case TEXT:
                // The raw Result's text is handed to CardUtil, and unlike address-book results
                // there is no vibration.
                String uri = result.toString();
                mCallback.onComplete(CardUtil.getTextQrIntent(uri));
                isValid = true;
                break;
            default:
                if (HwLog.HWFLOW) {
                    HwLog.i(TAG, "ignore result : " + parsedResult.getType());
                }
                break;
        }

        return isValid;
    }

    private Result decode(byte[] data, int width, int height, Rect rect) {
        Result result = null;
        if (data != null && rect != null) {
            // data must be a compressed image that BitmapFactory can decode, not a raw camera
            // buffer; width and height are not used to read it.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return null;
            }
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // One ARGB int per pixel of the whole bitmap, with the row stride equal to the bitmap
            // width.
            int[] pixels = new int[bitmapWidth * bitmapHeight];
            bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);

            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmapWidth, bitmapHeight, pixels)));
            try {
                // decodeWithState keeps the hints set in the constructor instead of resetting them
                // on each call.
                result = mReader.decodeWithState(binaryBitmap);
            } catch (ReaderException re) {
                HwLog.w(TAG, "decode#ReaderException");
            }
        }

        return result;
    }

    public interface QRCallback {
        void onComplete(Intent intent);
    }
}
