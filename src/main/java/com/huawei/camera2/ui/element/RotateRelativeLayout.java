/*
 * A RelativeLayout that turns itself to a given orientation with an interpolated animation, but
 * only when CardUtil.isTablet() is true; otherwise setOrientation and the runnable do nothing.
 * setOrientation folds the angle into 0..359, picks the shorter direction, derives the duration
 * from a fixed rate of 214.28572 degrees per second and posts the runnable. The runnable then
 * updates the rotation every frame until the target is reached.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.huawei.cardreader.ui.Rotatable;
import com.huawei.cardreader.util.CardUtil;
import com.huawei.contactscamcard.R;

/**
 * RelativeLayout with rotation animation effect.<br>
 * 带旋转动画效果的RelativeLayout.
 *
 */
public class RotateRelativeLayout extends RelativeLayout implements Rotatable {
    private int currentDegree = 0; // animating, not target degree
    private int startDegree = 0;
    private int targetDegree = 0;
    private boolean mIsClockwise = false;
    private long mAnimationStartTime = 0;
    private long mAnimationEndTime = 0;

    /**
     * Reposts on every pass while the angle differs from the target. The pass that reaches the
     * target still posts once more, and that next pass stops.
     */
    private Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentDegree != targetDegree) { // not the same oritentation
                if (CardUtil.isTablet()) {
                    long time = AnimationUtils.currentAnimationTimeMillis();
                    if (time < mAnimationEndTime) { // not complete yet
                        long deltaTime = time - mAnimationStartTime;
                        float duration = mAnimationEndTime - mAnimationStartTime;

                        // Thousandths of a degree: at fraction 1 this is duration * 214.28572,
                        // which for 420 ms divided by 1000 gives 90 degrees, matching the diff.
                        float degree = duration * mInterpolator.getInterpolation(deltaTime * 1f / duration * 1f)
                                * (mIsClockwise ? 1 : -1) * 214.28572f;
                        int curDegree = startDegree + (int) (degree / 1000f);
                        curDegree = curDegree >= 0 ? curDegree % 360 : (curDegree % 360 + 360);
                        currentDegree = curDegree;
                    } else { // complete
                        currentDegree = targetDegree;
                    }
                    setRotation(-currentDegree);
                    post(rotateRunnable);
                }
            }
        }
    };

    private Interpolator mInterpolator;

    public RotateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInterpolator = AnimationUtils.loadInterpolator(context, R.anim.cubic_bezier_interpolator_type_a);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        // -1 is ignored; other values, including negatives from -359 up, are folded into 0..359.
        if (orientation == -1) {
            return;
        }
        if (CardUtil.isTablet()) {
            int degree = orientation >= 0 ? orientation % 360 : (orientation % 360) + 360;
            if (degree == targetDegree) { // the same oritentation
                return;
            }
            targetDegree = degree; // set the target degree
            startDegree = currentDegree;
            mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();

            // Shorter direction, as in the examples: diff 270 folds to -90 (counter-clockwise),
            // and -180 becomes 180 (clockwise).
            int diff = targetDegree - currentDegree;
            if (diff < 0) {
                diff += 360;
            }
            if (diff > 180) { // determine it is clockwise or not
                diff -= 360;
            }
            mIsClockwise = (diff >= 0);
            if (animation) {
                float degreesPerSecond = 214.28572f;
                float timeMultiplier = 1000f;
                // Duration grows with the angle: 90 degrees takes 90 * 1000 / 214.28572 = 420 ms,
                // and 180 takes 840 ms. Without animation, an end time of 0 makes the runnable
                // jump straight to the target.
                mAnimationEndTime = mAnimationStartTime + (long) (Math.abs(diff) * timeMultiplier / degreesPerSecond);
            } else {
                mAnimationEndTime = 0;
            }
            post(rotateRunnable);
        }
    }
}
