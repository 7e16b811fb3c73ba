/*
 * Turns a shown Dialog's window content to follow the device orientation in 90-degree steps: it
 * hides the window, rotates the content, resizes the window for the new angle and fades it back
 * in. setDialog must come first; it resets state and posts an init runnable that waits for the
 * decor view to be measured, captures portrait sizes and gravity, and takes the content frame's
 * parent as the view to rotate. setOrientation then throttles bursts, parks requests that arrive
 * mid-sequence and posts the rotate runnable. When the target angle is reached,
 * transitionalForPostion resizes the window and starts the fade-in runnable, which repositions the
 * view through adaptePostion and ramps alpha up. Every step is a runnable posted on the dialog's
 * views, and one lock guards only the "sequence running" flag.
 */
package com.huawei.camera2.ui.element;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.huawei.cardreader.ui.Rotatable;
import com.huawei.contactscamcard.HwLog;
import com.huawei.contactscamcard.R;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * This class can rotate the Dialog, which use animation.<br>
 * 
 * 该类方式对话框显示动画
 */
public class DialogRotate implements Rotatable {
    private static final String TAG = DialogRotate.class.getSimpleName();
    /**
     * Equals 1000 * 90 / 420, about 214.29. The rotate runnable multiplies it by the duration and
     * the interpolated fraction, then divides by 1000, so a full 420 ms run turns 90 degrees.
     */
    private static final float ANIMATION_SPEED = new BigDecimal(1000).multiply(new BigDecimal(90),
            MathContext.DECIMAL128).divide(new BigDecimal(420), MathContext.DECIMAL128).floatValue();
    /**
     * Window gravity and decor size captured in portrait: gravity in setDialog, size once the init
     * runnable sees a measured decor view. Landscape layouts swap the width and height taken from
     * these.
     */
    private int mAdaptePortraitGravity;
    private int mAdaptePortraitHeight;
    private int mAdaptePortraitWidth;
    /**
     * Times on the AnimationUtils clock. An end time of 0 makes the rotate runnable skip
     * interpolation and jump to the target.
     */
    private long mAnimationEndTime;
    private long mAnimationStartTime;
    /**
     * Angle the rotate view shows, 0 to 359; the view's rotation is set to the negative of it.
     */
    private int mCurrentDegree = 0;
    private Dialog mDialog;
    /**
     * Uptime at which the current fade-in started, set by transitionalForPostion.
     */
    private long mFadeInAnimStartTime;
    private Interpolator mFadeInInterpolator;
    private Runnable mFadeInAnimRunnable;
    /**
     * Throttle window in milliseconds; setOrientation calls closer together than this are deferred
     * to mFrequencyRunable.
     */
    private int mFrequencyRecevieDegree;
    private Runnable mFrequencyRunable;
    private Interpolator mInterpolator;
    private Runnable mInitRunnable;
    private boolean mIsClockwise;
    /**
     * True from setDialog until the init runnable has a measured decor view. setOrientation does
     * nothing meanwhile, and the init runnable applies the stored orientation afterwards.
     */
    private boolean mIsInit;
    /**
     * Set when a fade-in starts, so its first pass repositions the rotate view before any alpha
     * change.
     */
    private boolean mIsNeedAdapte;
    private boolean mIsRtl;
    /**
     * True while a rotate-resize-fade sequence is in flight; read and written only under
     * mStartRotateRunnableLock.
     */
    private boolean mIsStartRotateRunnable;
    /**
     * Uptime of the last setOrientation call that reached the throttle check.
     */
    private long mPreDegreeTime;
    private Runnable mRotateRunnable;
    /**
     * Parent of the dialog's content frame, found by the init runnable; it is the view that is
     * rotated and translated.
     */
    private View mRotateView;
    private int mRotateViewPortraitHeight;
    private int mRotateViewPortraitWidth;
    /**
     * Last orientation passed to setOrientation, kept even when the call is ignored, so init and
     * throttled retries can apply it.
     */
    private int mScreenOrientation = 0;
    private int mStartDegree = 0;
    private final Object mStartRotateRunnableLock = new Object();
    private int mTargetDegree = 0;
    /**
     * Angle requested while a sequence was running, or -1 for none; the fade-in runnable applies
     * it when it finishes.
     */
    private int mTempTargetDegree = -1;

