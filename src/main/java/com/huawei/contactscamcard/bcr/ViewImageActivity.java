/*
 * Shows a captured card image and runs card recognition on it, then opens a new-contact editor
 * with the result or offers a retry. onCreate checks that the request's image file exists,
 * displays the image and calls startRecognize. startRecognize first runs a QR decode task, and its
 * onFail callback starts a worker thread that calls BcrManager.recognize while holding a wake
 * lock. Results come back through mRecognizeListener, which only posts messages to mHandler, so
 * the editor or the failure dialog is opened from handleMessage. A success that arrives while the
 * activity is paused leaves mPauseIntent set, and onResume then launches the editor.
 */
package com.huawei.contactscamcard.bcr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.huawei.cardreader.qrcode.QrCodeAsyncTask;
import com.huawei.cardreader.util.CardUtil;
import com.huawei.contactscamcard.BaseActivity;
import com.huawei.contactscamcard.CCardContracts;
import com.huawei.contactscamcard.CommonUtils;
import com.huawei.contactscamcard.ComponentStartHelper;
import com.huawei.contactscamcard.HelpUtils;
import com.huawei.contactscamcard.HwLog;
import com.huawei.contactscamcard.IntentHelper;
import com.huawei.contactscamcard.R;

import java.io.File;

/**
 * This Activity is to show the CamCard scanning image on the LCD.
 */
public class ViewImageActivity extends BaseActivity implements DialogInterface.OnCancelListener {
    private static final String TAG = ViewImageActivity.class.getSimpleName();
    /**
     * Assigned in onCreate only after the image file passes validation, so it stays null when the
     * activity finishes early.
     */
    private BcrManager mBcr;

    private ImageView mImageView;

    /**
     * Its image file is deleted when the editor is launched, when the user retries, and when the
     * failure dialog is cancelled.
     */
    private RecognizeRequest mRequest;
    private CamCardScanThread mCamCardScanThread;
    /**
     * Set when the progress dialog is cancelled; after that, late recognition results neither open
     * the editor nor show the failure dialog.
     */
    private boolean mCancel = false;
    /**
     * True between onPause and onResume; handleMessage skips editor and dialog work while it is
     * set.
     */
    private boolean isPause = false;
    private ProgressDialog mProgressDialogForScanCCard;
    /**
     * Pending editor intent, set on a recognition success or on the manual-entry choice; onResume
     * launches it whenever it is non-null.
     */
    private Intent mPauseIntent;

    /**
     * Read from the "key_image_requst_precise" extra and passed both to recognize and to
     * startCardCamera on retry.
     */
    private boolean mIsReceivePrecisedEnable = false;
    private View mContentLayout;
    /**
     * A nonzero value from the "key_height" extra makes onCreate rotate the bitmap; the default is
     * 0, which means no rotation.
     */
    private int mAnimateHeight = 0;
    private int mReviewViewMarginTop;

    /**
     * The callbacks only store state and post messages, so all UI work runs in mHandler on the
     * thread that created the activity.
     */
    private BcrManager.RecognizeListener mRecognizeListener = new BcrManager.RecognizeListener() {
        @Override
        public void onConfirm(RecognizeRequest request) {
            // A confirm request is handled like an undecided result: it leads to the scan-failed
            // dialog.
            mHandler.obtainMessage(MESSAGE_CARD_UNDECIDED).sendToTarget();
        }

        @Override
        public void onComplete(Bundle bundle, String path, boolean isManual) {
            // With a null path nothing is posted; the scan thread still dismisses the progress
            // dialog once recognize returns.
            if (path == null) {
                HwLog.i(TAG, "RecognizeListener path is null");
                return;
            }
            // The intent is stored before the message is posted, so a success that lands during a
            // pause can still be launched from onResume.
            mPauseIntent = createEditorIntent(bundle, path);
            mHandler.obtainMessage(MESSAGE_CARD_SUCCEED).sendToTarget();
        }
    };

    /**
     * Code 0 shows the recognize-failed toast; onCreate posts it when the image path is invalid.
     */
    private static final int MESSAGE_CARD_RECOGNIZED = 0;
    private static final int MESSAGE_PRECISE_RECOGNIZED = 1;
    private static final int MESSAGE_CARD_SUCCEED = 2;
    private static final int MESSAGE_CARD_UNDECIDED = 3;
    private static final int MESSAGE_CARD_MULTIPROCESS = 4;
    private static final int MESSAGE_CARD_INIT_DIALOG = 5;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MESSAGE_CARD_RECOGNIZED:
                    Toast.makeText(ViewImageActivity.this, R.string.camcard_recognize_failed, Toast.LENGTH_SHORT).show();
                    break;

