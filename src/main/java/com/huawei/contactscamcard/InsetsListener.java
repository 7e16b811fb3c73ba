/*
 * Keeps a view's padding clear of the display cutout and, for a title view, the status bar, by
 * acting as its window insets listener. setViewAdaptNotchScreen registers the listener on a view
 * and records the view's starting padding. On each insets pass, onApplyWindowInsets asks
 * HwCutoutUtil whether a cutout fit is needed and reads the display rotation. It then hands off to
 * the 90-degree or 270-degree helper, or resets the padding for other rotations. Every padding is
 * computed from the recorded starting values plus at most one safe inset, so repeated passes
 * replace the padding rather than add to it.
 */
package com.huawei.contactscamcard;

import android.app.Activity;
import android.content.Context;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;

import huawei.android.widget.HwCutoutUtil;

/**
 * Adjusts a view's padding for the screen cutout and status bar
 */
public class InsetsListener implements View.OnApplyWindowInsetsListener {
    /**
     * no rotation angle, activity's default port is 0
     */
    private static final int ROTATION_ANGLE_NO = 0;
    /**
     * View whose padding is adjusted; it is null until setViewAdaptNotchScreen is called, and
     * insets passes change nothing while it is null.
     */
    private View mView;
    /**
     * Padding the view had when it was registered; every calculation adds the cutout inset to
     * these values, so repeated insets passes never accumulate padding.
     */
    private int mPaddingBottom;
    private int mPaddingTop;
    private int mPaddingEnd;
    private int mPaddingStart;

    /**
     * When true, the view gets zero side and bottom padding and a top padding equal to the status
     * bar height, instead of its recorded padding.
     */
    private boolean mIsTitleView;
    private int mCurrentRotate = ROTATION_ANGLE_NO;
    private final Context mContext;
    private int mStatusBarHeight;
    private Activity mActivity;
    /**
     * Last fit decision from HwCutoutUtil; starting at true means a first pass reporting no fit
     * still runs once and restores the recorded padding.
     */
    private boolean mIsCurrentCutFitState;

    InsetsListener(Context context) {
        mContext = context;
        mIsTitleView = false;
        // default is true.
        mIsCurrentCutFitState = true;

        mStatusBarHeight = CommonNotchMethods.getStatusBarHeight(mContext);

        // When the context is an activity, the status bar height is read again through the
        // activity, and that value replaces the one read from the context.
        if (context instanceof android.app.Activity) {
            mActivity = ((android.app.Activity) context);
            mStatusBarHeight = CommonNotchMethods.getStatusBarHeight(mActivity);
        }
    }