    public DialogRotate(Context context) {
        mFrequencyRecevieDegree = 300;
        mFadeInInterpolator = new AccelerateInterpolator();
        mIsNeedAdapte = false;
        mPreDegreeTime = 0;
        mRotateView = null;
        mIsRtl = false;
        mIsInit = false;
        // Reposts itself on the rotate view until mCurrentDegree equals mTargetDegree, then hands
        // over to transitionalForPostion and stops reposting.
        mRotateRunnable = new Runnable() {
            @Override
            public void run() {
                if (mCurrentDegree == mTargetDegree) {
                    transitionalForPostion();
                    return;
                }
                long time = AnimationUtils.currentAnimationTimeMillis();
                if (time < mAnimationEndTime) {
                    long deltaTime = time - mAnimationStartTime;
                    float duration = mAnimationEndTime - mAnimationStartTime;
                    // Result is in thousandths of a degree, signed by direction; dividing by 1000
                    // below gives degrees. At fraction 1 with 420 ms it adds 90.
                    float degree = ANIMATION_SPEED
                            * (duration * mInterpolator.getInterpolation(deltaTime * 1f / duration * 1f))
                            * (mIsClockwise ? 1 : -1);
                    float timeInterval = 1000.f;
                    int curDegree = mStartDegree + (int) (degree / timeInterval);
                    // Wraps into 0..359; for example, start 0 minus 90 gives -90, and -90 % 360 +
                    // 360 = 270.
                    curDegree = curDegree >= 0 ? curDegree % 360 : (curDegree % 360 + 360);
                    mCurrentDegree = curDegree;
                } else {
                    mCurrentDegree = mTargetDegree;
                }
                mRotateView.setRotation(-mCurrentDegree);
                mRotateView.post(mRotateRunnable);
            }
        };
        // Polls every 10 ms until the decor view has a non-zero measured size, because sizes read
        // before layout are 0.
        mInitRunnable = new Runnable() {
            @Override
            public void run() {
                if (mDialog == null) {
                    HwLog.w(TAG, "mInitRunnable mDialog == null.");
                    return;
                }
                View decorView = mDialog.getWindow().getDecorView();
                mAdaptePortraitWidth = decorView.getMeasuredWidth();
                mAdaptePortraitHeight = decorView.getMeasuredHeight();

                if (mAdaptePortraitWidth == 0 || mAdaptePortraitHeight == 0) {
                    decorView.postDelayed(mInitRunnable, 10);
                } else {
                    // The init guard is cleared before setOrientation is called below; otherwise
                    // that call would return at once.
                    mIsInit = false;
                    FrameLayout content = mDialog.getWindow().getDecorView().findViewById(android.R.id.content);
                    if (content != null && content.getParent() instanceof View) {
                        mRotateView = (View) content.getParent();
                        mRotateViewPortraitWidth = mRotateView.getMeasuredWidth();
                        mRotateViewPortraitHeight = mRotateView.getMeasuredHeight();
                        // Applies, without animation, an orientation received while initializing.
                        if ((int) mRotateView.getRotation() != mScreenOrientation) {
                            setOrientation(mScreenOrientation, false);
                        }
                    }
                }
            }
        };
        // Works in two phases. The first pass repositions the view and reposts after 20 ms. Later
        // passes, every 2 ms, raise alpha over 100 ms counted from mFadeInAnimStartTime, and that
        // count already includes the posting delays.
        mFadeInAnimRunnable = new Runnable() {
            @Override
            public void run() {
                if (mDialog == null) {
                    HwLog.w(TAG, "fadeInAnimRunnable mDialog == null.");
                    return;
                }
                if (mDialog.getWindow() == null) {
                    return;
                }
                long interval = SystemClock.uptimeMillis() - mFadeInAnimStartTime;
                if (mIsNeedAdapte) {
                    if (mRotateView != null) {
                        adaptePostion();
                        mIsNeedAdapte = false;
                        // With no rotate view, the runnable returns without reposting and the flag
                        // stays set.
                        mRotateView.postDelayed(mFadeInAnimRunnable, 20);
                    }
                    return;
                }

                // For example, 50 ms gives progress 0.5; with the accelerate curve (t squared)
                // that is alpha 0.1 + 0.9 * 0.25 = 0.325.
                if (interval <= 100) {
                    draw(interval / 100.0f);
                    if (mRotateView != null) {
                        mRotateView.postDelayed(mFadeInAnimRunnable, 2);
                    }
                } else {
                    WindowManager.LayoutParams lps = mDialog.getWindow().getAttributes();
                    lps.alpha = 1.0f;
                    mDialog.getWindow().setAttributes(lps);
                    // Ends the sequence so setOrientation accepts new angles, then applies any
                    // angle parked during it.
                    synchronized (mStartRotateRunnableLock) {
                        mIsStartRotateRunnable = false;
                    }
                    if (mTempTargetDegree != -1 && mCurrentDegree != mTempTargetDegree) {
                        setOrientation(mTempTargetDegree, true);
                    }
                }
            }
        };
        // Re-applies the latest stored orientation once the throttle window has passed.
        mFrequencyRunable = new Runnable() {
            @Override
            public void run() {
                setOrientation(mScreenOrientation, true);
            }
        };
        mInterpolator = AnimationUtils.loadInterpolator(context, R.anim.cubic_bezier_interpolator_type_a);
    }

