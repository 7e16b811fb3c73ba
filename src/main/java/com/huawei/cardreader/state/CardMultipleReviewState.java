/*
 * Review state for multi-card capture: each frame passed to showThumb is shown on a review page
 * while the preview stops, and the user then picks next, retake or done. Next saves the frame and
 * restarts the preview, retake hides the frame without saving it and restarts the preview, and
 * done saves a still-visible frame and hands the path to multiple recognition. The frame's path,
 * bytes and count are kept between calls, and mData being null marks that the last frame was
 * consumed by next. showReviewAndStopPreview and invisibleReviewAndPreview are mirror steps that
 * move the animation view between containers and stop or start the frame reader.
 */
package com.huawei.cardreader.state;

import android.app.Activity;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.app.HwMultiWindowEx;
import com.huawei.cardreader.CardCamera;
import com.huawei.cardreader.preview.PreviewFrameReader;
import com.huawei.cardreader.ui.CardSwitcher;
import com.huawei.cardreader.util.CardUtil;
import com.huawei.contactscamcard.HwLog;
import com.huawei.contactscamcard.R;
import com.huawei.drawable.scan.ScanDrawable;

import java.text.NumberFormat;

public class CardMultipleReviewState extends CardUIState {

    /**
     * Holds mAnimView while the review page is shown; mPreviewLayout holds it while the preview
     * runs.
     */
    private ViewGroup mAnimContainer;
    private ViewGroup mPreviewLayout;
    private TextView mTextNum;
    private View mReviewPage;
    private ImageView mReviewView;
    private View mAnimView;
    /**
     * Number of frames in this session as shown to the user; it grows only when a new frame
     * arrives after next, not after retake.
     */
    private int mNum;
    /**
     * Path and bytes of the frame under review; mPath is also the path given to recognition in
     * done().
     */
    private String mPath;
    private byte[] mData;
    private CardSwitcher mSwitcher;
    private CardSwitcher mSwitcherMulti;
    private CardSwitcher mSwitcherExtra;
    private View mShutterButton;
    private View mShutterContainer;
    /**
     * Count of frames saved or QR-detected by next() and done(); while it is zero and the review
     * is hidden, back press re-shows the review instead of finishing.
     */
    private int mSaveCount = 0;
    /**
     * Flag copied from the last ThumbParameter and forwarded to startMultipleRecognize.
     */
    private boolean mIsRequestPrise = false;

