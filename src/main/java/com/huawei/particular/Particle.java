package com.huawei.particular;

import android.graphics.Bitmap;

import com.huawei.particular.animator.IParticleAnimator;

public class Particle {
    private float mStartX;
    private float mStartY;
    private float mCurrentX;
    private float mCurrentY;
    private float mInitialScale = 1.0f;
    private int mInitialAlpha = 255;
    private float mSpeedXValue = 0.0f;
    private float mSpeedYValue = 0.0f;
    private float mAccelerationXValue;
    private float mAccelerationYValue;
    private long mActiveTime;
    private long mStartMillisecond;
    private int mAlpha;
    private float mScale;
    // When 0, ParticleEffect assigns a random color from its color range
    private int mColor;
    private int mBitmapHalfOfWidth;
    private int mBitmapHalfOfHeight;

    private IParticleAnimator mParticleAnimator;

    public Particle(Bitmap bitmap) {
        mScale = 1.0f;
        mAlpha = 255;
        if (bitmap != null) {
            mBitmapHalfOfWidth = bitmap.getWidth() / 2;
            mBitmapHalfOfHeight = bitmap.getHeight() / 2;
        }
    }

    /**
     * initProperty
     *
     * @param activeTime how long the particle stays active
     * @param startX start x
     * @param startY start y
     * @param startMillisecond time the particle was activated
     * @param particleAnimator animator applied on each update
     */
    public void initProperty(
            long activeTime,
            float startX,
            float startY,
            long startMillisecond,
            IParticleAnimator particleAnimator) {
        // Stores the bitmap's top-left corner, not its centre. For example, a point (100, 50) with
        // a 20x10 bitmap gives (90, 45). With a null bitmap the halves stay 0, so the start is the
        // given point.
        mStartX = startX - mBitmapHalfOfWidth;
        mStartY = startY - mBitmapHalfOfHeight;
        mCurrentX = mStartX;
        mCurrentY = mStartY;

        mActiveTime = activeTime;
        mStartMillisecond = startMillisecond;
        mParticleAnimator = particleAnimator;
    }

    /**
     * Update Particle property
     *
     * @param currentMillisecond
     * @return boolean means whether this Particle continues being active
     */
    public boolean update(long currentMillisecond) {
        long millisecond = currentMillisecond - mStartMillisecond;
        // A particle is still active when the elapsed time equals activeTime. It expires only
        // after that.
        if ((millisecond) > mActiveTime) {
            return false;
        }
        // The position is start + speed*t + acceleration*t^2, with t in milliseconds and no
        // one-half factor. The t^2 term is computed in long before it is widened to float.
        mCurrentX = mStartX + mSpeedXValue * millisecond + mAccelerationXValue * (millisecond * millisecond);
        mCurrentY = mStartY + mSpeedYValue * millisecond + mAccelerationYValue * (millisecond * millisecond);

        // The animator runs after the position is set. initProperty must have supplied a non-null
        // animator before the first update.
        mParticleAnimator.particleUpdate(this, millisecond);
        return true;
    }

    /**
     * getScale
     *
     * @return Scale coefficient
     */
    public float getScale() {
        return mScale;
    }

    /**
     * setScale
     *
     * @param scale
     *            Scale coefficient
     */
    public void setScale(float scale) {
        mScale = scale;
    }

    /**
     * getAlpha
     *
     * @return the transparency of this particle
     */
    public int getAlpha() {
        return mAlpha;
    }

    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public float getCurrentX() {
        return mCurrentX;
    }

    public float getCurrentY() {
        return mCurrentY;
    }

    public int getInitialAlpha() {
        return mInitialAlpha;
    }

    public void setInitialScale(float scale) {
        mInitialScale = scale;
    }
}
