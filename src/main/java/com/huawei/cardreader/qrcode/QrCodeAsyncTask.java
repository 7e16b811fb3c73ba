/*
 * Decodes a barcode from an image file in the background and acts on it in the activity on the UI
 * thread. doInBackground loads the file named by the first parameter into a bitmap, scans it for
 * barcodes of any format and keeps the first one found. onPostExecute then starts contact
 * insertion for address-book results, or starts the activity for a text result's intent and
 * finishes the host activity. The other outcomes call the subclass's onFail.
 */
package com.huawei.cardreader.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.huawei.cardreader.qrcode.result.AddressBookResultHandler;
import com.huawei.cardreader.util.CardUtil;
import com.huawei.contactscamcard.ComponentStartHelper;
import com.huawei.contactscamcard.HelpUtils;
import com.huawei.contactscamcard.HwLog;
import com.huawei.contactscamcard.IntentHelper;

public abstract class QrCodeAsyncTask extends AsyncTask<String, Void, Result> {
    private static final String TAG = QrCodeAsyncTask.class.getSimpleName();

    private Activity mActivity;

    /**
     * Called on the UI thread when nothing is opened: a null result, an unsupported type, a text
     * intent without data, or a failed start.
     */
    protected abstract void onFail();

    public QrCodeAsyncTask(Activity activity){
        mActivity = activity;
    }

    @Override
    protected Result doInBackground(String... params) { // perform background processing
        String path = null;
        // Missing or empty params leave path null, which flows through as a null bitmap and then a
        // null result.
        if (params != null && params.length > 0) {
            path = params[0];
        }

        return decodeQr(decodePath(path));
    }

    @Override
    protected void onPostExecute(Result fromQRCode) { // update gui based on result

        // Skips all handling, including onFail, if the task was cancelled or no activity was
        // given.
        if (isCancelled() || mActivity == null) {
            return;
        }

        if (fromQRCode != null) {
            ParsedResult result = ResultParser.parseResult(fromQRCode);
            switch (result.getType()) {
                case ADDRESSBOOK:
                    AddressBookResultHandler handler = new AddressBookResultHandler(result);
                    CardUtil.startQrSingle(mActivity, handler.handleResult());
                    break;
                case TEXT:
                    Intent intent = CardUtil.getTextQrIntent(result.toString());
                    // A text intent is acted on only when it carries data.
                    if (IntentHelper.getData(intent) != null) {
                        if (!ComponentStartHelper.startActivity(mActivity, intent, "onPostExecute")) {
                            onFail();
                        }
                        // The activity is finished even after a failed start, once onFail has run.
                        HelpUtils.finishActivitySafely(mActivity);
                    } else {
                        onFail();
                        HwLog.e(TAG, "ignore uri content");
                    }
                    break;
                default:
                    onFail();
                    HwLog.i(TAG, "ignore result type : " + result.getType());
                    break;
            }
        } else {
            onFail();
            HwLog.i(TAG, "ignore result : null");
        }
    }

    private Bitmap decodePath(String path) {
        Bitmap bitmap = null;
        long startTime = System.currentTimeMillis();

        if (path != null) {
            // Loads the image at full resolution without downsampling and gives null for a file
            // that cannot be decoded.
            bitmap = BitmapFactory.decodeFile(path);
        }

        HwLog.i(TAG, "decodePath cost " + (System.currentTimeMillis() - startTime));
        return bitmap;
    }

    private Result decodeQr(Bitmap bitmap) {

        Result result = null;
        long startTime = System.currentTimeMillis();
        if (bitmap != null) {
            // No hints are set, so every format that MultiFormatReader supports is tried, not only
            // QR.
            Reader reader = new MultiFormatReader();
            Result[] results = decodeWithBitmap(reader, bitmap);
            if (results != null && results.length > 0) {
                // Only the first of several found codes is kept.
                result = results[0];
            }
            // The bitmap is recycled once its pixels have been read, so it must not be used after
            // this call.
            bitmap.recycle();
        }

        HwLog.i(TAG, "decodeQR cost " + (System.currentTimeMillis() - startTime));
        return result;
    }

    private Result[] decodeWithBitmap(Reader reader, Bitmap bitmap) {
        Result[] rawResults = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            try {
                GenericMultipleBarcodeReader multipleReader = new GenericMultipleBarcodeReader(reader);
                // decodeMultiple searches the image for several codes and throws NotFoundException
                // when none is found.
                rawResults = multipleReader.decodeMultiple(binaryBitmap);
            } catch (ArrayIndexOutOfBoundsException aioobe) {
                HwLog.e(TAG, "QrCodeAsyncTask#decodeWithBitmap, array size is error rawResult = null");
            } catch (NotFoundException nfe) {
                HwLog.e(TAG, "QrCodeAsyncTask#decodeWithBitmap, not fund rawResult = null");
            } catch (Exception e) {
                HwLog.e(TAG, "QrCodeAsyncTask#decodeWithBitmap, decode is error rawResult = null");
            }
        }

        return rawResults;
    }
}
