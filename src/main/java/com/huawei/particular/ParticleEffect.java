/*
 * Drives one particle animation on a Canvas. The constructor starts the ParticleSystem emitting
 * inside a rectangle. Each draw call advances an accumulated clock, lets the system activate and
 * expire particles, and then paints every active particle as a circle. A particle gets its color
 * the first time it is drawn, picked between two configured colors. Its opacity is scaled by how
 * high it sits inside the drawing rect. Time only moves forward while draw keeps being called.
 */
package com.huawei.particular;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.huawei.particular.utils.RandomUtil;

import java.util.List;

/**
 * Particle effect
 */
public class ParticleEffect {
    private ParticleSystem mParticleSystem;
    private Rect mRect;
    private long mLastDrawTime = 0;
    /**
     * Animation clock in milliseconds. It is built by adding the gaps between draw calls rather
     * than read from absolute time, and startEmit resets it to 0.
     */
    private long mCurrentTime = 0;
    /**
     * Both colors stay 0 unless the constructor receives at least two colors. Entries after the
     * second are ignored.
     */
    private int mStartColor = 0;
    private int mEndColor = 0;
    private int mParticlesPerSecond;
    private float mRadius;

    /**
     * Constructor
     * @param particleSystem
     * @param rect
     * @param particlesPerSecond
     * @param radius particle radius
     * @param colors particle color
     *
     */
    public ParticleEffect(
            ParticleSystem particleSystem,
            Rect rect,
            int particlesPerSecond,
            float radius,
            int[] colors) {
        this.mParticleSystem = particleSystem;
        this.mRect = rect;
        this.mParticlesPerSecond = particlesPerSecond;
        if (colors != null && colors.length >= 2) {
            mStartColor = colors[0];
            mEndColor = colors[1];
        }
        this.mRadius = radius;
        startEmit();
    }

    private void startEmit() {
        // Cancelling first moves any still-active particles back into the pool before the clock
        // restarts.
        cancelEmit();

        mCurrentTime = 0;
        mLastDrawTime = System.currentTimeMillis();
        if (mParticleSystem != null && mRect != null) {
            mParticleSystem.emit(mRect, mParticlesPerSecond);
        }
    }

    private void cancelEmit() {
        if (mParticleSystem != null) {
            mParticleSystem.cancel();
        }
    }

    /**
     * Draw and refresh currently active particles
     * @param canvas
     * @param rect
     *
     */
    public void draw(Canvas canvas, Rect rect) {
        if (mParticleSystem != null && canvas != null && rect != null) {
            // mLastDrawTime is taken again after painting, so time spent inside draw itself is not
            // added to the clock.
            long elapsedTime = System.currentTimeMillis() - mLastDrawTime;
            mCurrentTime += elapsedTime;
            mParticleSystem.onUpdate(mCurrentTime);
            List<Particle> particles = mParticleSystem.getActiveParticles();
            if (particles != null && !particles.isEmpty()) {
                drawElement(canvas, rect, particles);
            }
            mLastDrawTime = System.currentTimeMillis();
        }
    }

    /**
     * Draw dynamic particles
     * @param canvas so far current canvas
     * @param rect   current drawing area
     * @param particles particle information set
     */
    private void drawElement(Canvas canvas, Rect rect, List<Particle> particles) {
        for (Particle particle : particles) {
            Paint paint = new Paint();
            // Color 0 marks an uncolored particle. Color.rgb always sets full alpha, so a picked
            // color is never 0 and later frames reuse it.
            if (particle.getColor() == 0) {
                particle.setColor(getRandomColor());
            }
            paint.setColor(particle.getColor());
            // Transparency fades with the particle's height inside the rect
            float fadeFactor = 0;
            // A particle below the bottom edge or above the top edge keeps a factor of 0. It then
            // fails the alpha check and is not drawn.
            boolean isOverRange = particle.getCurrentY() > Math.max(rect.top, rect.bottom);
            isOverRange = isOverRange || particle.getCurrentY() < Math.min(rect.top, rect.bottom);
            if (rect.height() != 0 && rect.width() != 0 && !isOverRange) {
                // The factor is 0 at the bottom edge and 1 at the top. For example, with top 0,
                // bottom 100 and y 25, the factor is (100 - 25) / 100 = 0.75, so alpha 255 becomes
                // 191.
                fadeFactor = (rect.bottom - particle.getCurrentY()) * 1.0f / rect.height();
            }
            int alpha = (int) (particle.getAlpha() * Math.abs(fadeFactor));
            if (alpha > 0) {
                paint.setAlpha(alpha);
                // The circle radius is the configured radius multiplied by the particle's current
                // scale.
                canvas.drawCircle(particle.getCurrentX(), particle.getCurrentY(), particle.getScale() * mRadius, paint);
            }
        }
    }

    /**
     * Picks a random color between the starting color and the end color.
     * @return int Specific color
     */
    private int getRandomColor() {
        // Each channel is interpolated separately with the same fraction. The +0.5 rounds to the
        // nearest value before the int cast truncates. For example, red 0 to 200 at fraction 0.5
        // gives (int)(0 + 100.5) = 100.
        float fraction = RandomUtil.nextFloat(1.0f);

        int startR = Color.red(mStartColor);
        int startB = Color.blue(mStartColor);
        int startG = Color.green(mStartColor);

        int deltaR = Color.red(mEndColor) - startR;
        int deltaG = Color.green(mEndColor) - startG;
        int deltaB = Color.blue(mEndColor) - startB;
        return Color.rgb(
                (int) (startR + (deltaR * fraction + 0.5f)),
                (int) (startG + (deltaG * fraction + 0.5f)),
                (int) (startB + (deltaB * fraction + 0.5f)));
    }
}
