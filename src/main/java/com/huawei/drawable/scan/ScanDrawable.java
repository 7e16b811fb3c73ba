package com.huawei.drawable.scan;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.LinearInterpolator;

import com.huawei.particular.ParticleEffect;
import com.huawei.particular.ParticleSystem;

/**
 * Scan frame of the camera screen: a business-card-shaped frame, and once started a scan line that sweeps
 * up it over and over, leaving a trail of fading particles.
 */
public class ScanDrawable extends Drawable {
    // width over height of a business card (90 mm x 54 mm)
    private static final float CARD_RATIO = 90f / 54f;
    private static final long SWEEP_MILLISECOND = 2000L;
    private static final long PARTICLE_LIVE_TIME = 800L;
    private static final int MAX_PARTICLES = 200;
    private static final int PARTICLES_PER_SECOND = 200;
    private static final int FRAME_COLOR = 0xFFFFFFFF;
    private static final int LINE_COLOR = 0xFF4FC3F7;
    private static final int[] PARTICLE_COLORS = {0xFFFFFFFF, 0xFF4FC3F7};

    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mFrame = new RectF();
    private final float mDensity;
    private ParticleEffect mParticleEffect;
    private boolean mIsRunning;
    private long mStartTime;

    /**
     * Used when the drawable is inflated from XML.
     */
    public ScanDrawable() {
        this(Resources.getSystem());
    }

    public ScanDrawable(Resources res) {
        mDensity = res.getDisplayMetrics().density;
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * mDensity);
        mFramePaint.setColor(FRAME_COLOR);
        mLinePaint.setStrokeWidth(2 * mDensity);
        mLinePaint.setColor(LINE_COLOR);
    }

    /**
     * Starts the scan animation; it then runs whenever the drawable is drawn.
     */
    public void start() {
        mIsRunning = true;
        mStartTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // the largest card-shaped rect centred in the bounds, inset by half the stroke so it is drawn whole
        float inset = mFramePaint.getStrokeWidth() / 2;
        float width = Math.max(0, Math.min(bounds.width(), bounds.height() * CARD_RATIO) - 2 * inset);
        float height = width / CARD_RATIO;
        mFrame.set(bounds.exactCenterX() - width / 2, bounds.exactCenterY() - height / 2,
                bounds.exactCenterX() + width / 2, bounds.exactCenterY() + height / 2);
        ParticleSystem particleSystem = new ParticleSystem(MAX_PARTICLES, PARTICLE_LIVE_TIME)
                .setScaleRange(0.5f, 1.5f)
                .setOpacityOverLife(255, 0, 0, PARTICLE_LIVE_TIME, new LinearInterpolator());
        Rect emitter = new Rect();
        mFrame.round(emitter);
        mParticleEffect = new ParticleEffect(particleSystem, emitter, PARTICLES_PER_SECOND, 1.5f * mDensity,
                PARTICLE_COLORS);
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = 8 * mDensity;
        canvas.drawRoundRect(mFrame, radius, radius, mFramePaint);
        if (!mIsRunning || mParticleEffect == null) {
            return;
        }
        float progress = ((SystemClock.uptimeMillis() - mStartTime) % SWEEP_MILLISECOND) * 1.0f / SWEEP_MILLISECOND;
        float lineY = mFrame.bottom - mFrame.height() * progress;
        // particles show only below the line, brightest right at it
        mParticleEffect.draw(canvas, new Rect((int) mFrame.left, (int) lineY, (int) mFrame.right,
                (int) mFrame.bottom));
        canvas.drawLine(mFrame.left + radius, lineY, mFrame.right - radius, lineY, mLinePaint);
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        mFramePaint.setAlpha(alpha);
        mLinePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mFramePaint.setColorFilter(colorFilter);
        mLinePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
