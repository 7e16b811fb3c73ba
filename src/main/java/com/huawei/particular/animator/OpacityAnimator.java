package com.huawei.particular.animator;

import android.view.animation.Interpolator;

import com.huawei.particular.Particle;

/**
 * Fades a particle's alpha from one value to another between two points of its life
 */
public class OpacityAnimator implements IParticleAnimator {
    private final int mFromAlpha;
    private final int mToAlpha;
    private final long mStartMillisecond;
    private final long mEndMillisecond;
    private final Interpolator mInterpolator;

    /**
     * @param fromAlpha alpha at startMillisecond
     * @param toAlpha alpha at endMillisecond and after
     * @param startMillisecond life time at which the fade starts; before it the particle keeps its initial alpha
     * @param endMillisecond life time at which the fade ends
     * @param interpolator curve of the fade
     */
    public OpacityAnimator(int fromAlpha, int toAlpha, long startMillisecond, long endMillisecond,
            Interpolator interpolator) {
        mFromAlpha = fromAlpha;
        mToAlpha = toAlpha;
        mStartMillisecond = startMillisecond;
        mEndMillisecond = endMillisecond;
        mInterpolator = interpolator;
    }

    @Override
    public void particleUpdate(Particle particle, long millisecond) {
        if (millisecond < mStartMillisecond) {
            particle.setAlpha(particle.getInitialAlpha());
        } else if (millisecond >= mEndMillisecond) {
            particle.setAlpha(mToAlpha);
        } else {
            float fraction = (millisecond - mStartMillisecond) * 1.0f / (mEndMillisecond - mStartMillisecond);
            particle.setAlpha((int) (mFromAlpha + (mToAlpha - mFromAlpha) * mInterpolator.getInterpolation(fraction)));
        }
    }
}