                case MESSAGE_PRECISE_RECOGNIZED:
                    Toast.makeText(ViewImageActivity.this, R.string.camcard_recoganize_precised, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case MESSAGE_CARD_SUCCEED:
                    if (!mCancel && !isPause) {
                        // show the CCard detail
                        startEditorActivity();
                    }
                    break;

                case MESSAGE_CARD_UNDECIDED:
                    if (!mCancel && !isPause) {
                        startScanFailedDialog();
                    }
                    break;
                case MESSAGE_CARD_MULTIPROCESS:
                    Toast.makeText(ViewImageActivity.this, R.string.camcard_busy, Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_CARD_INIT_DIALOG:
                    // The dialog message is queued from startRecognize, so it can arrive after
                    // finish() has been called; this check avoids showing a dialog on a dying
                    // window.
                    if (!isFinishing() && !isDestroyed()) {
                        showDialog(R.id.dialog_scan_camcard);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.viewimage_activity);
        mContentLayout = findViewById(R.id.main_layout);
        setSideRegionSafePadding(mContentLayout);
        getWindow().setNavigationBarColor(getColor(R.color.viewimage_activity_backgroud));
        Intent intent = getIntent();
        if (intent != null) {
            mIsReceivePrecisedEnable = IntentHelper.getBooleanExtra(intent, "key_image_requst_precise", false);
            mAnimateHeight = IntentHelper.getIntExtra(intent, "key_height", 0);
        }
        // The request is resolved even when the intent is null; the avalible() check below decides
        // whether a file is tried at all.
        mRequest = RecognizeRequest.resolveRequest(intent);
        File file = null;
        if (mRequest.avalible()) {
            file = new File(mRequest.getPath());
        }

        // The toast message is delivered after onCreate returns, and the activity finishes without
        // creating mBcr or starting recognition.
        if ((file == null) || (!file.exists()) || (!file.isFile())) {
            mHandler.obtainMessage(MESSAGE_CARD_RECOGNIZED).sendToTarget();
            HelpUtils.finishActivitySafely(this);
            HwLog.w(TAG, "Path is not valid.");
            return;
        }

        mBcr = BcrManager.getInstance(this);
        mImageView = findViewById(R.id.image);
        final boolean isSquareScreen = CardUtil.isSquareScreen(this);
        Bitmap bitmap = mRequest.getImage();
        if (mAnimateHeight != 0) {
            bitmap = CardUtil.rotateBitmap(this, bitmap);
        }
        mImageView.setImageBitmap(bitmap);
        // On notch screens the image gets a top margin: 0 for square screens, otherwise the scaled
        // image_margin_top dimension. The margin is applied only if the parent uses RelativeLayout
        // params.
        if (CommonUtils.isNotchScreen()) {
            if (isSquareScreen) {
                mReviewViewMarginTop = 0;
            } else {
                mReviewViewMarginTop = CommonUtils.getNewPxDpi(R.dimen.image_margin_top, this, CommonUtils.getRealDpi());
            }
            ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).setMargins(0, mReviewViewMarginTop, 0, 0);
            }
        }
        // start recognize
        startRecognize(mRecognizeListener);

        HwLog.i(TAG, "dump intent mIsReceivePrecisedEnable : " + mIsReceivePrecisedEnable + " , path : "
                + mRequest.getPath() + ", mAnimateHeight :" + mAnimateHeight);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            case R.id.dialog_scan_camcard:
                // Created once and reused. It is cancelable, with this activity as its cancel
                // listener, and touches outside it do not cancel it.
                if (mProgressDialogForScanCCard == null) {
                    mProgressDialogForScanCCard = ProgressDialog.show(this, "",
                            getString(R.string.camcard_recoganizing_card), true, true, this);
                    mProgressDialogForScanCCard.setCanceledOnTouchOutside(false);
                }
                return mProgressDialogForScanCCard;