    /**
     * Set the Dialog, which need to rotate animation.
     * 
     * @param dialog Dialog
     */
    public void setDialog(Dialog dialog) {
        mDialog = dialog;

        // Clears angle, size and timing state and the running flag before the new dialog is
        // examined.
        reset();
        if (mDialog != null) {
            mIsRtl = isLayoutDirectionRtl(mDialog.getContext());
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            mAdaptePortraitGravity = lp.gravity;
            mIsInit = true;
            // Landscape (90 or 270, and also -90): the window starts invisible and stays so until
            // a rotation and fade-in run. An unknown orientation (-1) shows it as it is.
            if (mScreenOrientation != -1 && mScreenOrientation % 180 != 0) {
                // 重置东西，先显示透明
                lp.alpha = 0.0f;
                mDialog.getWindow().setAttributes(lp);
            }
            // The decor view isn't measured yet at this point; the init runnable waits for it.
            mDialog.getWindow().getDecorView().post(mInitRunnable);
        }
    }

    private static boolean isLayoutDirectionRtl(Context context) {
        if (context == null) {
            return false;
        }
        return (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Get the Dialog, which need to rotate animation.
     * 
     * @return Dialog
     */
    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * Get the screen orientation.
     * 
     * @return Screen orientation
     */
    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    /**
     * Returns angles, timing, captured sizes and flags to their starting values.
     * mScreenOrientation and the dialog are kept, so a stored orientation carries into the init
     * step.
     */
    private void reset() {
        mCurrentDegree = 0;
        mStartDegree = 0;
        mTargetDegree = 0;
        mIsClockwise = false;
        mAnimationStartTime = 0;
        mAnimationEndTime = 0;
        mRotateView = null;
        mAdaptePortraitGravity = 0;
        synchronized (mStartRotateRunnableLock) {
            mIsStartRotateRunnable = false;
        }
        mTempTargetDegree = -1;
        mAdaptePortraitHeight = 0;
        mAdaptePortraitWidth = 0;
        mIsInit = false;
        mFadeInAnimStartTime = 0;
        mPreDegreeTime = 0;
    }

    /**
     * Hides the window with alpha 0 before rotation starts; degree is unused. The fade-in at the
     * end of the sequence restores alpha.
     */
    private void adapteLayoutParams(int degree) {
        if (mDialog == null) {
            HwLog.w(TAG, "adapteLayoutParams mDialog == null");
            return;
        }
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.alpha = 0.0f;
        mDialog.getWindow().setAttributes(lp);
    }

    /**
     * Called by the rotate runnable once the target is reached; it sizes the window for that angle
     * and starts the fade-in 20 ms later. For 90 and 270 the portrait width and height are
     * swapped, 46 is added to the width, and gravity moves to END or START unless it was exactly
     * CENTER. 0 and 180 restore the captured portrait values, and any other angle changes no
     * layout.
     */
    public void transitionalForPostion() {
        if (mDialog == null) {
            HwLog.w(TAG, "transitionalForPostion mDialog == null.");
            return;
        }
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        if (HwLog.HWDBG) {
            HwLog.d(TAG, "transitionalForPostion mCurrentDegree:" + mCurrentDegree);
            HwLog.d(TAG,
                    "adaptePortraitWidth:" + mAdaptePortraitWidth + ";adaptePortraitHeight:" + mAdaptePortraitHeight);
        }
        switch (mCurrentDegree) {
            case 0:
            case 180:
                lp.gravity = mAdaptePortraitGravity;
                lp.height = mAdaptePortraitHeight;
                lp.width = mAdaptePortraitWidth;
                mDialog.getWindow().setAttributes(lp);
                mFadeInAnimStartTime = SystemClock.uptimeMillis();
                mIsNeedAdapte = true;
                mDialog.getWindow().getDecorView().postDelayed(mFadeInAnimRunnable, 20);
                break;
            case 90:
                if (mAdaptePortraitGravity != Gravity.CENTER) {
                    lp.gravity = Gravity.END;
                }
                lp.height = mAdaptePortraitWidth;
                lp.width = mAdaptePortraitHeight + 46;
                mDialog.getWindow().setAttributes(lp);
                mFadeInAnimStartTime = SystemClock.uptimeMillis();
                mIsNeedAdapte = true;
                mDialog.getWindow().getDecorView().postDelayed(mFadeInAnimRunnable, 20);
                break;
            case 270:
                if (mAdaptePortraitGravity != Gravity.CENTER) {
                    lp.gravity = Gravity.START;
                }
                lp.height = mAdaptePortraitWidth;
                lp.width = mAdaptePortraitHeight + 46;
                mDialog.getWindow().setAttributes(lp);
                mFadeInAnimStartTime = SystemClock.uptimeMillis();
                mIsNeedAdapte = true;
                mDialog.getWindow().getDecorView().postDelayed(mFadeInAnimRunnable, 20);
                break;
            default:
                mFadeInAnimStartTime = SystemClock.uptimeMillis();
                mIsNeedAdapte = true;
                mDialog.getWindow().getDecorView().postDelayed(mFadeInAnimRunnable, 20);
                break;
        }
    }

    /**
     * Records the orientation, then returns early for a missing or hidden dialog, during init, for
     * -1 and for 180. A missing or hidden dialog is also dropped, so later calls return here until
     * setDialog. Calls within 300 ms of the previous one each reset the clock and reschedule
     * mFrequencyRunable at 301 ms, so only the last call of a burst is applied.
     */
    @Override
    public void setOrientation(int orientation, boolean animation) {
        mScreenOrientation = orientation;
        if (mDialog == null || !mDialog.isShowing()) { // dialog null or not show
            mDialog = null;
            return;
        }
        if (mIsInit) {
            return;
        }
        if (orientation == -1) {
            return;
        }
        // Folds values from -359 up into 0..359; for example, -90 becomes 270.
        int degree = orientation >= 0 ? orientation % 360 : (orientation % 360) + 360;
        if (degree == 180) { // 180 rotation
            return;
        }
        long curTime = SystemClock.uptimeMillis();
        long elapsedTime = curTime - mPreDegreeTime;
        if (elapsedTime < mFrequencyRecevieDegree) {
            HwLog.i(TAG, "frequency receive.");
            mPreDegreeTime = curTime;
            mRotateView.removeCallbacks(mFrequencyRunable);
            mRotateView.postDelayed(mFrequencyRunable, mFrequencyRecevieDegree + 1);
            return;
        }
        mPreDegreeTime = curTime;
        // The parked angle is cleared first, so each newer call made during a sequence replaces
        // it.
        mTempTargetDegree = -1;
        synchronized (mStartRotateRunnableLock) {
            if (mIsStartRotateRunnable) {
                mTempTargetDegree = degree;
                return;
            }
        }

        if (degree == mTargetDegree) {
            return;
        }
        mTargetDegree = degree;
        mStartDegree = mCurrentDegree;
        mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();

        // Picks the shorter way round. Current 0 and target 270 gives 270, folded to -90, so
        // counter-clockwise. Current 270 and target 90 gives -180, then 180, so clockwise.
        int diff = mTargetDegree - mCurrentDegree;
        if (diff < 0) {
            diff += 360;
        }
        if (diff > 180) { // determine it is clockwise or not
            diff -= 360;
        }

        adapteLayoutParams(degree);

        mIsClockwise = (diff >= 0);
        // With an end time of 0, the rotate runnable's first pass jumps straight to the target
        // angle.
        mAnimationEndTime = 0;
        synchronized (mStartRotateRunnableLock) {
            mIsStartRotateRunnable = true;
        }
        // Rotation starts 50 ms later, after the alpha change above has hidden the window.
        mRotateView.postDelayed(mRotateRunnable, 50);
    }

    private void draw(float progress) {
        // Progress runs 0..1; alpha starts at 0.1, not 0, and reaches 1.0 at progress 1.
        float alpha = 0.1f + 0.9f * mFadeInInterpolator.getInterpolation(progress);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.alpha = alpha;
        mDialog.getWindow().setAttributes(lp);
    }

    /**
     * Re-applies the window layout for mCurrentDegree, resets the rotate view to its portrait size
     * and translates it. For 90 and 270, x moves left by half of width minus height (right under
     * RTL), and y moves down by half the gap between the portrait window width and the view
     * height. For example, a 600x400 view in a 720-wide window gets x -100 (or 100) and y 160. At
     * 0 and 180 the translation is reset to 0; other angles change nothing.
     */
    public void adaptePostion() {
        if (mDialog == null) {
            HwLog.w(TAG, "adaptePostion mDialog == null.");
            return;
        }
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        ViewGroup.LayoutParams rotateViewParams = mRotateView.getLayoutParams();
        switch (mCurrentDegree) {
            case 0:
            case 180:
                lp.gravity = mAdaptePortraitGravity;
                lp.height = mAdaptePortraitHeight;
                lp.width = mAdaptePortraitWidth;
                mDialog.getWindow().setAttributes(lp);
                rotateViewParams.width = mRotateViewPortraitWidth;
                rotateViewParams.height = mRotateViewPortraitHeight;
                updateRotateViewLayout(rotateViewParams, 0, 0);
                break;
            case 90:
                if (mAdaptePortraitGravity != Gravity.CENTER) {
                    lp.gravity = Gravity.END;
                }
                lp.height = mAdaptePortraitWidth;
                lp.width = mAdaptePortraitHeight + 46;
                mDialog.getWindow().setAttributes(lp);
                rotateViewParams.width = mRotateViewPortraitWidth;
                rotateViewParams.height = mRotateViewPortraitHeight;
                updateRotateViewLayout(
                        rotateViewParams,
                        -Math.abs((rotateViewParams.width - rotateViewParams.height) / 2)
                                * (mIsRtl ? (-1) : (1)), Math.abs(

                        (mAdaptePortraitWidth - mRotateViewPortraitHeight) / 2));
                break;
            case 270:
                if (mAdaptePortraitGravity != Gravity.CENTER) {
                    lp.gravity = Gravity.START;
                }
                lp.height = mAdaptePortraitWidth;
                lp.width = mAdaptePortraitHeight + 46;
                mDialog.getWindow().setAttributes(lp);
                rotateViewParams.width = mRotateViewPortraitWidth;
                rotateViewParams.height = mRotateViewPortraitHeight;
                updateRotateViewLayout(
                        rotateViewParams,
                        -Math.abs((rotateViewParams.width - rotateViewParams.height) / 2)
                                * (mIsRtl ? (-1) : (1)), Math.abs((mAdaptePortraitWidth - mRotateViewPortraitHeight) / 2));
                break;
            default:
                break;
        }
    }

    /**
     * Translation moves only where the view is drawn, not its layout bounds.
     */
    private void updateRotateViewLayout(ViewGroup.LayoutParams params, int xPosition, int yPosition) {
        mRotateView.setLayoutParams(params);
        mRotateView.setTranslationX(xPosition);
        mRotateView.setTranslationY(yPosition);
    }
}
