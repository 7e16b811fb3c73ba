/*
 * Counter-rotates the text to follow a device orientation, but only when CardUtil reports a
 * tablet. setOrientation normalizes the requested degree, picks the shorter turn direction,
 * records start and end times and posts rotateRunnable. The runnable then reposts itself on each
 * pass, easing mCurrentDegree from mStartDegree toward mTargetDegree through the interpolator
 * loaded in init. It applies each step with setRotation until the two degrees match. Calling
 * setOrientation again mid-turn restarts from the angle currently shown.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.huawei.cardreader.ui.Rotatable;
import com.huawei.cardreader.util.CardUtil;
import com.huawei.contactscamcard.HwLog;
import com.huawei.contactscamcard.R;

/**
 * TextView that rotates with the device orientation on tablets.
 */
public class RotateTextView extends TextView implements Rotatable {
    /**
     * DURATION for textView rotation.
     */
    private static final int DURATION = 1000;

    /**
     * ANGLE_STEP for textView rotation.
     */
    private static final float ANGLE_STEP = 214.28572F;

    /**
     * Angle applied so far, kept in 0..359 and shown as the negated view rotation.
     */
    private int mCurrentDegree = 0;

    private int mStartDegree = 0;

    /**
     * Normalized target from the last accepted setOrientation call, in 0..359.
     */
    private int mTargetDegree = 0;

    /**
     * True when the shorter turn goes toward increasing degrees; it sets the sign of each step.
     */
    private boolean mIsClockwise = false;

    private long mAnimationStartTime = 0;

    /**
     * Animation-clock time by which the turn must be complete; 0 when animation is off, so the
     * first run snaps straight to the target.
     */
    private long mAnimationEndTime = 0;

    private Interpolator mInterpolator;

    private Runnable rotateRunnable = new Runnable() {

        @Override
        public void run() {
            // Each run draws one frame and reposts itself until the current degree reaches the
            // target, so each setOrientation needs only one post.
            if ((mCurrentDegree != mTargetDegree && CardUtil.isTablet())) {
                long now = AnimationUtils.currentAnimationTimeMillis();

                if (now < mAnimationEndTime) {
                    float angleDistance = 0;
                    long deltaTime = now - mAnimationStartTime;
                    long duration = mAnimationEndTime - mAnimationStartTime;
                    // With a null interpolator the distance stays 0, so the text holds at the
                    // start angle until the end time and then jumps.
                    if (null != mInterpolator) {
                        float animationProgress = deltaTime * 1f / duration;
                        // Progress is elapsed over duration, in 0..1, and the distance is the
                        // eased share of duration in ms, which the next step turns back into
                        // degrees: for a 90-degree turn the duration is about 420 ms, and at the
                        // end 214.28572 * 420 / 1000 gives about 90.
                        angleDistance = duration * mInterpolator.getInterpolation(animationProgress * 1f);
                    }
                    int currentDegree = mStartDegree + (int) (ANGLE_STEP * (mIsClockwise ? angleDistance : -angleDistance) / DURATION);
                    // Wraps into 0..359, e.g. 350 + 20 = 370 becomes 10, and -15 becomes 345.
                    currentDegree = currentDegree >= 0 ? currentDegree % 360 : currentDegree % 360 + 360;
                    mCurrentDegree = currentDegree;
                } else {
                    // Past the end time the exact target is used, so rounding in the eased steps
                    // leaves no leftover offset.
                    mCurrentDegree = mTargetDegree;
                }

                // Applied negated, so the view turns opposite to the reported degree.
                setRotation(-mCurrentDegree);
                if (rotateRunnable != null) {
                    // Removing first keeps at most one pending frame in the queue.
                    removeCallbacks(rotateRunnable);
                    post(rotateRunnable);
                }
            } else if (mCurrentDegree == mTargetDegree) {
                HwLog.i("RotateTextView", "degree is same");
            } else {
                HwLog.i("RotateTextView", "device is not table");
            }
        }
    };

    public RotateTextView(Context context) {
        super(context);
        init(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RotateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RotateTextView(Context context, AttributeSet attrs, int defStyle,int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        if(context == null){
            HwLog.i("RotateTextView","context init is null");
        }
        mInterpolator = AnimationUtils.loadInterpolator(context,R.anim.cubic_bezier_interpolator_type_a);
    }
    @Override
    public void setOrientation(int degree, boolean animation) {
        int newDegree;
        // An angle of -1 or a non-tablet device leaves all rotation state untouched.
        if (degree == -1 || !CardUtil.isTablet()) {
            if (mCurrentDegree == mTargetDegree) {
                HwLog.i("RotateTextView", "degree is same");
            } else {
                HwLog.i("RotateTextView", "device is not table");
            }
            return;
        }

        // Normalizes into 0..359, e.g. -90 becomes 270.
        newDegree = degree >= 0 ? degree % 360 : degree % 360 + 360;
        if (newDegree == mTargetDegree) {
            HwLog.i("RotateTextView", "new degree is same");
            return;
        }
        mTargetDegree = newDegree;
        // Starting from the angle currently shown lets a new call interrupt a running turn without
        // a jump.
        mStartDegree = mCurrentDegree;
        mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();

        // Chooses the shorter way round: from 0 to 270 the raw diff of 270 exceeds 180 and becomes
        // -90, a 90-degree counterclockwise turn; diff ends in -179..180.
        int diff = mTargetDegree - mCurrentDegree;
        diff = diff < 0 ? diff + 360 : diff;
        diff = diff > 180 ? diff - 360 : diff;
        mIsClockwise = diff >= 0;
        if (animation) {
            // The time scales with the angle: 90 degrees take 90 * 1000 / 214.28572, about 420 ms.
            mAnimationEndTime = mAnimationStartTime + (long) (Math.abs(diff) * DURATION / ANGLE_STEP);
        } else {
            mAnimationEndTime = 0;
        }

        if (rotateRunnable != null) {
            removeCallbacks(rotateRunnable);
            post(rotateRunnable);
        }
    }

}