            case R.id.dialog_scan_failed:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.camcard_failed_dialog_content);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button opens the editor with only the image, without
                        // recognized fields; the positive button restarts the card camera and
                        // discards the image.
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            CommonUtils.report(1206);
                            mPauseIntent = createEditorIntent(mRequest.getPath());
                            startEditorActivity();
                            HelpUtils.finishActivitySafely(ViewImageActivity.this);
                        } else if (which == DialogInterface.BUTTON_POSITIVE) {
                            CommonUtils.report(1207);
                            CardUtil.startCardCamera(ViewImageActivity.this, mIsReceivePrecisedEnable);
                            mRequest.deleteFile();
                            HelpUtils.finishActivitySafely(ViewImageActivity.this);
                        } else {
                            HwLog.w(TAG, "onClick: ignore invalid button, id=" + which);
                        }
                    }
                };
                builder.setPositiveButton(R.string.camcard_failed_dialog_button2, clickListener);
                builder.setNegativeButton(R.string.camcard_failed_dialog_button1, clickListener);
                builder.setCancelable(true);
                // Backing out of the failure dialog discards the image and closes the activity.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mRequest.deleteFile();
                        HelpUtils.finishActivitySafely(ViewImageActivity.this);
                    }
                });

                return builder.create();
            default:
                // Do nothing
        }
        return super.onCreateDialog(id, args);
    }

    /**
     * If the manager reports another recognition in progress, a busy toast is posted and the
     * activity finishes. Otherwise the progress dialog is requested by message and the QR task
     * runs on the image path.
     */
    private void startRecognize(BcrManager.RecognizeListener callback) {

        if (mBcr.isMultiProcess()) {
            HwLog.i(TAG, "busy");
            mHandler.obtainMessage(MESSAGE_CARD_MULTIPROCESS).sendToTarget();
            HelpUtils.finishActivitySafely(this);
        } else {
            mHandler.sendEmptyMessage(MESSAGE_CARD_INIT_DIALOG);
            QrCodeAsyncTask task = new QrCodeAsyncTask(this) {
                @Override
                protected void onFail() {
                    // The card scan thread is started only from the QR task's failure callback.
                    mCamCardScanThread = new CamCardScanThread(callback);
                    mCamCardScanThread.start();
                }

            };

            task.execute(mRequest.getPath());
        }

    }

    private Intent createEditorIntent(String path) {
        // An insert on the contacts URI, limited to the contacts package so the system does not
        // offer a chooser.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);

        intent.setPackage(CCardContracts.CONTACT_PACKAGE_NAME);

        intent.putExtra("key_from_camcard", true);

        // Without a path, neither image_path nor image_uri is added.
        if (path != null) {
            intent.putExtra("image_path", path);
            intent.putExtra("image_uri",
                    CCardPhotoUtils.generatePhotoUri(this, new File(path)));
        }

        // The quick-action flag is forwarded only when the launching intent had it set to true.
        boolean isFromQuickAction = IntentHelper.getBooleanExtra(getIntent(), "from_to_quickaction", false);
        if (isFromQuickAction) {
            intent.putExtra("from_to_quickaction", isFromQuickAction);
        }

        return intent;
    }

    private Intent createEditorIntent(Bundle bundle, String path) {
        Intent intent = createEditorIntent(path);
        // The bundle is added last, so any key it shares with the image extras replaces their
        // values.
        intent.putExtras(bundle);
        return intent;
    }

    private void startEditorActivity() {
        // Launching, deleting the request file and finishing happen together, so each path that
        // reaches the editor also cleans up the image.
        ComponentStartHelper.startActivity(this, mPauseIntent, "startEditorActivity");
        if (mRequest != null) {
            mRequest.deleteFile();
        }
        HelpUtils.finishActivitySafely(this);
    }

    private void startScanFailedDialog() {
        try {
            // showDialog can throw BadTokenException if the window is no longer valid; the
            // exception is logged and the dialog is skipped.
            showDialog(R.id.dialog_scan_failed);
        } catch (WindowManager.BadTokenException exception) {
            HwLog.w(TAG, "ViewImageActivity BadTokenException");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
        // Covers results that arrived while paused: handleMessage skipped them, and the stored
        // intent is launched now.
        if (mPauseIntent != null) {
            startEditorActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onDestroy() {
        dismissScanCCardDialog();
        super.onDestroy();
    }

    /**
     * Called from both the scan thread and onDestroy; synchronized so the check, dismiss and clear
     * run as one step. The field is cleared only if the dialog was showing.
     */
    private synchronized void dismissScanCCardDialog() {
        if ((mProgressDialogForScanCCard != null) && (mProgressDialogForScanCCard.isShowing())) {
            mProgressDialogForScanCCard.dismiss();
            mProgressDialogForScanCCard = null;
        }
    }

    private class CamCardScanThread extends Thread {
        private PowerManager.WakeLock mWakeLock;
        BcrManager.RecognizeListener mCallback;

        CamCardScanThread(BcrManager.RecognizeListener callback) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // SCREEN_DIM keeps the screen on during recognition; ON_AFTER_RELEASE restarts the
                // screen timeout when the lock is released.
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE, TAG);
            }
            mCallback = callback;
        }

        public void run() {
            // The lock is released in finally even if recognize throws; the progress dialog is
            // dismissed only after a normal return.
            try {
                mWakeLock.acquire();
                mBcr.recognize(mCallback, mRequest, 5000, mIsReceivePrecisedEnable);
            } finally {
                mWakeLock.release();
            }
            dismissScanCCardDialog();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Marks the activity cancelled before finishing, so results still arriving from the scan
        // thread are ignored by the handler.
        mCancel = true;
        HelpUtils.finishActivitySafely(this);

    }

    @Override
    public void onWindowInsetsChange(Rect sideRegionSafeInsets) {
        // Reapplies the side padding whenever the safe insets change, for example after a
        // rotation.
        setSideRegionSafePadding(mContentLayout);
    }
}