    /**
     * The button listeners are bound in init(); each one only forwards to its action method.
     */
    private View.OnClickListener mRetakeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            retake();
        }
    };

    private View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            next();
        }
    };

    private View.OnClickListener mDoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            done();
        }
    };

    /**
     * init() looks up views through mActivity, which the super constructor has already taken from
     * the changer.
     */
    public CardMultipleReviewState(ICardStateChanger stateChanger, PreviewFrameReader frameReader, boolean isPortrait, boolean isSaveMode) {
        super(stateChanger, frameReader);
        init(isPortrait, isSaveMode);
    }

    private void init(boolean isPortrait, boolean isSaveMode) {
        mReviewPage = mActivity.findViewById(R.id.review_page_multiple);
        mPreviewLayout = (ViewGroup) mActivity.findViewById(R.id.camera_preview_frame_layout);
        mAnimContainer = (ViewGroup) mActivity.findViewById(R.id.anim_container);
        mReviewView = (ImageView) mActivity.findViewById(R.id.review_image);
        mAnimView = mActivity.findViewById(R.id.animateView);
        mShutterButton = mActivity.findViewById(R.id.shutter_button);

        ImageView btnNext = (ImageView) mActivity.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(mNextListener);

        ImageView btnRetake = (ImageView) mActivity.findViewById(R.id.btn_retake);
        btnRetake.setOnClickListener(mRetakeListener);

        ImageView btnDone = (ImageView) mActivity.findViewById(R.id.btn_done);
        btnDone.setOnClickListener(mDoneListener);

        mTextNum = (TextView) mActivity.findViewById(R.id.select_num);
        View switcherView = mActivity.findViewById(R.id.card_switcher);
        View tableSwitcherView = mActivity.findViewById(R.id.shutter_button_layout_table).findViewById(R.id.card_switcher);
        View multiLayout = mActivity.findViewById(R.id.shutter_button_multi_window_layout);
        View multiWindowSwitcher = multiLayout.findViewById(R.id.card_switcher);
        // The main, multi-window and tablet-layout switchers are each enabled for "multiple", but
        // only when the found view is a CardSwitcher.
        if (switcherView instanceof CardSwitcher) {
            mSwitcher = (CardSwitcher) switcherView;
            mSwitcher.enableMode("multiple");
        }
        if (multiWindowSwitcher instanceof CardSwitcher) {
            mSwitcherMulti = (CardSwitcher) multiWindowSwitcher;
            mSwitcherMulti.enableMode("multiple");
        }
        if (tableSwitcherView instanceof CardSwitcher) {
            ((CardSwitcher) tableSwitcherView).enableMode("multiple");
        }
        // Outside save mode on a phone, the extra shutter container is skipped, so
        // mShutterContainer and mSwitcherExtra stay null; setImportantForAccessibility allows for
        // that.
        if (!isSaveMode && !CardUtil.isTablet()) {
            return;
        }

        // A tablet picks the container by orientation; a phone uses the standard layout on a
        // square screen or outside multi-window mode, and the multi-window layout otherwise.
        if (CardUtil.isTablet()) {
            chooseTabletShutterContainer(isPortrait);
        } else if (CardUtil.isSquareScreen(mActivity) || !HwMultiWindowEx.isInMultiWindowMode()) {
            mShutterContainer = mActivity.findViewById(R.id.shutter_button_layout);
        } else {
            mShutterContainer = multiLayout;
        }
        initShtterContainer(isPortrait);
    }

    /**
     * Takes the switcher inside the chosen container as the extra switcher, enables "multiple" on
     * it, and repositions it for tablet landscape.
     */
    private void initShtterContainer(boolean isPortrait) {
        if (mShutterContainer != null) {
            View extraSwitcher = mShutterContainer.findViewById(R.id.card_switcher);
            if (extraSwitcher instanceof CardSwitcher) {
                mSwitcherExtra = (CardSwitcher) extraSwitcher;
                mSwitcherExtra.enableMode("multiple");
                dealWithTableMultipleMode(isPortrait, extraSwitcher);
            }
        }
    }

    private void chooseTabletShutterContainer(boolean isPortrait) {
        if (isPortrait) {
            mShutterContainer = mActivity.findViewById(R.id.shutter_button_layout);
        } else {
            mShutterContainer = mActivity.findViewById(R.id.shutter_button_layout_table);
        }
    }

    /**
     * Acts only on a tablet in landscape with RelativeLayout parameters: the switcher wraps its
     * content and sits below the shutter button container with the standard title top margin.
     * Other cases keep the layout unchanged.
     */
    private void dealWithTableMultipleMode(boolean isPortrait, View switcher) {
        if (CardUtil.isTablet() && switcher != null) {
            ViewGroup.LayoutParams layoutParams = switcher.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams && !isPortrait) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.addRule(RelativeLayout.BELOW, R.id.shutter_button_container);
                params.topMargin = (int) mActivity.getResources().getDimension(R.dimen.title_margin_top_normal);
                switcher.setLayoutParams(params);
            }
        }
    }

    /**
     * Either a detected QR code or a successful save counts toward mSaveCount. Clearing mData
     * afterwards makes the next showThumb increment mNum.
     */
    protected void next() {
        boolean isQrDetected = mFrameReader.onDetectQR();
        // When a QR code is detected, short-circuit evaluation means saveData is not called.
        if (isQrDetected || CardUtil.saveData(mPath, mData, mActivity)) {
            mSaveCount++;
        }

        mData = null;
        invisibleReviewAndPreview();
        reStartCameraPreview();
    }

    /**
     * Acts only when the host activity is a CardCamera: it restarts the camera helper and restarts
     * the scan animation if it is not already running.
     */
    private void reStartCameraPreview() {
        if (mActivity instanceof CardCamera) {
            CardCamera camera = (CardCamera) mActivity;
            camera.getCamera2Helper().onStart();
            ScanDrawable scanDrawable = camera.getScanDrawable();
            if (scanDrawable != null && !scanDrawable.isRunning()) {
                scanDrawable.start();
            }
        }
    }

    /**
     * Saves the pending frame while it is on review, then starts recognition. A frame hidden by
     * retake is not saved.
     */
    protected void done() {
        boolean isQrDetected = mFrameReader.onDetectQR();
        // Reads as isQrDetected || (visible && saved): a QR detection counts without a save, and a
        // frame hidden by retake or next is neither saved nor counted.
        if (isQrDetected || mReviewPage.getVisibility() == View.VISIBLE && CardUtil.saveData(mPath, mData, mActivity)) {
            mSaveCount++;
        }

        HwLog.i("CardMultipleReviewState", "end with mNum : " + mNum + ", saved : "
                + mSaveCount);
        // Recognition starts whatever the save outcome, using the last frame's path and flag;
        // mPath is still null if no frame was ever accepted.
        CardUtil.startMultipleRecognize(mActivity, mPath, mIsRequestPrise);
    }

    /**
     * Hides the pending frame; done() no longer saves it. mData is kept, so the replacement
     * capture does not increase mNum.
     */
    protected void retake() {
        // Clears the QR detection result in the frame reader before previewing again, so it does
        // not carry over to the next frame.
        mFrameReader.onResetQR();
        invisibleReviewAndPreview();
        reStartCameraPreview();
    }

    @Override
    public boolean onBackPressed() {
        // With nothing saved and the review hidden, for example after retaking the first frame,
        // back re-shows the review instead of leaving. Every other case finishes through done(),
        // and back is always reported as handled.
        if (mSaveCount == 0 && mReviewPage.getVisibility() != View.VISIBLE) {
            showReviewAndStopPreview();
            return true;
        }
        done();
        return true;
    }

    @Override
    public void showThumb(Activity activity, ThumbParameter thumbParameter) {

        // A missing parameter, null or empty data, or a missing size leaves the current review
        // unchanged.
        if (thumbParameter == null) {
            return;
        }
        byte[] data = thumbParameter.getData();
        Size size = thumbParameter.getSize();
        if (data == null || data.length == 0 || size == null) {
            return;
        }

        // mNum grows only when no frame is pending. Example: capture gives 1, retake, capture
        // stays at 1, next, capture gives 2.
        if (mData == null) {
            mNum++;
        }

        mPath = thumbParameter.getPath();
        // A private copy is kept so that next() or done() saves the bytes as they were shown.
        mData = data.clone();
        mReviewView.setImageBitmap(CardUtil.create3rdThumbnail(mActivity, data,
                size));
        mTextNum.setText(getLocalizeNumber(mNum));
        mIsRequestPrise = thumbParameter.isRequestPrise();
        showReviewAndStopPreview();
    }

    /**
     * Resume always shows the review page and stops the frame reader, even if retake or next had
     * hidden it.
     */
    @Override
    public void onResume() {
        mTextNum.setText(getLocalizeNumber(mNum));
        showReviewAndStopPreview();
    }

    /**
     * Formats with the default locale, so 1234 shows as "1,234" under an English locale.
     */
    public static String getLocalizeNumber(int num) {
        return NumberFormat.getInstance().format(num);
    }

    private void showReviewAndStopPreview() {

        // Removing a view that is not a child does nothing; the parent check stops mAnimView from
        // being added while it still has a parent, which Android rejects.
        mPreviewLayout.removeView(mAnimView);

        if (mAnimView.getParent() == null) {
            mAnimContainer.addView(mAnimView);
        }
        mReviewPage.setVisibility(View.VISIBLE);

        // A tablet crops to fill and adjusts bounds; a square screen outside multi-window
        // stretches with FIT_XY; all other cases crop without adjusting bounds.
        if (CardUtil.isTablet()) {
            mReviewView.setAdjustViewBounds(true);
            mReviewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (CardUtil.isSquareScreen(mActivity)
                && !HwMultiWindowEx.isInMultiWindowMode()) {

            mReviewView.setAdjustViewBounds(true);
            mReviewView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {

            mReviewView.setAdjustViewBounds(false);
            mReviewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // The review image fills its parent: centering is dropped, and on tablet or fold screens
        // the BELOW rule is dropped too.
        ViewGroup.LayoutParams layoutParams = mReviewView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;
                relativeParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                if (CardUtil.isTablet() || CardUtil.isFoldScreen()) {
                    relativeParams.removeRule(RelativeLayout.BELOW);
                }
            }
            mReviewView.setLayoutParams(params);
        }
        // Shutter button and switcher children are hidden from accessibility services while the
        // review page is shown, then the frame reader stops.
        setImportantForAccessibility(false);
        mFrameReader.onStop();

    }

    /**
     * Puts mAnimView back at child index 1 of the preview layout; the frame reader is reset only
     * when the view was actually reinserted.
     */
    private void invisibleReviewAndPreview() {
        mAnimContainer.removeView(mAnimView);
        if (mAnimView.getParent() == null) {
            mPreviewLayout.addView(mAnimView, 1);
            mFrameReader.onReset();
        }
        mReviewPage.setVisibility(View.INVISIBLE);
        setImportantForAccessibility(true);
        mFrameReader.onStart();
    }

    /**
     * Applies one importance value to the shutter button and to the main and extra switchers,
     * skipping any that were not found.
     */
    private void setImportantForAccessibility(boolean isImportant) {
        int importantType = View.IMPORTANT_FOR_ACCESSIBILITY_NO;
        if (isImportant) {
            importantType = View.IMPORTANT_FOR_ACCESSIBILITY_YES;
        }
        if (mShutterButton != null) {
            mShutterButton.setImportantForAccessibility(importantType);
        }
        if (mSwitcher != null) {
            mSwitcher.setChildImportantForAccessibility(importantType);
        }
        if (mSwitcherExtra != null) {
            mSwitcherExtra.setChildImportantForAccessibility(importantType);
        }
    }

    @Override
    public void onPause() {

    }
}