    /**
     * set the view which need adapter for status bar
     *
     * @param view the view need adapter
     */
    void setViewAdaptNotchScreen(View view) {
        mView = view;
        if (mView != null) {
            mView.setOnApplyWindowInsetsListener(this);
            // Read after the listener is set, the current padding becomes the baseline; calling
            // this again on a view that already carries cutout padding would take that padding as
            // the new baseline.
            mPaddingStart = mView.getPaddingStart();
            mPaddingEnd = mView.getPaddingEnd();
            mPaddingTop = mView.getPaddingTop();
            mPaddingBottom = mView.getPaddingBottom();
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowinsets) {
        if (windowinsets == null) {
            return windowinsets;
        }
        DisplayCutout displayCutout = windowinsets.getDisplayCutout();
        boolean isNeedFit = HwCutoutUtil.needDoCutoutFit(mView, mContext);
        // A pass is skipped only when no fit is needed and the previous pass also needed none.
        // With the state true and isNeedFit false, the pass runs, restores the padding and stores
        // false; the next false pass is skipped. Any pass that needs a fit always runs.
        boolean isSkipped = !isNeedFit && isNeedFit == mIsCurrentCutFitState;
        if (!isSkipped && (null != mView)) {
            if (isNeedFit != mIsCurrentCutFitState) {
                mIsCurrentCutFitState = isNeedFit;
            }
            // get the rotation angle and hasNavigationBar state to handle the Landscape and
            // Portrait orientation
            mCurrentRotate = HwCutoutUtil.getDisplayRotate(mContext);
            boolean hasNavigationBar = HwCutoutUtil.isNavigationBarExist(mContext);

            // Only ROTATION_90, and ROTATION_270 without a navigation bar, add a cutout inset;
            // portrait, 180 degrees and 270 with a navigation bar all fall to the reset branch.
            if (Surface.ROTATION_90 == mCurrentRotate) {
                // Landscape
                handleRightAngleRotate(isNeedFit, displayCutout);
            } else if (Surface.ROTATION_270 == mCurrentRotate && !hasNavigationBar) {
                // Reverse Landscape
                handleReversedRightAngleRotate(isNeedFit, displayCutout);
            } else {
                // For a title view, the status bar height is re-read through the activity when
                // there is one; otherwise the height cached at construction is used.
                if (mIsTitleView) {
                    int height = mStatusBarHeight;
                    if (null != mActivity) {
                        height = CommonNotchMethods.getStatusBarHeight(mActivity);
                    }
                    mView.setPaddingRelative(0, height, 0, 0);
                } else {
                    mView.setPaddingRelative(mPaddingStart, mPaddingTop, mPaddingEnd,
                            mPaddingBottom);
                }
            }
        }

        // Returns the insets with the stable insets consumed, whether or not the padding was
        // changed.
        return windowinsets.consumeStableInsets();
    }

    /**
     * rotate 90 degree
     *
     * @param isNeedFit   is or not need fit cutout
     * @param displayCutout DisplayCutout object
     */
    private void handleRightAngleRotate(boolean isNeedFit, DisplayCutout displayCutout) {
        // The extra padding is the cutout's safe left inset, or 0 when no fit is needed or the
        // insets carry no cutout. In an LTR layout it is added to the start padding and in RTL to
        // the end padding; for example, a recorded start of 16 plus an inset of 80 gives 96.
        int paddingLeft = (isNeedFit && displayCutout != null)
                ? displayCutout.getSafeInsetLeft() : 0;
        if (mIsTitleView) {
            if (CommonNotchMethods.isNeedLayoutRtl()) {
                int height;
                if (null != mActivity) {
                    height = CommonNotchMethods.getStatusBarHeight(mActivity);
                } else {
                    height = CommonNotchMethods.getStatusBarHeight(mContext);
                }

                mView.setPaddingRelative(0, height, mPaddingEnd + paddingLeft, 0);
            } else {
                int height;
                if (null != mActivity) {
                    height = CommonNotchMethods.getStatusBarHeight(mActivity);
                } else {
                    height = CommonNotchMethods.getStatusBarHeight(mContext);
                }
                mView.setPaddingRelative(mPaddingStart + paddingLeft, height, 0, 0);
            }
        } else {
            // Without a fit, the recorded padding is restored unchanged.
            if (isNeedFit) {
                if (CommonNotchMethods.isNeedLayoutRtl()) {
                    mView.setPaddingRelative(mPaddingStart, mPaddingTop, mPaddingEnd + paddingLeft,
                            mPaddingBottom);
                } else {
                    mView.setPaddingRelative(mPaddingStart + paddingLeft, mPaddingTop, mPaddingEnd,
                            mPaddingBottom);
                }

            } else {
                mView.setPaddingRelative(mPaddingStart, mPaddingTop, mPaddingEnd, mPaddingBottom);
            }
        }
    }

    /**
     * rotate 270 degree
     *
     * @param isNeedFit   is or not need fit cutout
     * @param displayCutout DisplayCutout object
     */
    private void handleReversedRightAngleRotate(boolean isNeedFit, DisplayCutout displayCutout) {

        // Mirrors the 90-degree case using the safe right inset: LTR adds it to the end padding
        // and RTL to the start padding. Here the title-view status bar height is always read from
        // the context, not the activity.
        int paddingRight = (isNeedFit && displayCutout != null)
                ? displayCutout.getSafeInsetRight() : 0;

        if (mIsTitleView) {
            if (CommonNotchMethods.isNeedLayoutRtl()) {
                mView.setPaddingRelative(mPaddingStart + paddingRight,
                        CommonNotchMethods.getStatusBarHeight(mContext), 0, 0);
            } else {
                mView.setPaddingRelative(0, CommonNotchMethods.getStatusBarHeight(mContext),
                        mPaddingEnd + paddingRight, 0);
            }

        } else {
            if (isNeedFit) {
                if (CommonNotchMethods.isNeedLayoutRtl()) {
                    mView.setPaddingRelative(mPaddingStart + paddingRight, mPaddingTop, mPaddingEnd,
                            mPaddingBottom);
                } else {
                    mView.setPaddingRelative(mPaddingStart, mPaddingTop, mPaddingEnd + paddingRight, mPaddingBottom);
                }
            } else {
                mView.setPaddingRelative(mPaddingStart, mPaddingTop, mPaddingEnd, mPaddingBottom);
            }
        }
    }
}
