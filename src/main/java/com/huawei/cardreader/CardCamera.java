/*
 * Runs a card-capture camera screen: it shows a camera preview on a TextureView, lets the user
 * shoot one card or several, and passes each captured JPEG to the current UI state for review.
 * Camera2Helper calls back through ICamera2HelperDelegate. Preview frames go to the
 * PreviewFrameReader, and captured images are debounced and sent to showReview. Three lazily built
 * UI states (single idle, multiple idle, multiple review) are swapped by changeState. Most of the
 * remaining code rearranges the shutter, flash, mode switcher and review buttons for phones, fold
 * screens, tablets, notches, split screens and free windows, and reruns on configuration,
 * window-mode and orientation changes. onCreate must create the camera helper and the frame reader
 * before changeState(0), because the state objects take the reader when they are built.
 */
package com.huawei.cardreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.camera2.ui.element.DialogRotate;
import com.huawei.cardreader.control.CardCameraScreenController;
import com.huawei.cardreader.control.OrientationController;
import com.huawei.cardreader.permission.RequestCameraPermissionsActivity;
import com.huawei.cardreader.preview.PreviewFrameReader;
import com.huawei.cardreader.preview.PreviewReaderFactory;
import com.huawei.cardreader.state.CardMultipleIdleState;
import com.huawei.cardreader.state.CardMultipleReviewState;
import com.huawei.cardreader.state.CardSingleIdleState;
import com.huawei.cardreader.state.ICardStateChanger;
import com.huawei.cardreader.state.IcardUiState;
import com.huawei.cardreader.ui.AnimView;
import com.huawei.cardreader.ui.CardFlash;
import com.huawei.cardreader.ui.CardSwitcher;
import com.huawei.cardreader.ui.GestureRecognizer;
import com.huawei.cardreader.ui.ModeChangeListener;
import com.huawei.cardreader.ui.OnSlideListener;
import com.huawei.cardreader.ui.PreviewFrameLayout;
import com.huawei.cardreader.ui.Rotatable;
import com.huawei.cardreader.util.Camera2Helper;
import com.huawei.cardreader.util.CardUtil;
import com.huawei.cardreader.util.ICamera2HelperDelegate;
import com.huawei.cardreader.util.ImageSelector;
import com.huawei.cardreader.util.ScreenHugeSizeUtils;
import com.huawei.contactscamcard.AppSplitScreenUtils;
import com.huawei.contactscamcard.BaseActivity;
import com.huawei.contactscamcard.BaseWindow;
import com.huawei.contactscamcard.CommonNotchMethods;
import com.huawei.contactscamcard.CommonUtils;
import com.huawei.contactscamcard.HelpUtils;
import com.huawei.contactscamcard.HwLog;
import com.huawei.contactscamcard.IntentHelper;
import com.huawei.contactscamcard.R;
import com.huawei.contactscamcard.bcr.BcrManager;
import com.huawei.contactscamcard.bcr.CamCardRecognizeService;
import com.huawei.drawable.scan.ScanDrawable;

import huawei.android.widget.ActionBarEx;
import huawei.android.widget.HwToolbar;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CardCamera extends BaseActivity
        implements ModeChangeListener, ICardStateChanger, OnSlideListener, ICamera2HelperDelegate {
    /**
     * Evaluated once when the class loads. It selects the fold-screen branches in
     * onConfigurationChanged, initUiItems, getState and resetFoldView.
     */
    private static final boolean IS_FOLD_SCREEN = CardUtil.isFoldScreen();
    private static final float MULTI_WINDOW_SCALE = 0.8f;

    private static final String TAG = "CardCamera";

    private static final String SINGLE = "single";

    private static final String MULTIPLE = "multiple";

    /**
     * Computed once per class load from a system property and the display mode at that moment.
     * Later display-mode changes do not update it, which is why onConfigurationChanged also checks
     * getDisplayMode() == 7 directly.
     */
    private static boolean isTablet = "tablet".equals(SystemPropertiesEx.get("ro.build.characteristics", ""))
            || HwFoldScreenManagerEx.getDisplayMode() == 7;

    /**
     * Last device orientation after CardUtil.roundOrientation. The orientation listener compares
     * new readings against it, and inflatingForFold reuses it to re-rotate views.
     */
    private int mRotation = 0;

    private boolean mIsLandScape = true;

    /**
     * Stores the switcher's mode before a relayout so adaptTableScreen can restore it with
     * setCurrentMode on non-tablet paths. initUiItems resets it to SINGLE.
     */
    private String mCurrentMode = "";// 记录横竖屏切换前的模式

    private boolean mIsRequestPrecise = false;

    private TextureView mTextureView;

    private ViewGroup mControlLayout;

    private CardSingleIdleState mSingleIdleState;

    private CardMultipleIdleState mMultipleIdleState;

    private CardMultipleReviewState mReviewState;

    private IcardUiState mCurrentState;

    private CardSwitcher mSwitcher;

    // 取景框
    private ImageView mCamCardImageView;

    private TextView mDetectState;

    private PreviewFrameReader mFrameDispather;

    private AlertDialog mErrorDialog;

    private AnimView mAnimView;

    /**
     * Preview size reported by onTablePreviewSizeUnMatch. While it is null, setTextureViewLayout
     * fills the window. Once it is set, the texture is sized to this aspect ratio.
     */
    private Size mTableSize;

    private OrientationController mOrientationController;

    private CardCameraScreenController mScreenController;

    private Camera2Helper mCamera2Helper;

    private ImageSelector mImageSelector;

    private String mPath;

    private ScanDrawable mScanDrawable;

    /**
     * Light-sensor threshold. A reading at or below this value counts as dark and shows the flash
     * prompt.
     */
    private final Float criticalValue = 40f;

    /**
     * Only changes from true to false, in the light listener. hideFlashButton reads it to keep the
     * flash prompt hidden after a dark reading.
     */
    private Boolean mIsBright = true;

    private GestureRecognizer mGestureRecognizer;

    private SensorManager mSensorManager;

    private DialogRotate mDialogRotate;

    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Time of the last accepted capture, in milliseconds. 0 means nothing has been accepted yet.
     * onDestroy resets it.
     */
    private long mLastPhotoTime;
    //拍照时间间隔1.5秒
    private static final long SNAP_SHOT_TIME = 1500L;

    /**
     * Runs on every orientation reading. It acts only after the camera helper exists and the
     * reading is at least 90 degrees from mRotation. Tablets re-size the texture and redo the
     * camera transform. Other devices rotate the Rotatable views and the error dialog.
     */
    private OrientationController.OrientationChangedLisenter mOrientationChangedLisenter =
            new OrientationController.OrientationChangedLisenter() {
        @Override
        public void onOrientationChanged(int orientation) {
            if (mCamera2Helper == null) {
                return;
            }
            if (!isOrientationChanged(orientation)) {
                return;
            }
            // roundOrientation can snap a reading to the value already held in mRotation even
            // after the 90-degree check passed. The next check drops that case so views are not
            // re-rotated to the same angle.
            int deviceOrientation = CardUtil.roundOrientation(orientation);
            if (deviceOrientation == mRotation) {
                return;
            }
            mRotation = deviceOrientation;
            if (mSwitcher != null) {
                // Saved before any relayout so that code which rebuilds the switcher can put the
                // user's mode back.
                mCurrentMode = mSwitcher.getCurrentMode();
            }
            // pad 旋转时 需要重新设置 textureview 的布局属性
            if (isTablet) {
                HwLog.d(TAG, "device is table");
                setTextureViewLayout();
                int width = CardUtil.getWindowScreenSize(getActivity(), true);
                int height = CardUtil.getWindowScreenSize(getActivity(), false);
                mCamera2Helper.configureTransform(width, height);
            } else {
                if (mControlLayout == null) {
                    mControlLayout = findViewById(R.id.main_layout);
                }
                // In multi-window mode on a square screen the camera helper is started again here
                // before the views rotate.
                if (isInMultiWindowMode() && CardUtil.isSquareScreen(CardCamera.this)) {
                    mCamera2Helper.onStart();
                }
                rotateViews(deviceOrientation, mControlLayout);
                setOrientation(deviceOrientation, true);
            }
        }
    };

    /**
     * This listener and mMultiSnapShotListener act the same way. They are separate objects because
     * the slide layout's shutter and the multi-window layout's shutter each receive their own
     * listener.
     */
    private OnClickListener mSnapShotListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view != null) {
                snapShot();
            }
        }
    };

    private OnClickListener mMultiSnapShotListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view != null) {
                snapShot();
            }
        }
    };

    /**
     * Reacts only to TYPE_LIGHT events. In a small vertical split window (split mode 1) dark
     * readings are ignored, so the flash prompt is not forced into that small layout.
     */
    private SensorEventListener mLightSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            boolean isSmallSplitWindow = false;
            if (isInMultiWindowMode()) {
                isSmallSplitWindow = (CardUtil.getVerticalScreenSplitMode(getActivity()) == 1);
            }
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                // values[0] is the light level. For example, 35 or 40 marks the scene dark and
                // shows the flash-on views, while 41 changes nothing.
                if (!isSmallSplitWindow && event.values[0] <= criticalValue) {
                    mIsBright = false;
                    changeFlashViewVisible(false);
                }
            }
        }

        @Override
        public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        }
    };

    /**
     * Called with the captured JPEG. A new capture is accepted only when more than 1500 ms have
     * passed since the last accepted one. For example, after one accepted at t=1000, a capture at
     * t=2000 (1000 ms later) is dropped and one at t=2600 is accepted. Accepted data unlocks
     * focus, plays the shutter sound and opens the review using the preview size.
     */
    @Override
    public void onAsyncImageDetected(byte[] bytes, Camera2Helper helper) {
        final long currentTime = System.currentTimeMillis();
        if (mLastPhotoTime == 0L || currentTime - mLastPhotoTime > SNAP_SHOT_TIME) {
            // 点击的时间大于1.5秒 可以进行拍照操作
            mLastPhotoTime = currentTime;
        } else {
            HwLog.w(TAG, "Duplicate photos, do not process");
            return;
        }
        // The timestamp was already updated above, so a null or empty image still starts a new
        // 1500 ms window.
        if (bytes == null || bytes.length == 0) {
            HwLog.e(TAG, "onPictureTaken: jpegData or camera param is null");
            return;
        }
        mCamera2Helper.unlockFocus();
        mCamera2Helper.playMusic();
        // The preview height is passed as the display height. If the helper has no preview size,
        // the capture is dropped without a review.
        Size size = mCamera2Helper.getPreviewSize();
        if (size != null) {
            showReview(bytes, size, size.getHeight());
        }
    }

    @Override
    public void onCameraPermissionNotAccepted(Camera2Helper helper) {
        showCameraError();
    }

    /**
     * Hands each raw preview frame to the frame reader, which the current mode (set through
     * onModeChange) uses for card detection.
     */
    @Override
    public void onImageAvailable(byte[] bytes, Camera2Helper helper) {
        mFrameDispather.onImageAvailable(bytes);
    }

    /**
     * Stores the size that setTextureViewLayout will use. The relayout goes through runOnUiThread
     * so the view change happens on the UI thread.
     */
    @Override
    public void onTablePreviewSizeUnMatch(Size previewSize) {
        mTableSize = previewSize;
        runOnUiThread(new Runnable() {
            public void run() {
                if (mTextureView != null) {
                    setTextureViewLayout();
                }
            }
        });
    }

    /**
     * Pauses the outgoing state first, then resolves the target. If newState is not 0, 1 or 2,
     * getState returns null and mCurrentState keeps pointing at the state that was just paused.
     */
    @Override
    public void changeState(int newState) {
        if (mCurrentState != null) {
            mCurrentState.onPause();
        }
        IcardUiState targetState = getState(newState);
        if (targetState == null) {
            HwLog.e(TAG, "newState is null");
            return;
        }
        HwLog.i(TAG, "changeState from : " + mCurrentState + " to : " + targetState);
        mCurrentState = targetState;
        mCurrentState.onResume();
    }

    /**
     * The system recreates nothing here, so this method updates mIsLandScape, re-applies the
     * orientation lock, restarts the camera helper and hides the system bars again before
     * adjusting the layout. Tablets and display mode 7 rebuild the tablet shutter layout. Other
     * devices refresh the flash and continue only on fold screens.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mIsLandScape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        setRequestedOrientation();
        if (mCamera2Helper != null) {
            mCamera2Helper.onStart();
        }
        showSystemUi(getActivity(), false);
        if (isTablet || HwFoldScreenManagerEx.getDisplayMode() == 7) {
            adaptTableScreen();
            checkHideOrShowFlashShutterView(false);
            setTableShutterButtonSize(isInMultiWindowMode());
            refreshFlash();
            // In multi-window mode the texture is not re-sized here. resetFoldView and
            // onTablePreviewSizeUnMatch handle that case.
            if (!isInMultiWindowMode()) {
                setTextureViewLayout();
            }
        } else {
            refreshFlash();
            if (!IS_FOLD_SCREEN) {
                return;
            }
            adaptNotchScreen();
            adaptFoldableViews();
        }
    }

    /**
     * Chooses one of two shutter layouts. The multi-window layout is used when the device is a
     * phone or the screen is not square and it is in multi-window mode, or always in top-down
     * split (&& binds before ||). Otherwise the slide layout is used. The chosen layout is made
     * visible, the other is hidden, mSwitcher is rebound to the switcher inside it, and a fresh
     * GestureRecognizer is attached. The tablet shutter is always hidden here.
     */
    private void inflatingForFold(boolean inMultiWindowMode, boolean isSquareScreen) {
        if (inMultiWindowMode) {
            rotateViews(mRotation, mControlLayout);
            setTextureViewLayout();
            setPreviewRatio((PreviewFrameLayout) findViewById(R.id.camera_preview_frame_layout));
        }
        ViewGroup shutterLayout = findViewById(R.id.shutter_button_layout_table);
        if (shutterLayout != null) {
            shutterLayout.setVisibility(View.GONE);
        }
        PreviewFrameLayout previewLayout = findViewById(R.id.camera_preview_frame_layout);
        if (previewLayout != null) {
            ViewGroup.LayoutParams params = previewLayout.getLayoutParams();
            // The cast is guarded because the preview frame can sit in a parent that is not a
            // RelativeLayout. In that case its rules are left unchanged.
            if (params instanceof LayoutParams) {
                LayoutParams layoutParams = (LayoutParams) params;
                // 重新设置预览布局的对齐规则
                layoutParams.addRule(RelativeLayout.RIGHT_OF);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                previewLayout.setLayoutParams(layoutParams);
            }
        }
        ViewGroup multipleVindowModeShutter = findViewById(R.id.shutter_button_multi_window_layout);
        ViewGroup slideShutter = findViewById(R.id.shutter_button_layout);
        if ((isPhone() || !isSquareScreen) && inMultiWindowMode || CardUtil.isTopDownSplitMode(this)) {
            slideShutter.setVisibility(View.GONE);
        } else {
            multipleVindowModeShutter.setVisibility(View.GONE);
            // In this branch the variable is reused for the slide layout, so the block below shows
            // the chosen layout and takes its switcher, whichever branch ran.
            multipleVindowModeShutter = slideShutter;
        }

        if (multipleVindowModeShutter != null) {
            multipleVindowModeShutter.setVisibility(View.VISIBLE);
            mSwitcher = multipleVindowModeShutter.findViewById(R.id.card_switcher);
        }
        // A new recognizer replaces the one from initControllers, so gestures keep reaching
        // onSlide after the switcher is rebound.
        mGestureRecognizer = new GestureRecognizer(this);
        mGestureRecognizer.setOnSlideListener(this);
        inflateReviewPageForFold();
        mControlLayout.requestLayout();
    }

    /**
     * isBright true hides the flash-on prompt in all three shutter layouts and refreshes the
     * flash. The tablet prompt becomes INVISIBLE and disabled, so it still takes up space.
     * isBright false shows and enables them. In a small vertical split window (mode 1) the flash
     * is hidden at the end whatever the light level.
     */
    private void changeFlashViewVisible(boolean isBright) {
        View shutterLayout = findViewById(R.id.shutter_button_layout);
        View shutterLayoutMultiWindow = findViewById(R.id.shutter_button_multi_window_layout);
        View shutterLayoutTable = findViewById(R.id.shutter_button_layout_table);
        RelativeLayout cardFlashOnView = shutterLayout != null
                ? shutterLayout.findViewById(R.id.card_flash_on_view) : null;
        RelativeLayout cardFlashOnViewMultiWindow = shutterLayoutMultiWindow != null
                ? shutterLayoutMultiWindow.findViewById(R.id.card_flash_on_view) : null;
        RelativeLayout cardFlashOnViewTable = shutterLayoutTable != null
                ? shutterLayoutTable.findViewById(R.id.card_flash_on_view) : null;
        if (isBright) {
            if (cardFlashOnView != null) {
                cardFlashOnView.setVisibility(View.GONE);
            }
            if (cardFlashOnViewMultiWindow != null) {
                cardFlashOnViewMultiWindow.setVisibility(View.GONE);
            }
            if (cardFlashOnViewTable != null) {
                cardFlashOnViewTable.setVisibility(View.INVISIBLE);
                cardFlashOnViewTable.setEnabled(false);
            }
            refreshFlash();
        } else {
            if (cardFlashOnView != null) {
                cardFlashOnView.setVisibility(View.VISIBLE);
            }
            if (cardFlashOnViewMultiWindow != null) {
                cardFlashOnViewMultiWindow.setVisibility(View.VISIBLE);
            }
            if (cardFlashOnViewTable != null) {
                cardFlashOnViewTable.setVisibility(View.VISIBLE);
                cardFlashOnViewTable.setEnabled(true);
            }
        }
        if (isInMultiWindowMode() && CardUtil.getVerticalScreenSplitMode(this) == 1) {
            hideFlashButton(true);
        }
    }

    public ScanDrawable getScanDrawable() {
        return mScanDrawable;
    }

    /**
     * setCardTipLocation
     *
     * @param isSquareScreen isSquareScreen
     * @param inMultiMode    inMultiMode
     */
    private void setCardTipLocation(boolean isSquareScreen, boolean inMultiMode) {
        // Sets only the top margin of the tip block. The branches are checked in order: tablet,
        // then phone or non-square screen in multi-window, then square screen in top-down split,
        // then the default margin. Each margin is a dimension converted by getNewPxDpi with the
        // real DPI.
        View cardTipItem = findViewById(R.id.card_tips_item);
        ViewGroup.LayoutParams layoutParams = cardTipItem.getLayoutParams();
        if (!(layoutParams instanceof LayoutParams)) {
            return;
        }
        // The guard above only allows RelativeLayout.LayoutParams, which extends
        // MarginLayoutParams, so this cast always succeeds.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutParams;
        if (isTablet) {
            lp.topMargin = CommonUtils.getNewPxDpi(R.dimen.emui_master_display_4, this,
                    CommonUtils.getRealDpi());
        } else if ((isPhone() || !isSquareScreen) && inMultiMode) {
            lp.topMargin = CommonUtils.getNewPxDpi(R.dimen.calling_card_layout_margin_bottom,
                    this, CommonUtils.getRealDpi());
        } else if (isSquareScreen && CardUtil.isTopDownSplitMode(this)) {
            lp.topMargin = CommonUtils.getNewPxDpi(R.dimen.title_margin_top_normal, this,
                    CommonUtils.getRealDpi());
        } else {
            lp.topMargin = CommonUtils.getNewPxDpi(R.dimen.tip_text_margin_top, this,
                    CommonUtils.getRealDpi());
        }
        cardTipItem.setLayoutParams(layoutParams);
    }

    //拍照后的界面展示
    private void inflateReviewPageForFold() {
        // Review layout for fold-style screens. The captured image fills its parent and is
        // centered horizontally, then the shared button area and the fold button positions are
        // applied.
        View reviewImage = findViewById(R.id.review_image);
        ViewGroup.LayoutParams layoutParams = reviewImage.getLayoutParams();
        if (layoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) layoutParams;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (layoutParams instanceof LayoutParams) {
                ((LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            reviewImage.setLayoutParams(params);
        }
        setMultipleStateView();
        setReviewButtonsFold();
    }

    /**
     * setReviewButtonsFold
     */
    private void setReviewButtonsFold() {
        // Places retake at the bottom start, next at the bottom center and done at the bottom end,
        // with the same horizontal margin on the retake start and done end. The BELOW and
        // ALIGN_START rules are removed first so the buttons no longer stack vertically.
        ViewGroup retakeLayout = findViewById(R.id.layout_retake);
        int marginHorizontal = CommonUtils.getNewPxDpi(R.dimen.image_review_button_margin_start, this,
                CommonUtils.getRealDpi());
        ViewGroup.LayoutParams layout = retakeLayout.getLayoutParams();
        if (layout instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layout).setMarginStart(marginHorizontal);
        }
        if (layout instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) layout;
            lp.addRule(RelativeLayout.ALIGN_PARENT_START);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            retakeLayout.setLayoutParams(lp);
        }
        ViewGroup nextLayout = findViewById(R.id.layout_next);
        ViewGroup.LayoutParams nextParams = nextLayout.getLayoutParams();
        if (nextParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) nextParams).topMargin = 0;
        }
        if (nextParams instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) nextParams;
            lp.removeRule(RelativeLayout.BELOW);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.removeRule(RelativeLayout.ALIGN_START);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            nextLayout.setLayoutParams(lp);
        }
        ViewGroup doneLayout = findViewById(R.id.layout_done);
        ViewGroup.LayoutParams doneLayoutParams = doneLayout.getLayoutParams();
        if (doneLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) doneLayoutParams).topMargin = 0;
            ((ViewGroup.MarginLayoutParams) doneLayoutParams).setMarginEnd(marginHorizontal);
        }
        if (doneLayoutParams instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) doneLayoutParams;
            lp.removeRule(RelativeLayout.BELOW);
            lp.removeRule(RelativeLayout.ALIGN_START);
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            doneLayout.setLayoutParams(lp);
        }
    }

    /**
     * Builds each state the first time it is asked for, then reuses that object. Every state
     * receives the frame reader, so mFrameDispather must already exist. Any other number returns
     * null.
     */
    private IcardUiState getState(int newState) {
        switch (newState) {
            case 0:// 单张
                if (mSingleIdleState == null) {
                    mSingleIdleState = new CardSingleIdleState(this, mFrameDispather);
                }
                return mSingleIdleState;
            case 1:// 多张
                if (mMultipleIdleState == null) {
                    mMultipleIdleState = new CardMultipleIdleState(this, mFrameDispather);
                }
                return mMultipleIdleState;
            case 2: // 拍摄了照片后 变成多张视图
                if (mReviewState == null) {
                    // Fold and orientation flags are captured only when this object is first
                    // built. Later rotations do not change what the review state was given.
                    mReviewState = new CardMultipleReviewState(this, mFrameDispather, IS_FOLD_SCREEN, !mIsLandScape);
                }
                return mReviewState;
            default:
                return null;
        }
    }

    /**
     * The switcher's axis decides which component counts. For a horizontal switcher, x=30 and
     * y=-10 gives slideRight and x=-30 gives slideLeft. A mostly vertical swipe on that axis
     * returns false. On a vertical switcher a positive y calls slideUp and a negative y calls
     * slideDown. Ties go to the switcher's own axis.
     */
    @Override
    public boolean onSlide(float x, float y) {
        if (mSwitcher == null) {
            return false;
        }
        if (mSwitcher.isHorizontal()) {
            if (Math.abs(x) >= Math.abs(y)) {
                if (x > 0) {
                    return mSwitcher.slideRight();
                } else {
                    return mSwitcher.slideLeft();
                }
            }
        } else {
            if (Math.abs(y) >= Math.abs(x)) {
                if (y > 0) {
                    return mSwitcher.slideUp();
                } else {
                    return mSwitcher.slideDown();
                }
            }
        }
        return false;
    }

    public Camera2Helper getCamera2Helper() {
        return mCamera2Helper;
    }

    /**
     * Resolve camera opening failure
     */
    private void showCameraError() {
        // Goes through runOnUiThread so the dialog is built on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                showErrorAndFinish(R.string.Dialog_StartCamera_DialogContent);
            }
        });
    }

    /**
     * show error and finish activity
     *
     * @param msgId the resource id of error messsage id
     */
    public void showErrorAndFinish(int msgId) {
        // Skipped while the activity is finishing. Any earlier error dialog is dismissed first so
        // only one is shown.
        if (isFinishing()) {
            HwLog.w(TAG, "showErrorAndFinish return because activity.isFinishing");
            return;
        }
        if (null != mErrorDialog) {
            HwLog.e(TAG, "maybe leak input channel fd");
            mErrorDialog.dismiss();
            mErrorDialog = null;
        }

        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.alertDialogIcon, typedValue, true);
        // The dialog cannot be cancelled, so the OK button, which finishes the activity, is the
        // only way out.
        mErrorDialog = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.camera_error_title)
                .setMessage(msgId).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                if (null != dialog) {
                    dialog.dismiss();
                }
                HelpUtils.finishActivitySafely(CardCamera.this);
            }
        }).setIcon(typedValue.resourceId).show();
        // Attaches the dialog to the rotation helper and turns it to the helper's current screen
        // orientation.
        if (mDialogRotate != null) {
            mDialogRotate.setDialog(mErrorDialog);
            setOrientation(mDialogRotate.getScreenOrientation(), true);
        }

    }

    /**
     * When the permission activity is started, this returns before any view, helper or state is
     * created, so every field stays null. Otherwise setContentView runs before the camera helper
     * (it needs the TextureView). The helper is created before initUiItems (the reader factory
     * takes it). initUiItems builds the reader before changeState(0).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HwLog.d(TAG, "onCreate enter");
        super.onCreate(savedInstanceState);
        if (RequestCameraPermissionsActivity.startPermissionActivity(this)) {
            return;
        }
        setRequestedOrientation();
        showSystemUi(getActivity(), false);
        mDialogRotate = new DialogRotate(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.card_camera);
        mControlLayout = findViewById(R.id.main_layout);
        mTextureView = findViewById(R.id.camera_preview);
        setGModeTextureView();
        mCamera2Helper = new Camera2Helper(mTextureView, this);
        mCamera2Helper.setDelegate(this);
        setSideRegionSafePadding(mControlLayout);
        initToolBar();
        initControllers();
        initSensorManager();
        initUiItems();
        initPath(getIntent());
        // Starts in single-card mode, matching the SINGLE mode that initUiItems gave the switcher
        // and the reader.
        changeState(0);
        CamCardRecognizeService.setPreVerCc(HelpUtils.formatToLong(getString(R.string.pre_ver_cc), 0L));
        // BCR initialize
        BcrManager.getInstance(this);
        resetFoldView();
        initSwitcherTextView();
        // Hides the flash-on prompt at startup until the light sensor reports a dark reading.
        changeFlashViewVisible(true);
        if (mCamera2Helper != null) {
            mCamera2Helper.onStart();
        }
        HwLog.d(TAG, "onCreate exit");
    }

    private void initSwitcherTextView() {
        if (mSwitcher == null) {
            return;
        }
        TextView singleText = mSwitcher.findViewById(R.id.single_text);
        TextView multiText = mSwitcher.findViewById(R.id.multiple_text);
        setAccessibility(singleText, SINGLE);
        setAccessibility(multiText, MULTIPLE);
    }

    /**
     * Marks the label whose mode matches the switcher's current mode as selected, and strips the
     * click action and clickability, so accessibility services do not offer the labels as buttons.
     * The check runs each time the node info is built, so it follows mode changes.
     */
    private void setAccessibility(TextView modeTextView, String mode) {
        if (modeTextView == null || mSwitcher == null) {
            return;
        }
        modeTextView.setAccessibilityDelegate(new View.AccessibilityDelegate() {

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                if (host == null || info == null) {
                    HwLog.i(TAG, "init accessibility node info failed");
                    return;
                }
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (mSwitcher.getCurrentMode().equals(mode)) {
                    info.setSelected(true);
                }
                info.setClickable(false);
                info.removeAction(AccessibilityNodeInfo.ACTION_CLICK);
            }
        });
    }

    /**
     * Installs the translucent toolbar with an empty title. The navigation button finishes the
     * activity. The end icon opens the image picker through mImageSelector, which initPath creates
     * later in onCreate but before any click can happen.
     */
    private void initToolBar() {
        HwToolbar toolbar = setToolbarMargin();
        setActionBar(toolbar);
        toolbar.setBackgroundColor(getColor(R.color.emui_appbar_bg_translucent));
        getActionBar().setTitle("");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Drawable drawable = getResources().getDrawable(R.drawable.ic_public_picture, null);
        drawable.setAutoMirrored(true);
        ActionBarEx.setEndIcon(getActionBar(), toolbar, true, drawable, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageSelector.startPickImage(CardCamera.this);
            }
        });
        ActionBarEx.setEndContentDescription(toolbar, getString(R.string.accessibility_review_thumbnail));
        adjustLayoutByArea(toolbar);
    }

    /**
     * Chooses the back icon from the default locale's language code: languages listed in
     * checkIsRightLanguage get the right-pointing icon.
     */
    private void adjustLayoutByArea(HwToolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        Locale locale = Locale.getDefault();
        if (locale != null) {
            String lang = locale.getLanguage();
            if (checkIsRightLanguage(lang)) {
                toolbar.setNavigationIcon(R.drawable.ic_public_back_right);
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_public_back);
            }
        }
    }

    private boolean checkIsRightLanguage(String lang) {
        switch (lang) {
            case "fa":
            case "ur":
            case "ar":
            case "iw":
            case "ug":
                return true;
            default:
                return false;
        }
    }

    /**
     * No top margin in multi-window mode without a notch, or in free-window mode. Otherwise the
     * margin equals the status bar height, so the toolbar sits below the bar. resetFoldView calls
     * this only for the margin and ignores the returned toolbar.
     */
    private HwToolbar setToolbarMargin() {
        HwToolbar toolbar = findViewById(R.id.hw_toolbar);
        LayoutParams layoutParams = (LayoutParams) toolbar.getLayoutParams();
        boolean isFreedomMode = AppSplitScreenUtils.isFreedomWindowMode(this);
        if ((isInMultiWindowMode() && !CommonUtils.isNotchScreen()) || isFreedomMode) {
            layoutParams.topMargin = 0;
        } else {
            layoutParams.topMargin = CommonNotchMethods.getStatusBarHeight(this);
        }
        return toolbar;
    }

    /**
     * Also runs again when a tablet leaves multi-window mode. Each run resets the switcher and the
     * reader to single mode and starts the reader, which the first run creates.
     */
    private void initUiItems() {
        // For non-tablets setShutterLayout returns null and setShutterButton falls back to the
        // slide layout's shutter. setMultiShutterButton also wires the multi-window shutter there,
        // so both phone shutters capture.
        ViewGroup shutterLayoutTable = setShutterLayout();
        View shutter = setShutterButton(shutterLayoutTable);
        setMultiShutterButton();
        shutter.setOnClickListener(mSnapShotListener);
        adaptNotchScreen();
        PreviewFrameLayout previewFrameLayout = findViewById(R.id.camera_preview_frame_layout);
        setPreviewRatio(previewFrameLayout);
        mAnimView = findViewById(R.id.animateView);

        // On tablets in landscape or multi-window mode the active switcher sits inside the tablet
        // shutter layout, so the lookup is limited to that layout.
        if (isTablet && (mIsLandScape || isInMultiWindowMode())) {
            mSwitcher = shutterLayoutTable.findViewById(R.id.card_switcher);
        } else {
            mSwitcher = findViewById(R.id.card_switcher);
        }

        CardSwitcher.setCurrent(SINGLE);
        mCurrentMode = SINGLE;
        mDetectState = findViewById(R.id.card_detect_text);
        mAnimView.setDetectStateText(mDetectState);
        // The reader is created once. Later runs only switch it back to SINGLE and start it again.
        if (mFrameDispather == null) {
            mFrameDispather = PreviewReaderFactory.getReader(mCamera2Helper, mAnimView, mDetectState, false);
        }
        mFrameDispather.onModeChange(mCurrentMode);
        mFrameDispather.onStart();
        mCamCardImageView = findViewById(R.id.calling_card_layout);
        initScanView();
        // The device-type branches below are not exclusive. Fold screens and phones both run
        // adaptFoldableViews, and a tablet run also rebuilds the tablet shutter, flash and tip
        // layout.
        if (ScreenHugeSizeUtils.isExtraHuge(this)) {
            adaptHugeFontTitleTextDisplay();
        }
        if (IS_FOLD_SCREEN) {
            adaptFoldableViews();
        }
        if (isTablet) {
            adaptTableScreen();
            checkHideOrShowFlashShutterView(false);
            setTableShutterButtonSize(isInMultiWindowMode());
            setCardTipLocation(CardUtil.isSquareScreen(this), isInMultiWindowMode());
        }
        if (isPhone()) {
            adaptFoldableViews();
        }
    }

    /**
     * Tablets skip this because they use the tablet shutter layout instead of the multi-window
     * one.
     */
    private void setMultiShutterButton() {
        if (!isTablet) {
            findViewById(R.id.shutter_button_multi_window_layout)
                    .findViewById(R.id.shutter_button).setOnClickListener(mMultiSnapShotListener);
        }
    }

    /**
     * The tablet shutter is used only when the device is a tablet and that layout exists and is
     * visible. Otherwise the slide layout's shutter is returned.
     */
    private View setShutterButton(ViewGroup shutterLayoutTable) {
        View shutter;
        if (!isTablet || shutterLayoutTable == null || shutterLayoutTable.getVisibility() != View.VISIBLE) {
            shutter = findViewById(R.id.shutter_button_layout).findViewById(R.id.shutter_button);
        } else {
            shutter = shutterLayoutTable.findViewById(R.id.shutter_button);
        }
        return shutter;
    }

    /**
     * Non-tablets get null at once. Tablets first hide all three shutter layouts and then show
     * one: landscape or multi-window uses the tablet layout pinned right, except in free-window
     * mode, where the slide layout is pinned to the bottom, as it is in portrait. The layout made
     * visible is returned.
     */
    private ViewGroup setShutterLayout() {
        ViewGroup shutterLayoutTable = null;
        if (!isTablet) {
            return null;
        }
        ViewGroup shutterLayout = findViewById(R.id.shutter_button_layout);
        if (null != shutterLayout) {
            shutterLayout.setVisibility(View.GONE);
        }
        ViewGroup shutterLayoutMultiWindow = findViewById(R.id.shutter_button_multi_window_layout);
        if (null != shutterLayoutMultiWindow) {
            shutterLayoutMultiWindow.setVisibility(View.GONE);
        }
        ViewGroup mShutterLayout = findViewById(R.id.shutter_button_layout);
        if (null != mShutterLayout) {
            mShutterLayout.setVisibility(View.GONE);
        }
        ViewGroup shutterButtonLayoutTable =
                findViewById(R.id.shutter_button_layout_table);
        if (null != shutterButtonLayoutTable) {
            shutterButtonLayoutTable.setVisibility(View.GONE);
        }
        if (mIsLandScape || isInMultiWindowMode()) {
            if (AppSplitScreenUtils.isFreedomWindowMode(this)) {
                shutterLayoutTable = findViewById(R.id.shutter_button_layout);
                inflateShutterLayout(shutterLayoutTable, RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                shutterLayoutTable = findViewById(R.id.shutter_button_layout_table);
                inflateShutterLayout(shutterLayoutTable, RelativeLayout.ALIGN_PARENT_RIGHT);
            }

        } else {
            shutterLayoutTable = findViewById(R.id.shutter_button_layout);
            inflateShutterLayout(shutterLayoutTable, RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        return shutterLayoutTable;
    }

    /**
     * Makes the layout visible and adds one alignment rule. Rules added on earlier runs are not
     * removed here, so a layout can gather several parent alignments over time.
     */
    private void inflateShutterLayout(ViewGroup shutterLayoutTable, int rule) {
        if (shutterLayoutTable != null) {
            shutterLayoutTable.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = shutterLayoutTable.getLayoutParams();
            if (layoutParams instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) layoutParams;
                lp.addRule(rule);
                shutterLayoutTable.setLayoutParams(lp);
            }
        }
    }

    /**
     * adapt foldable views
     */
    private void adaptFoldableViews() {
        // The screen shape and multi-window flag are read once here and passed on, so both layout
        // steps see the same values.
        final boolean isSquareScreen = CardUtil.isSquareScreen(this);
        final boolean isInMultiWindow = isInMultiWindowMode();
        inflatingForFold(isInMultiWindow, isSquareScreen);
        setCardTipLocation(isSquareScreen, isInMultiWindow);
        setFoldScanViewWidth();
    }

    /**
     * Order matters. The preview size is set first, then the visible shutter layout is chosen
     * (null stops here), then the shutter and switcher inside it are bound, and only then are the
     * review page and scan width laid out. The final requestLayout applies the batch of parameter
     * changes.
     */
    private void adaptTableScreen() {
        // 重新设置预览界面的宽高
        inflatePreviewLayout();
        ViewGroup shutterButtonLayoutTable = setShutterLayout();
        if (shutterButtonLayoutTable == null) {
            HwLog.i(TAG, "adaptTableScreen shutterLayoutTable is null");
            return;
        }
        View shutterButton = setShutterButton(shutterButtonLayoutTable);
        if (shutterButton != null) {
            shutterButton.setVisibility(ViewGroup.VISIBLE);
            adaptHugeFontForShutterButton(shutterButton);
            shutterButton.setOnClickListener(mSnapShotListener);
        }
        if (isTablet) {
            if (isInMultiWindowMode() || mIsLandScape) {
                mSwitcher = shutterButtonLayoutTable.findViewById(R.id.card_switcher);
            } else {
                mSwitcher = findViewById(R.id.card_switcher);
            }
            if (mSwitcher != null && ScreenHugeSizeUtils.isExtraHuge(this)) {
                adaptHugeFontTextDisplay();
            }
            // 多张复核状态下调整模式切换器的显示
            if (mSwitcher != null && mCurrentState != null
                    && mCurrentState.toString().contains("CardMultipleReviewState")) {
                // The state is recognised by its toString() text, so this depends on that class's
                // default string output.
                adjustMultipleDisplay(shutterButtonLayoutTable, mSwitcher);
            }
        } else {
            mSwitcher = findViewById(R.id.card_switcher);
            if (mSwitcher != null) {
                mSwitcher.setCurrentMode(mCurrentMode, true);
            }
        }

        inflateReviewPage();
        setTableScanViewWidth();
        mControlLayout.requestLayout();
    }

    /**
     * Free-window mode is checked first, so a free window gets the portrait review page even in
     * landscape.
     */
    private void inflateReviewPage() {
        if (AppSplitScreenUtils.isFreedomWindowMode(this)) {
            inflateReviewPageForPortait();
        } else if (isInMultiWindowMode() || mIsLandScape) {
            inflateReviewPageForLand();
        } else {
            inflateReviewPageForPortait();
        }
    }

    // 适配分屏切换时预览界面宽高的显示处理。
    private void inflatePreviewLayout() {
        // Sizes the preview frame to the current display metrics. In free-window mode the frame's
        // start and top alignment rules are also swapped for RIGHT_OF.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        boolean isFreedomMode = AppSplitScreenUtils.isFreedomWindowMode(this);
        PreviewFrameLayout previewFrameLayout = findViewById(R.id.camera_preview_frame_layout);
        if (previewFrameLayout == null) {
            HwLog.i(TAG, "previewFrameLayout is null");
            return;
        }
        ViewGroup.LayoutParams layoutParams = previewFrameLayout.getLayoutParams();
        if (isFreedomMode) {
            setPreviewRatio(previewFrameLayout);
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutParams;
                lp.removeRule(RelativeLayout.ALIGN_PARENT_START);
                lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.RIGHT_OF);
                lp.width = metrics.widthPixels;
                lp.height = metrics.heightPixels;
                previewFrameLayout.setLayoutParams(lp);
            }
        } else {
            setPreviewRatio(previewFrameLayout);
            layoutParams.width = metrics.widthPixels;
            layoutParams.height = metrics.heightPixels;
            previewFrameLayout.setLayoutParams(layoutParams);
        }

    }

    /**
     * Ratios come from the window size in multi-window mode and from the full screen size
     * otherwise. For a 1080x2340 screen, widthRatio is about 0.4615 and heightRatio about 2.1667.
     * Phones and fold screens use the height ratio in multi-window or free-window mode and the
     * width ratio otherwise. Tablets use the larger ratio in free windows and
     * setAspectTableRatio(widthRatio) otherwise.
     */
    private void setPreviewRatio(PreviewFrameLayout previewFrameLayout) {
        if (previewFrameLayout == null) {
            return;
        }
        int screenWidth = 0;
        int screenHeight = 0;
        if (isInMultiWindowMode()) {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            screenHeight = getResources().getDisplayMetrics().heightPixels;
        } else {
            screenWidth = CardUtil.getScreenSize(this, true);
            screenHeight = CardUtil.getScreenSize(this, false);
        }
        // If either size is zero, BigDecimal.divide throws ArithmeticException. DECIMAL128 keeps
        // the quotient to 34 digits before it is converted to a double.
        double widthRatio = new BigDecimal(screenWidth).divide(new BigDecimal(screenHeight), MathContext.DECIMAL128)
                .doubleValue();
        double heightRatio = new BigDecimal(screenHeight).divide(new BigDecimal(screenWidth), MathContext.DECIMAL128)
            .doubleValue();

        // These two branches are not exclusive. A device that passes both checks has its ratio set
        // twice, and the tablet call wins.
        if (isPhone() || CardUtil.isFoldScreen()) {
            if (isInMultiWindowMode() || AppSplitScreenUtils.isFreedomWindowMode(getActivity())) {
                previewFrameLayout.setAspectRatio(heightRatio);
            } else {
                previewFrameLayout.setAspectRatio(widthRatio);
            }
        }
        if (isTablet) {
            if (AppSplitScreenUtils.isFreedomWindowMode(getActivity())) {
                previewFrameLayout
                        .setAspectRatio(Math.max(widthRatio, heightRatio));
            } else {
                previewFrameLayout.setAspectTableRatio(widthRatio);
            }
        }
    }

    /**
     * Tablet portrait review. The tablet shutter is hidden, the image fills the width at the
     * start, and the flash prompt gets side margins equal to the flash icon width. Its bottom
     * margin is the landscape shutter width, or the icon width in free-window mode.
     */
    private void inflateReviewPageForPortait() {
        View shutterLayoutTable = findViewById(R.id.shutter_button_layout_table);
        if (shutterLayoutTable != null) {
            shutterLayoutTable.setVisibility(View.GONE);
        }
        View reviewImage = findViewById(R.id.review_image);
        ViewGroup.LayoutParams layoutParams = reviewImage.getLayoutParams();
        if (layoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) layoutParams;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (layoutParams instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) layoutParams;
                lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
                lp.removeRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_START);
            }
            reviewImage.setLayoutParams(params);
        }
        // The flash view lookup is not limited to one shutter layout, so it finds the first
        // card_flash_on_view in the view tree.
        RelativeLayout cardFlashOnView = findViewById(R.id.card_flash_on_view);
        ViewGroup.LayoutParams cardFlashOnViewLayoutParams = cardFlashOnView.getLayoutParams();
        if (cardFlashOnViewLayoutParams instanceof RelativeLayout.LayoutParams) {
            MarginLayoutParams layout = (MarginLayoutParams) cardFlashOnViewLayoutParams;
            int shuttontWidth = CommonUtils.getNewPxDpi(R.dimen.shutton_button_width_table_land, this,
                    CommonUtils.getRealDpi());
            int flashButtonWidth = CommonUtils.getNewPxDpi(R.dimen.flash_button_icon_width, this,
                    CommonUtils.getRealDpi());
            if (AppSplitScreenUtils.isFreedomWindowMode(this)) {
                shuttontWidth = flashButtonWidth;
            }
            layout.setMargins(flashButtonWidth, 0, flashButtonWidth, shuttontWidth);
            cardFlashOnView.setLayoutParams(layout);
        }
        setMultipleStateView();
        setReviewButtonsForTablePor();
    }

    /**
     * set review buttons for Table Por
     */
    private void setReviewButtonsForTablePor() {
        // Puts retake, next and done in one row below the review image, aligned to the parent
        // bottom. Retake is pinned to the start and done to the end with the same margin, and each
        // gets a fixed width and height. Earlier landscape rules are removed so the vertical
        // stacking does not carry over.
        ViewGroup retakeLayout = findViewById(R.id.layout_retake);
        ViewGroup.LayoutParams layout = retakeLayout.getLayoutParams();
        if (layout instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layout)
                    .setMargins(CommonUtils.getNewPxDpi(R.dimen.image_review_button_margin_start,
                            this, CommonUtils.getRealDpi()), 0, 0, 0);
        }
        if (layout instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) layout;
            lp.addRule(RelativeLayout.BELOW, R.id.review_image);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.removeRule(RelativeLayout.END_OF);
            lp.removeRule(RelativeLayout.ALIGN_START);
            lp.removeRule(RelativeLayout.ABOVE);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_END);
            setParamsSize(lp, R.dimen.shutton_button_width_table_land, R.dimen.card_camera_multi_height);
            retakeLayout.setLayoutParams(lp);
        }
        ViewGroup nextLayout = findViewById(R.id.layout_next);
        ViewGroup.LayoutParams nextParams = nextLayout.getLayoutParams();
        if (nextParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) nextParams).setMargins(0, 0, 0, 0);
        }
        if (nextParams instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) nextParams;
            lp.removeRule(RelativeLayout.ABOVE);
            lp.removeRule(RelativeLayout.ALIGN_START);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            setParamsSize(lp, R.dimen.shutton_button_width_table_land, R.dimen.card_camera_multi_height);
            nextLayout.setLayoutParams(lp);
        }
        ViewGroup doneLayout = findViewById(R.id.layout_done);
        ViewGroup.LayoutParams doneParams = doneLayout.getLayoutParams();
        if (doneParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) doneParams).setMargins(0, 0,
                    CommonUtils.getNewPxDpi(R.dimen.image_review_button_margin_start, this,
                            CommonUtils.getRealDpi()), 0);
        }
        if (doneParams instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) doneParams;
            lp.removeRule(RelativeLayout.ABOVE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
            lp.removeRule(RelativeLayout.ALIGN_START);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.BELOW, R.id.review_image);
            setParamsSize(lp, R.dimen.shutton_button_width_table_land, R.dimen.card_camera_multi_height);
            doneLayout.setLayoutParams(lp);
        }
    }

    /**
     * inflateReviewPageForLand
     */
    private void inflateReviewPageForLand() {
        // Free-window mode hides the slide shutter in some left-right split modes. Then the review
        // button area becomes a full-height column at the parent end, vertically centered.
        int screenMode = CardUtil.getLandScreenSplitMode(this);
        setLandTablePreviewLayout(screenMode, isInMultiWindowMode(), CardUtil.isLeftRightSplitMode(this));
        RelativeLayout reviewBtns = findViewById(R.id.review_btns);
        ViewGroup.LayoutParams layout = reviewBtns.getLayoutParams();
        if (layout instanceof RelativeLayout.LayoutParams) {
            LayoutParams lp = (LayoutParams) layout;
            lp.height = LayoutParams.MATCH_PARENT;
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.removeRule(RelativeLayout.BELOW);
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            reviewBtns.setGravity(Gravity.CENTER_VERTICAL);
            reviewBtns.setLayoutParams(lp);
        }
        setReviewButtonsForLand();
    }

    /**
     * setTableScanViewWidth
     */
    private void setTableScanViewWidth() {
        // Sets the tablet scan frame to half the display width, for example 1000 px on a 2000 px
        // wide display. Only a LinearLayout parent is handled.
        ViewGroup.LayoutParams layout = mCamCardImageView.getLayoutParams();
        if (layout instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout;
            int width = getResources().getDisplayMetrics().widthPixels;
            params.width = width / 2;
            mCamCardImageView.setLayoutParams(params);
        }
    }

    /**
     * setFoldScanViewWidth
     */
    private void setFoldScanViewWidth() {
        // Only runs on fold screens. When the display width is more than half of the size returned
        // by getScreenSize(this, false), the frame is halved. For example, with 2480 from that
        // call, a 2200 px width gives 1100 and a 1100 px width stays 1100.
        if (CardUtil.isFoldScreen()) {
            ViewGroup.LayoutParams layout = mCamCardImageView.getLayoutParams();
            int foldScreenWidth = CardUtil.getScreenSize(this, false);
            if (layout instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout;
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                params.width = ((width > (foldScreenWidth / 2)) ? (width / 2) : width);
                mCamCardImageView.setLayoutParams(params);
            }
        }
    }

    /**
     * setLandTablePreviewLayout
     *
     * @param screenMode       screenMode
     * @param isInMultiMode    isInMultiMode
     * @param isLeftRightSplit isLeftRightSplit
     */
    private void setLandTablePreviewLayout(int screenMode, boolean isInMultiMode, boolean isLeftRightSplit) {
        // Only left-right split windows are affected. Split modes 1 and 2 hide the slide shutter,
        // and other modes leave it as it is.
        if (!isLeftRightSplit) {
            return;
        }
        if (screenMode == 2 || screenMode == 1) {
            setShutterFoldViewGone();
        }
    }

    /**
     * setShutterFoldViewGone
     */
    private void setShutterFoldViewGone() {
        // In free-window mode the slide shutter stays visible, since setShutterLayout uses it as
        // the shutter there.
        ViewGroup shutterLayout = findViewById(R.id.shutter_button_layout);
        if (shutterLayout != null && !AppSplitScreenUtils.isFreedomWindowMode(this)) {
            shutterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * setReviewButtonsForLand
     */
    private void setReviewButtonsForLand() {
        // Builds a vertical column from the bottom up. Done is pinned to the parent bottom, next
        // sits above done and aligns with its start, and setTabRetakeView puts retake above next.
        // Each gets the fixed landscape size only outside multi-window mode.
        RelativeLayout doneLayout = findViewById(R.id.layout_done);
        ViewGroup.LayoutParams doneParams = doneLayout.getLayoutParams();
        if (doneParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) doneParams).setMarginEnd(0);
        }
        if (doneParams instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) doneParams;
            lp.removeRule(RelativeLayout.BELOW);
            lp.removeRule(RelativeLayout.END_OF);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            fullScreenSetParams(lp);
            doneLayout.setLayoutParams(lp);
        }
        // The ALIGN_PARENT_BOTTOM from the portrait layout is removed so next can follow done
        // instead of also sticking to the bottom.
        RelativeLayout nextLayout = findViewById(R.id.layout_next);
        ViewGroup.LayoutParams nextParams = nextLayout.getLayoutParams();
        if (nextParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) nextParams).bottomMargin = CommonUtils.getNewPxDpi(
                    R.dimen.image_review_button_margin_bottom, this, CommonUtils.getRealDpi());
        }
        if (nextParams instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) nextParams;
            lp.addRule(RelativeLayout.ABOVE, R.id.layout_done);
            lp.addRule(RelativeLayout.ALIGN_START, R.id.layout_done);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            fullScreenSetParams(lp);
            nextLayout.setLayoutParams(lp);
        }
        setTabRetakeView();
    }

    /**
     * setTabRetakeView
     */
    private void setTabRetakeView() {
        // Retake clears its start margin and portrait rules, then is placed above next with a
        // bottom gap and aligned to next's start and the parent end, which puts it at the top of
        // the landscape column.
        RelativeLayout retakeLayout = findViewById(R.id.layout_retake);
        ViewGroup.LayoutParams retakeParams = retakeLayout.getLayoutParams();
        boolean isMarginParams = retakeParams instanceof ViewGroup.MarginLayoutParams;
        if (isMarginParams) {
            ((ViewGroup.MarginLayoutParams) retakeParams).setMarginStart(0);
        }
        if (isMarginParams) {
            ViewGroup.MarginLayoutParams marLayout = (ViewGroup.MarginLayoutParams) retakeParams;
            marLayout.bottomMargin = CommonUtils.getNewPxDpi(R.dimen.image_review_button_margin_bottom, this,
                    CommonUtils.getRealDpi());
        }
        if (retakeParams instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) retakeParams;
            lp.removeRule(RelativeLayout.BELOW);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_START);
            lp.addRule(RelativeLayout.ABOVE, R.id.layout_next);
            lp.addRule(RelativeLayout.ALIGN_START, R.id.layout_next);
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
            fullScreenSetParams(lp);
            retakeLayout.setLayoutParams(lp);
        }
    }

    /**
     * In multi-window mode the buttons keep whatever size they already have, and only full-screen
     * layouts get the fixed landscape size.
     */
    private void fullScreenSetParams(LayoutParams lp) {
        if (!isInMultiWindowMode()) {
            setParamsSize(lp, R.dimen.shutton_button_width_table_land, R.dimen.emui_text_size_headline1);
        }
    }

    /**
     * Both values are dimension resource ids converted with the real DPI, not pixel sizes.
     */
    private void setParamsSize(LayoutParams lp, int width, int height) {
        lp.width = CommonUtils.getNewPxDpi(width, this,
                CommonUtils.getRealDpi());
        lp.height = CommonUtils.getNewPxDpi(height, this,
                CommonUtils.getRealDpi());
    }

    /**
     * Only for extra-huge font sizes. The shutter ring gets the standard shutter width and height
     * so larger text does not change its size.
     */
    private void adaptHugeFontForShutterButton(View shutterButtonLayoutTable) {
        final boolean isExtraHuge = ScreenHugeSizeUtils.isExtraHuge(this);
        ImageView shutterButtonRing = shutterButtonLayoutTable
                .findViewById(R.id.shutter_button_ring);
        if (shutterButtonRing != null && isExtraHuge) {
            ViewGroup.LayoutParams layoutParams = shutterButtonRing.getLayoutParams();
            int realDpi = CommonUtils.getRealDpi();
            int shuttontWidth = CommonUtils.getNewPxDpi(R.dimen.shutton_button_width,
                    getActivity(), realDpi);
            int shuttontHeight = CommonUtils.getNewPxDpi(R.dimen.shutton_button_height,
                    getActivity(), realDpi);
            layoutParams.width = shuttontWidth;
            layoutParams.height = shuttontHeight;
            shutterButtonRing.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sets the mode labels to a fixed 13 dip size, which does not scale with the font setting, so
     * the extra-huge setting cannot enlarge them. mSwitcher must be non-null, which the only
     * caller checks.
     */
    private void adaptHugeFontTextDisplay() {
        TextView singleText = mSwitcher.findViewById(R.id.single_text);
        if (singleText != null) {
            singleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
        }
        TextView multipleText = mSwitcher.findViewById(R.id.multiple_text);
        if (multipleText != null) {
            multipleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
        }
    }

    /**
     * Sets fixed dip sizes that ignore the font scale: 24 for the tip title and 20 for the tip
     * text.
     */
    private void adaptHugeFontTitleTextDisplay() {
        TextView cardTipsText = findViewById(R.id.card_tips_title);
        if (cardTipsText != null) {
            cardTipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24.0F);
        }
        TextView cardTips = findViewById(R.id.card_tips);
        if (cardTips != null) {
            cardTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
        }
    }

    /**
     * adaptNotchScreen
     */
    private void adaptNotchScreen() {
        // On notch screens the header spacer gets the image top margin as its height and is shown,
        // and the title container gets a fixed height. Otherwise the spacer is hidden with zero
        // height. The title container is not touched then.
        int realDpi = CommonUtils.getRealDpi();
        int imageMarginTop = CommonUtils.getNewPxDpi(R.dimen.image_margin_top,
                getActivity(), realDpi);
        View headerView = findViewById(R.id.main_layout_header);
        View titleContainer = findViewById(R.id.card_title_container);
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        if (CommonUtils.isNotchScreen()) {
            params.height = imageMarginTop;
            headerView.setLayoutParams(params);
            headerView.setVisibility(View.VISIBLE);
            if (titleContainer != null) {
                params = titleContainer.getLayoutParams();
                params.height = CommonUtils.getNewPxDpi(R.dimen.shutton_button_in_height,
                        getActivity(), realDpi);
                titleContainer.setLayoutParams(params);
            }
        } else {
            // If the screen has no notch, remain the original layout.
            params.height = 0;
            headerView.setLayoutParams(params);
            headerView.setVisibility(View.GONE);
        }
    }

    /**
     * adjustMultipleDisplay
     *
     * @param shutterButtonLayoutTable shutterButtonLayoutTable
     * @param switcher                 switcher
     */
    private void adjustMultipleDisplay(View shutterButtonLayoutTable, View switcher) {
        // Used only in the multiple-review state on tablets. In landscape the switcher moves below
        // the shutter container with a top margin. In any orientation the multiple mode is
        // enabled, but only when the switcher's parent is a RelativeLayout.
        if (null == shutterButtonLayoutTable || null == switcher) {
            HwLog.i(TAG, "adjustMultipleDisplay switcher or pickGallery is null");
            return;
        }
        ViewGroup.LayoutParams layoutParams = switcher.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutParams;
            if (mIsLandScape) {
                lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                lp.addRule(RelativeLayout.BELOW, R.id.shutter_button_container);
                lp.topMargin = (int) getResources().getDimension(R.dimen.title_margin_top_normal);
                switcher.setLayoutParams(lp);
            }
            if (mSwitcher != null) {
                mSwitcher.enableMode(MULTIPLE);
            }
        }
    }

    /**
     * Before Android N the scan drawable is created in code and set on the frame. From N on it is
     * taken from the image view, where it is expected to come from the layout. If the view holds
     * some other drawable, mScanDrawable stays null and no animation starts.
     */
    private void initScanView() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mScanDrawable = new ScanDrawable(getResources());
            mCamCardImageView.setImageDrawable(mScanDrawable);
        } else {
            Drawable drawable = mCamCardImageView.getDrawable();
            if (drawable instanceof ScanDrawable) {
                mScanDrawable = (ScanDrawable) drawable;
            }
        }
        if (mScanDrawable != null) {
            mScanDrawable.start();
        }
    }

    /**
     * The precise flag is read from the intent extra, defaulting to false. mPath from
     * ImageSelector.init is later used for the free-space check in snapShot and passed to the
     * review thumbnail.
     */
    private void initPath(Intent intent) {
        mImageSelector = new ImageSelector();
        if (intent != null) {
            mIsRequestPrecise = IntentHelper.getBooleanExtra(intent,
                    "key_image_requst_precise", false);
        }
        mPath = mImageSelector.init(this, mIsRequestPrecise);
        if (HwLog.HWFLOW) {
            HwLog.i(TAG, "dump" + "  mIsRequestPrecise : " + mIsRequestPrecise);
        }
    }

    /**
     * Phones are locked to portrait unless the display mode is 7. Tablets, square screens and mode
     * 7 follow the sensor. mIsLandScape is refreshed from the current configuration first.
     */
    private void setRequestedOrientation() {
        mIsLandScape = getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean isWisdomMode = HwFoldScreenManagerEx.getDisplayMode() == 7;
        HwLog.i(TAG, "setRequestedOrientation_mIsLandScape : " + mIsLandScape + ",isGMode:" + isWisdomMode);
        if (isPhone() && !isWisdomMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Walks the view tree depth first. A Rotatable view is rotated but its children are not
     * visited. Other ViewGroups are searched further. On non-tablets in left-right split every
     * Rotatable is held at 0 degrees whatever the device orientation.
     */
    protected void rotateViews(int deviceOrientation, ViewGroup controlLayout) {
        if (controlLayout == null) {
            HwLog.w(TAG, "rotateViews: viewGroup param is null");
            return;
        }
        int count = controlLayout.getChildCount();
        for (int index = 0; index < count; index++) {
            View view = controlLayout.getChildAt(index);
            if (view instanceof Rotatable) {
                Rotatable rotatableView = (Rotatable) view;
                // 非平板左右分屏时保持0度
                if (CardUtil.isLeftRightSplitMode(this) && !isTablet) {
                    rotatableView.setOrientation(0, true);
                } else {
                    rotatableView.setOrientation(deviceOrientation, true);
                }
            } else if (view instanceof ViewGroup) {
                rotateViews(deviceOrientation, (ViewGroup) view);
            }
        }
    }

    /**
     * Measures the shortest angle around the circle. With mRotation 0 a reading of 300 gives
     * min(300, 60) = 60, which is not a change. A reading of 90 gives 90, which counts. With
     * mRotation 270 a reading of 350 gives 80, which does not.
     */
    private boolean isOrientationChanged(int orientation) {
        if (mRotation == -1) {
            return true;
        }

        int dist = Math.abs(orientation - mRotation);
        dist = Math.min(dist, 360 - dist);
        return dist >= 90;
    }

    /**
     * The orientation controller must exist before its listener is added. The gesture recognizer
     * built here is replaced whenever inflatingForFold runs.
     */
    private void initControllers() {
        mOrientationController = new OrientationController(this);
        mScreenController = new CardCameraScreenController(this);
        mOrientationController.addOrientationLisenter(mOrientationChangedLisenter);
        // 初始化手势控制器
        mGestureRecognizer = new GestureRecognizer(this);
        mGestureRecognizer.setOnSlideListener(this);
    }

    /**
     * Registers the light listener, which onDestroy unregisters. If the system service is not a
     * SensorManager, mSensorManager stays null and no light readings arrive.
     */
    private void initSensorManager() {
        Object sensorService = getSystemService(Context.SENSOR_SERVICE);
        if (sensorService instanceof SensorManager) {
            mSensorManager = (SensorManager) sensorService;
            Sensor lightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            mSensorManager.registerListener(mLightSensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * The camera is restarted only when the helper has no open device, so resuming while the
     * camera is still open does not reopen it. The reader restarts every time to match onStop in
     * onPause.
     */
    private void resumeControllers() {
        if (mOrientationController != null) {
            mOrientationController.onResume();
        }
        if (mScreenController != null) {
            mScreenController.onResume();
        }
        if (mCamera2Helper != null) {
            if (mCamera2Helper.getCameraDevice() == null) {
                mCamera2Helper.onStart();
            }
        }
        if (mFrameDispather != null) {
            mFrameDispather.onStart();
        }
        if (CardUtil.isSquareScreen(this)) {
            setTextureViewLayout();
        }
    }

    /**
     * Only the two controllers pause here. The reader is stopped in onPause itself, and the camera
     * helper is not stopped until onDestroy.
     */
    private void pauseControllers() {
        if (mOrientationController != null) {
            mOrientationController.onPause();
        }
        if (mScreenController != null) {
            mScreenController.onPause();
        }
    }

    /**
     * Paired with initControllers. Called last in onDestroy.
     */
    private void destroyControllers() {
        if (mOrientationController != null) {
            mOrientationController.onDestroy();
        }
        if (mScreenController != null) {
            mScreenController.onDestroy();
        }
    }

    /**
     * Forwards each touch or key interaction to the screen controller.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (mScreenController != null) {
            mScreenController.onUserInteraction();
        }
    }

    // 拍照
    private void snapShot() {
        // Nothing is taken when the free-space check on mPath fails. The image arrives later
        // through onAsyncImageDetected.
        HwLog.i(TAG, "snapShot");
        if (!CardUtil.getAvailableSpace(mPath)) {
            return;
        }
        mCamera2Helper.takePicture();
        refreshFlash();
    }

    /**
     * Takes the bytes and size from the capture callback. The state change and showThumb run
     * through runOnUiThread so they happen on the UI thread.
     */
    private void showReview(final byte[] jpegData, final Size size, final int displayHeight) {
        if (mCurrentState == null) {
            HwLog.e(TAG, "showReview mCurrentState == null");
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first shot in multiple mode moves to the review state (2) before the
                // thumbnail is shown. Single mode and the review state keep their current state.
                if (mCurrentState instanceof CardMultipleIdleState) {
                    changeState(2);
                }
                IcardUiState.ThumbParameter thumbParameter = new IcardUiState.ThumbParameter();
                thumbParameter.setPath(mPath);
                thumbParameter.setRequestPrise(mIsRequestPrecise);
                thumbParameter.setData(jpegData);
                thumbParameter.setSize(size);
                thumbParameter.setHeight(displayHeight);
                mCurrentState.showThumb(CardCamera.this, thumbParameter);
            }
        });
    }

    // 刷新闪光灯状态
    private void refreshFlash() {
        // Finds the flash view in whichever shutter layout is visible, using the same tests as the
        // layout code. Tablets in landscape or multi-window use the tablet layout. Phone-like
        // multi-window and top-down split use the multi-window layout. Other cases take the first
        // card_flash_layout in the tree. That view is then passed false through turnOnFlashMode.
        View flashView;
        if (isTablet) {
            if (isInMultiWindowMode() || mIsLandScape) {
                flashView = findViewById(R.id.shutter_button_layout_table).findViewById(R.id.card_flash_layout);
            } else {
                flashView = findViewById(R.id.card_flash_layout);
            }
        } else {
            if (((isPhone() || !CardUtil.isSquareScreen(this)) && isInMultiWindowMode())
                    || CardUtil.isTopDownSplitMode(this)) {
                 flashView = findViewById(R.id.shutter_button_multi_window_layout)
                        .findViewById(R.id.card_flash_layout);
            } else {
                flashView = findViewById(R.id.card_flash_layout);
            }
        }
        setFlashAccessibility(flashView);
        if (flashView instanceof CardFlash) {
            ((CardFlash) flashView).turnOnFlashMode(false);
        }
    }

    /**
     * The flash view is announced as a button with a click action, and its content description is
     * copied from the flash label's current text each time the node info is built, so the label
     * and the description stay in sync.
     */
    private void setFlashAccessibility(View flashView) {
        if (flashView == null) {
            return;
        }
        flashView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        flashView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                if (host == null || info == null) {
                    HwLog.i(TAG, "init accessibility node info failed");
                    return;
                }
                super.onInitializeAccessibilityNodeInfo(host, info);
                TextView flashTextView = findViewById(R.id.card_flash_on_text);
                flashView.setContentDescription(flashTextView.getText());
                info.setClassName(Button.class.getName());
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
            }
        });
    }

    /**
     * Touches that reach the activity are passed to the gesture recognizer first. It reports
     * swipes to onSlide. The default handling still runs afterwards.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureRecognizer != null) {
            mGestureRecognizer.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * setTextureViewLayout
     */
    private void setTextureViewLayout() {
        // Without a reported preview size the texture fills its parent, or takes the exact window
        // size in multi-window mode. With a size of 1440x1080 the ratio is about 1.333. A
        // 1200x1920 portrait window then gives width 1920/1.333 = 1440 and height 1920. A
        // 1920x1200 landscape window gives height 1440 and width 1920. Both are centered.
        if (mTextureView == null) {
            return;
        }
        int screenWidth = CardUtil.getWindowScreenSize(getActivity(), true);
        int screenHeight = CardUtil.getWindowScreenSize(getActivity(), false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mTextureView.getLayoutParams());
        if (mTableSize == null) {
            if (isInMultiWindowMode()) {
                lp.width = screenWidth;
                lp.height = screenHeight;
            } else {
                lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
        } else {
            // A zero preview height or a zero ratio makes the BigDecimal division throw
            // ArithmeticException.
            double previewRatio = new BigDecimal(mTableSize.getWidth()).divide(new BigDecimal(mTableSize.getHeight()),
                    MathContext.DECIMAL128).doubleValue();
            if (screenWidth < screenHeight) {
                // 竖屏
                lp.width = new BigDecimal(screenHeight).divide(new BigDecimal(previewRatio),
                        MathContext.DECIMAL128).intValue();
                lp.height = screenHeight;
            } else {
                // 横屏
                lp.height = new BigDecimal(screenWidth).divide(new BigDecimal(previewRatio),
                        MathContext.DECIMAL128).intValue();
                lp.width = screenWidth;
            }
            lp.gravity = Gravity.CENTER;
        }
        // Display mode 7 in landscape is applied again afterwards and overrides the width just
        // set.
        mTextureView.setLayoutParams(lp);
        setGModeTextureView();
    }

    /**
     * All resume work is done in resumeControllers, which onWindowModeChanged also reaches by
     * calling onResume directly.
     */
    @Override
    protected void onResume() {
        HwLog.i(TAG, "onResume enter");
        super.onResume();
        resumeControllers();
        HwLog.i(TAG, "onResume exit");
    }

    @Override
    protected void onPause() {
        HwLog.i(TAG, "onPause enter");
        super.onPause();
        // Calls refreshFlash so the flash view gets turnOnFlashMode(false) before the screen is
        // left. The error dialog is dismissed so it does not outlive the window.
        refreshFlash();

        if (mErrorDialog != null) {
            mErrorDialog.dismiss();
            mErrorDialog = null;
        }
        if (mFrameDispather != null) {
            mFrameDispather.onStop();
        }
        pauseControllers();
        HwLog.i(TAG, "onPause exit");
    }

    @Override
    // 安卓设备back键返回
    public void onBackPressed() {
        // The current state can take the back key, for example to leave review. Only when it
        // returns false does the activity handle back as usual.
        if (mCurrentState != null) {
            boolean stopBackPress = mCurrentState.onBackPressed();
            if (stopBackPress) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * The result goes to the image selector first. The superclass sees it only when the selector
     * returns true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mImageSelector.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Releases everything in a fixed order: the executor, the rotation helper and its dialog, the
     * frame reader, the light listener, then the camera helper. mLastPhotoTime is reset so a later
     * instance starts without the debounce window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mExecutorService.shutdownNow();
        if (mDialogRotate != null) {
            if (mDialogRotate.getDialog() != null && mDialogRotate.getDialog().isShowing()) {
                mDialogRotate.getDialog().dismiss();
            }
            mDialogRotate.setDialog(null);
            mDialogRotate = null;
        }
        if (mFrameDispather != null) {
            mFrameDispather.onDestory();
        }
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mLightSensorListener);
        }

        if (mCamera2Helper != null) {
            mCamera2Helper.onDestory();
        }
        mLastPhotoTime = 0;
        destroyControllers();
    }

    /**
     * Mode changes from the switcher go to the current state first and then to the frame reader,
     * so detection follows the new mode.
     */
    @Override
    public void onModeChange(String mode) {
        if (mCurrentState == null) {
            HwLog.e(TAG, "onModeChange mCurrentState == null");
            return;
        }
        mCurrentState.onModeChange(mode);
        mFrameDispather.onModeChange(mode);
    }

    /**
     * Only rotates the dialog held by the rotation helper. Other views are rotated by rotateViews.
     */
    public void setOrientation(int orientation, boolean animation) {
        if (mDialogRotate != null) {
            mDialogRotate.setOrientation(orientation, animation);
        }
    }

    @Override
    public void finish() {
        if (HwLog.HWFLOW) {
            HwLog.i(TAG, "finish thread is " + Thread.currentThread().getId());
        }
        super.finish();
    }

    /**
     * Window insets can change on notch or split-screen changes, so the side padding is applied
     * again here.
     */
    @Override
    public void onWindowInsetsChange(Rect rect) {
        super.onWindowInsetsChange(rect);
        // re-set safe area padding on window insets changed
        setSideRegionSafePadding(mControlLayout);
    }

    /**
     * Every device gets the window and preview relayout. Fold screens also run the resume path and
     * then recompute the camera transform for the new window size.
     */
    @Override
    protected void onWindowModeChanged(boolean mode) {
        reLayoutView();
        if (CardUtil.isFoldScreen()) {
            HwLog.i(TAG, "onWindowModeChanged foldScreen to onResume");
            onResume();
            if (mCamera2Helper != null) {
                int width = CardUtil.getWindowScreenSize(this, true);
                int height = CardUtil.getWindowScreenSize(this, false);
                mCamera2Helper.configureTransform(width, height);
            }
        }
    }

    /**
     * Only tablets react. Leaving multi-window mode rebuilds the whole UI through initUiItems,
     * which also resets the mode to single, before the relayout.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindow, Configuration config) {

        super.onMultiWindowModeChanged(isInMultiWindow, config);
        if (!isTablet) {
            return;
        }
        if (!isInMultiWindow) {
            initUiItems();
        }
        reLayoutView();
    }

    /**
     * Resizes the window to fill its area in multi-window mode or to the full screen size
     * otherwise. The preview frame is sized the same way, its aspect ratio is set again, and the
     * fold-specific views are rebuilt.
     */
    private void reLayoutView() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        View decorView = getActivity().getWindow().getDecorView();
        // The window is only updated when the decor view already carries
        // WindowManager.LayoutParams, which means it is attached to the window.
        if (decorView != null && decorView.getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) decorView.getLayoutParams();
            layoutParams.width = isInMultiWindowMode() ? ViewGroup.LayoutParams.MATCH_PARENT
                 : CardUtil.getScreenSize(getActivity(), true);
            layoutParams.height = isInMultiWindowMode() ? ViewGroup.LayoutParams.MATCH_PARENT
                 : CardUtil.getScreenSize(getActivity(), false);
            getActivity().getWindowManager().updateViewLayout(decorView, layoutParams);
        }
        PreviewFrameLayout previewFrameLayout = findViewById(R.id.camera_preview_frame_layout);
        if (previewFrameLayout == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = previewFrameLayout.getLayoutParams();
        if (isInMultiWindowMode()) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.width = CardUtil.getScreenSize(getActivity(), true);
            layoutParams.height = CardUtil.getScreenSize(getActivity(), false);
        }
        previewFrameLayout.setLayoutParams(layoutParams);
        setPreviewRatio(previewFrameLayout);
        resetFoldView();
    }

    /**
     * Stores the switcher mode before anything rebinds it. The notch, toolbar and scan width are
     * always adjusted. The full fold rebuild runs only on phones or on fold screens in
     * multi-window mode. Tablets in multi-window mode then re-size the texture.
     */
    private void resetFoldView() {
        final boolean isInMultiWindow = isInMultiWindowMode();
        final boolean isSquareScreen = CardUtil.isSquareScreen(this);
        if (mSwitcher != null) {
            mCurrentMode = mSwitcher.getCurrentMode();
        }
        adaptNotchScreen();
        setToolbarMargin();
        setFoldScanViewWidth();
        if (isPhone() || (IS_FOLD_SCREEN && isInMultiWindow)) {
            inflatingForFold(isInMultiWindow, isSquareScreen);
            setShutterButtonSize(isInMultiWindow, isSquareScreen);
            checkHideOrShowFlashShutterView(isSquareScreen);
            setMultipleStateView();
            setCardTipLocation(isSquareScreen, isInMultiWindow);
        }
        if (isTablet && isInMultiWindow) {
            setTextureViewLayout();
        }
    }

    /**
     * Anything that is neither a tablet nor a square screen counts as a phone. The result depends
     * on the current window shape, so it can change with split screens.
     */
    private boolean isPhone() {
        return !(isTablet || CardUtil.isSquareScreen(this));
    }

    // 拍照复核按钮区域的布局
    private void setMultipleStateView() {
        // Makes the review button area full height with its buttons at the bottom, and removes
        // BELOW and CENTER_VERTICAL left by other layouts. The bottom margin is smaller in
        // multi-window mode.
        RelativeLayout reviewBtns = findViewById(R.id.review_btns);
        if (reviewBtns != null) {
            ViewGroup.LayoutParams layout = reviewBtns.getLayoutParams();
            if (layout instanceof RelativeLayout.LayoutParams) {
                LayoutParams lp = (RelativeLayout.LayoutParams) layout;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.removeRule(RelativeLayout.BELOW);
                lp.removeRule(RelativeLayout.CENTER_VERTICAL);
                int multiWindowModeBtnMargin = CommonUtils.getNewPxDpi(R.dimen.emui_text_size_caption,
                        getActivity(), CommonUtils.getRealDpi());
                int normalBtnMargin = CommonUtils.getNewPxDpi(
                        R.dimen.shutton_button_margin_bottom,
                        getActivity(), CommonUtils.getRealDpi());
                lp.bottomMargin = isInMultiWindowMode() ? multiWindowModeBtnMargin : normalBtnMargin;
                reviewBtns.setGravity(Gravity.BOTTOM);
                reviewBtns.setLayoutParams(lp);

            }
        }
    }

    // 根据分屏模式显示或隐藏闪光灯和模式切换器
    private void checkHideOrShowFlashShutterView(boolean isSquareScreen) {
        // The checks stop at the first match. A fold screen with a square shape shows the switcher
        // and leaves the flash as it is. A non-tablet, non-square left-right split hides the
        // switcher. Free-window mode hides the flash. Otherwise split mode 1 hides both, mode 2
        // hides only the switcher, and any other mode shows both.
        boolean isFoldSquareScreen = IS_FOLD_SCREEN && isSquareScreen;
        if (isFoldSquareScreen) {
            setSwitcherHide(false);
            return;
        }
        boolean isLandSplitTab = CardUtil.isLeftRightSplitMode(this);
        //isLandSplitTab 表示左右分屏模式
        if (!isTablet && isLandSplitTab && !isSquareScreen) {
            setSwitcherHide(true);
            return;
        }
        // The split mode is read from the left-right helper or the vertical helper to match the
        // current split direction.
        int smallScreenMode;
        if (isLandSplitTab) {
            smallScreenMode = CardUtil.getLandScreenSplitMode(this);
        } else {
            smallScreenMode = CardUtil.getVerticalScreenSplitMode(this);
        }
        // isFreedomWindowMode 表示自由窗口模式
        if (AppSplitScreenUtils.isFreedomWindowMode(this)) {
            hideFlashButton(true);
            return;
        }
        switch (smallScreenMode) {
            case 1:
                hideFlashButton(true);
                setSwitcherHide(true);
                break;
            case 2:
                hideFlashButton(false);
                setSwitcherHide(true);
                break;
            default:
                hideFlashButton(false);
                setSwitcherHide(false);
                break;
        }

    }

    /**
     * Hides or shows the multi-window flash prompt and the tablet flash view together, and only
     * when both exist. After a dark reading the prompt is forced hidden and the flash refreshed,
     * whatever isHide says.
     */
    private void hideFlashButton(Boolean isHide) {
        RelativeLayout cardFlashOnView = findViewById(
                R.id.shutter_button_multi_window_layout).findViewById(R.id.card_flash_on_view);
        View flashView = findViewById(R.id.shutter_button_layout_table).findViewById(R.id.card_flash_layout);
        if (cardFlashOnView != null && flashView != null) {
            cardFlashOnView.setVisibility(isHide ? View.GONE : View.VISIBLE);
            flashView.setVisibility(isHide ? View.GONE : View.VISIBLE);
        }
        if (mIsBright ==  false) {
            cardFlashOnView.setVisibility(View.GONE);
            refreshFlash();
        }
    }

    /**
     * On tablets the switcher is first rebound to the one in the tablet shutter layout. INVISIBLE
     * keeps the space it takes in the layout, and it is disabled while hidden. The flash margin is
     * updated afterwards because it depends on this visibility.
     */
    private void setSwitcherHide(Boolean isHide) {
        if (isTablet) {
            mSwitcher = findViewById(R.id.shutter_button_layout_table).findViewById(R.id.card_switcher);
        }
        mSwitcher.setVisibility(isHide ? View.INVISIBLE : View.VISIBLE);
        mSwitcher.setEnabled(!isHide);
        setFlashMargin();
    }

    /**
     * Keeps the multi-window flash prompt above the shutter container. The bottom gap is larger
     * while the switcher is visible and smaller (margin_xl) when it is not.
     */
    private void setFlashMargin() {
        RelativeLayout flashView = findViewById(
                R.id.shutter_button_multi_window_layout).findViewById(R.id.card_flash_on_view);
        if (flashView == null) {
            return;
        }
        ViewGroup.LayoutParams layout = flashView.getLayoutParams();
        if (layout instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) layout;
            lp.addRule(RelativeLayout.ABOVE, R.id.shutter_button_container);
            if (mSwitcher.getVisibility() == View.VISIBLE) {
                lp.setMargins(0, 0, 0, CommonUtils.getNewPxDpi(R.dimen
                        .emui_text_size_headline3, getActivity(), CommonUtils.getRealDpi()));
            } else {
                lp.setMargins(0, 0, 0, CommonUtils.getNewPxDpi(R.dimen
                        .margin_xl, getActivity(), CommonUtils.getRealDpi()));
            }
            flashView.setLayoutParams(lp);
        }
    }

    /**
     * Kept as a separate entry point for resetFoldView. All the work is done in
     * setShutterButtonAndRing.
     */
    private void setShutterButtonSize(boolean isInMultiWindowMode, boolean isSquareScreen) {
        setShutterButtonAndRing(isInMultiWindowMode, isSquareScreen);
    }

    /**
     * Sizes the tablet shutter and its outer ring as squares. In multi-window mode both shrink to
     * 0.8 of the normal size, truncated by intValue. For example, 101 px gives 80.8, which becomes
     * 80.
     */
    private void setTableShutterButtonSize(boolean isInMultiWindow) {
        View shutterLayoutTable = findViewById(R.id.shutter_button_layout_table);
        View shutterButton = shutterLayoutTable.findViewById(R.id.shutter_button);
        ViewGroup.LayoutParams buttonLayoutParams = shutterButton.getLayoutParams();
        //inside button layout params
        if (buttonLayoutParams instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) buttonLayoutParams;
            int buttonWidth = CommonUtils.getNewPxDpi(R.dimen.shutton_button_tab, getActivity(),
                    CommonUtils.getRealDpi());
            if (isInMultiWindow) {
                buttonWidth = new BigDecimal(buttonWidth * MULTI_WINDOW_SCALE).intValue();
            }
            lp.height = buttonWidth;
            lp.width = buttonWidth;
            shutterButton.setLayoutParams(lp);
        }
        //outside circle layout params
        View shutterButtonRing = shutterLayoutTable.findViewById(R.id.shutter_button_ring);
        ViewGroup.LayoutParams ringLayoutParams = shutterButtonRing.getLayoutParams();
        if (ringLayoutParams instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) ringLayoutParams;
            int ringWidth = CommonUtils.getNewPxDpi(R.dimen.shutton_button_ring_tab, getActivity(),
                    CommonUtils.getRealDpi());
            if (isInMultiWindow) {
                ringWidth = new BigDecimal(ringWidth * MULTI_WINDOW_SCALE).intValue();
            }
            lp.height = ringWidth;
            lp.width = ringWidth;
            shutterButtonRing.setLayoutParams(lp);
        }
    }

    /**
     * Uses the same layout choice as inflatingForFold. The inner button is sized from
     * card_tips_margin_bottom and the ring from shutton_button_width. Both are square and scaled
     * by 0.8 in the multi-window case, so a 100 px ring becomes 80 px.
     */
    private void setShutterButtonAndRing(boolean isInMultiWindowMode, boolean isSquareScreen) {
        View shutterLayout;
        if ((isPhone() || !isSquareScreen) && isInMultiWindowMode || CardUtil.isTopDownSplitMode(this)) {
            shutterLayout = findViewById(R.id.shutter_button_multi_window_layout);
        } else {
            shutterLayout = findViewById(R.id.shutter_button_layout);
        }
        View shutterButton = shutterLayout.findViewById(R.id.shutter_button);
        ViewGroup.LayoutParams buttonLayoutParams = shutterButton.getLayoutParams();
        if (buttonLayoutParams instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) buttonLayoutParams;
            int shuttonButtonSize = CommonUtils
                    .getNewPxDpi(R.dimen.card_tips_margin_bottom,
                            getActivity(), CommonUtils.getRealDpi());
            if ((isPhone() || !isSquareScreen) && isInMultiWindowMode || CardUtil.isTopDownSplitMode(this)) {
                lp.height = lp.width = new BigDecimal(shuttonButtonSize * MULTI_WINDOW_SCALE).intValue();
                shutterButton.setLayoutParams(lp);
            } else {
                lp.height = shuttonButtonSize;
                lp.width = shuttonButtonSize;
                shutterButton.setLayoutParams(lp);
            }
        }
        View shutterButtonRing = shutterLayout.findViewById(R.id.shutter_button_ring);
        ViewGroup.LayoutParams shutterButtonRingParams = shutterButtonRing.getLayoutParams();
        if (shutterButtonRingParams instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) shutterButtonRingParams;
            int shuttonButtonRingSize = CommonUtils.getNewPxDpi(R.dimen.shutton_button_width,
                    getActivity(), CommonUtils.getRealDpi());
            if ((isPhone() || !isSquareScreen) && isInMultiWindowMode || CardUtil.isTopDownSplitMode(this)) {
                lp.width = lp.height = new BigDecimal(shuttonButtonRingSize * MULTI_WINDOW_SCALE).intValue();
                shutterButtonRing.setLayoutParams(lp);
            } else {
                lp.height = shuttonButtonRingSize;
                lp.width = shuttonButtonRingSize;
                shutterButtonRing.setLayoutParams(lp);
            }
        }
    }

    /**
     * isShow false adds the hide flags, which hides the navigation and status bars
     * with the immersive flag. true clears them only when all three are set. Layout flags are
     * always kept so content is laid out behind the bars.
     */
    private void showSystemUi(Activity activity, boolean isShow) {
        if (activity == null) {
            HwLog.i(TAG, "Show system ui: param is null.");
            return;
        }
        View view = activity.getWindow().getDecorView();
        // The current flags are kept and the three layout flags are always added, so content stays
        // laid out behind the bars whether they are shown or hidden.
        int styleFlag = view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        int hideFlag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        if (isShow) {
            // Clear the hide flags only when all of them are set.
            if ((styleFlag & hideFlag) != hideFlag) {
                return;
            }
            styleFlag ^= hideFlag;
        } else {
            styleFlag |= hideFlag;
        }
        view.setSystemUiVisibility(styleFlag);
    }

    /**
     * Only applies in landscape with display mode 7. The texture fills the height, takes a width
     * of 0.75 times the screen size from getScreenSize(activity, false), truncated, and is
     * centered. For example, 2000 gives 1500. In other cases the texture is left unchanged.
     */
    private void setGModeTextureView() {
        boolean isLandScape = getActivity().getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_LANDSCAPE;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mTextureView.getLayoutParams());
        int currentDisplayMode = HwFoldScreenManagerEx.getDisplayMode();
        if (isLandScape && currentDisplayMode == 7) {
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            double screenHight = CardUtil.getScreenSize(getActivity(), false);
            final double ratio = 0.75d;
            lp.width = (int) (screenHight * ratio);
            lp.gravity = Gravity.CENTER;
            HwLog.i(TAG, "setGModeTextureView_screenHight:" + screenHight + ",lp.width:" + lp.width);
            mTextureView.setLayoutParams(lp);
        }
    }

    /**
     * Returns this activity. The layout helpers call it to get the activity for display metrics,
     * windows and dimensions.
     */
    @Override
    public Activity getActivity() {
        return this;
    }
}
