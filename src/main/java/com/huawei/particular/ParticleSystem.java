/*
 * Pools a fixed number of Particle objects and moves them between an idle pool and an active list.
 * emit fixes the emitter bounds and the rate. Each onUpdate, given elapsed animation time,
 * activates pooled particles until the count since emit reaches rate times time, then advances
 * every active particle and returns expired ones to the pool. Properties and animators added
 * through the fluent setters are shared by all particles: properties apply at activation,
 * animators on each update. A lock guards the active list and the activation count, and cancel
 * returns all active particles to the pool.
 */
package com.huawei.particular;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.view.animation.Interpolator;

import com.huawei.particular.animator.IParticleAnimator;
import com.huawei.particular.animator.OpacityAnimator;
import com.huawei.particular.animator.ParticleAnimators;
import com.huawei.particular.property.IParticleProperty;
import com.huawei.particular.property.ParticleProperties;
import com.huawei.particular.property.ParticleScale;
import com.huawei.particular.utils.RandomUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Particle system
 */
public class ParticleSystem {

    /**
     * The lock is static, so all ParticleSystem instances share it and can block one another.
     */
    private static final Object LOCK = new Object();

    private final ArrayList<Particle> mParticles = new ArrayList<Particle>();
    private final ArrayList<Particle> mActiveParticles = new ArrayList<Particle>();
    private int mMaxParticle;
    private long mLiveTime;
    private PathMeasure mPathMeasure;
    private Path mEmitterPath;
    // number of particles to activate per millisecond
    private float mParticlePerMillisecond;
    // an int array size == 2, it represents the View coordinate in its root view
    private int[] mParentViewLocations;
    private int mActivatedParticleNumber;
    // whether it is generating Particle
    private boolean mIsEmitting;
    private int mMinEmitterX;
    private int mMaxEmitterX;
    private int mMinEmitterY;
    private int mMaxEmitterY;
    private boolean mIsPathEmitter = false;

    private ParticleAnimators mParticleAnimators = new ParticleAnimators();
    private ParticleProperties mParticleProperties = new ParticleProperties();

    /**
     * constructor
     *
     * @param maxParticle The maximum number of particles generated.
     * @param liveTime Single particle liveTime
     */
    public ParticleSystem(int maxParticle, long liveTime) {
        init(maxParticle, liveTime);
        // Particles are built without a bitmap, so their half-size offsets are 0 and start
        // positions are not shifted.
        initParticles(null);
    }

    public ParticleSystem setScaleRange(float from, float to) {
        addParticleProperty(new ParticleScale(from, to));
        return this;
    }

    /**
     * Add Particle property
     *
     * @param particleProperty
     */
    private void addParticleProperty(IParticleProperty particleProperty) {
        if (mParticleProperties == null) {
            mParticleProperties = new ParticleProperties();
        }
        mParticleProperties.addProperty(particleProperty);
    }

    public ParticleSystem setOpacityOverLife(
            int fromAlpha, int toAlpha, long startMillisecond, long endMillisecond,
            Interpolator interpolator) {
        addParticleAnimator(
                new OpacityAnimator(
                        fromAlpha, toAlpha, startMillisecond, endMillisecond, interpolator));
        return this;
    }

    /**
     * Add actuator
     *
     * @param particleAnimator
     */
    private void addParticleAnimator(IParticleAnimator particleAnimator) {
        if (mParticleAnimators == null) {
            mParticleAnimators = new ParticleAnimators();
        }
        mParticleAnimators.addParticleAnimator(particleAnimator);
    }

    private void init(int maxParticle, long liveTime) {
        // The offsets start as {0, 0}, so the emitter bounds equal the rect unless these values
        // change.
        mParentViewLocations = new int[2];
        mMaxParticle = maxParticle;
        mLiveTime = liveTime;
    }

    private void initParticles(Bitmap bitmap) {
        for (int i = 0; i < mMaxParticle; i++) {
            mParticles.add(new Particle(bitmap));
        }
    }

    /**
     * @param rect A set of information describing the whole effect of the particle
     * @param particlesPerSecond The number of particles activated per second
     *
     */
    public void emit(Rect rect, int particlesPerSecond) {
        configureEmitter(rect);
        startEmitting(particlesPerSecond);
    }

    private void startEmitting(int particlesPerSecond) {
        synchronized (LOCK) {
            mActivatedParticleNumber = 0;
        }
        // For example, 60 particles per second gives 0.06 per millisecond, so 30 particles are due
        // once the clock reaches 500 ms.
        mParticlePerMillisecond = particlesPerSecond / 1000f;
        mIsEmitting = true;
    }

    private void configureEmitter(Rect rect) {
        mMinEmitterX = rect.left - mParentViewLocations[0];
        // With left 10, width 100 and offset 0, the x bounds are 10 and 110. Each start x then
        // comes from getFromRange over those bounds.
        mMaxEmitterX = mMinEmitterX + rect.width();
        mMinEmitterY = rect.top - mParentViewLocations[1];
        mMaxEmitterY = mMinEmitterY + rect.height();
    }

    /**
     * Activating new Particle, supplying active particles
     *
     * @param currentMillisecond
     */
    private void activateParticle(long currentMillisecond) {
        // Takes the particle from the front of the pool. The pool must be non-empty here, which
        // the onUpdate loop checks before calling.
        Particle particle = mParticles.remove(0);

        // Shared properties, such as the scale range, are applied before the particle's position
        // and timing are set.
        mParticleProperties.initProperty(particle);
        // when path emitting is enabled, the particle starts at a random point on the path
        if (mIsPathEmitter && mPathMeasure != null) {
            // A distance is picked anywhere along the path's full length and converted to an x,y
            // point on the path.
            float[] position = getFromRanges(0, mPathMeasure.getLength());
            int startX = (int) position[0];
            int startY = (int) position[1];
            particle.initProperty(
                    mLiveTime, startX, startY, currentMillisecond, mParticleAnimators);
        } else {
            int startX = getFromRange(mMinEmitterX, mMaxEmitterX);
            int startY = getFromRange(mMinEmitterY, mMaxEmitterY);
            particle.initProperty(mLiveTime, startX, startY, currentMillisecond, mParticleAnimators);
        }

        // onUpdate already holds this lock when it calls here. Java monitors are reentrant, so
        // taking it again does not block.
        synchronized (LOCK) {
            mActiveParticles.add(particle);
            mActivatedParticleNumber++;
        }
    }


    private int getFromRange(int min, int max) {
        // Equal bounds, as from an empty rect, return min without using the random source.
        // Reversed bounds are handled by offsetting from the smaller value, so min 5 and max 2
        // give nextInt(3) + 2.
        if (min == max) {
            return min;
        }
        int result = 0;
        if (min < max) {
            result = RandomUtil.nextInt(max - min) + min;
        } else {
            result = RandomUtil.nextInt(min - max) + max;
        }
        return result;
    }

    private float[] getFromRanges(float min, float max) {
        float distance = min;
        // Reversed bounds are swapped here in the same way as in getFromRange.
        if (Float.compare(min, max) <= 0) {
            distance += RandomUtil.nextFloat(max - min);
        } else {
            distance = max + RandomUtil.nextFloat(min - max);
        }
        if (mPathMeasure == null) {
            // The measure is created lazily from mEmitterPath the first time a path position is
            // needed.
            mPathMeasure = new PathMeasure(mEmitterPath, true);
        }
        float[] position = new float[2];
        mPathMeasure.getPosTan(distance, position, null);
        // The path point is shifted by the parent offsets so it lands in the same coordinates as
        // the rect emitter.
        position[0] = position[0] - mParentViewLocations[0];
        position[1] = position[1] - mParentViewLocations[1];
        return position;
    }

    /**
     * Update currently active particles
     *
     * @param currentMillisecond
     */
    public void onUpdate(long currentMillisecond) {
        boolean isEmitting = mIsEmitting;
        // This is the total number of particles that should have been activated since emit.
        // Example: 0.06 per ms times 1000 ms gives 60.
        float particlesDue = mParticlePerMillisecond * currentMillisecond;
        // Place the inactive particles
        List<Particle> expiredParticles = new ArrayList<Particle>();
        synchronized (LOCK) {
            // The activation count is never decremented when a particle expires, so emission
            // follows the rate over time. The loop also stops when the pool is empty, which caps
            // active particles at mMaxParticle even when more are due.
            while (isEmitting
                    && !mParticles.isEmpty()
                    && mActivatedParticleNumber < particlesDue) {
                activateParticle(currentMillisecond);
            }
            Iterator<Particle> iterator = mActiveParticles.iterator();
            while (iterator.hasNext()) {
                Particle particle = iterator.next();
                // update returns false once more than mLiveTime milliseconds have passed since the
                // particle was activated.
                if (!particle.update(currentMillisecond)) {
                    iterator.remove();
                    expiredParticles.add(particle);
                }
            }
        }
        // Expired particles are appended to the back of the pool, while activation takes from the
        // front, so pooled particles are reused in turn.
        mParticles.addAll(expiredParticles);
    }

    public List<Particle> getActiveParticles() {
        synchronized (LOCK) {
            // The returned view is backed by the live list, so later onUpdate or cancel calls
            // change what it shows.
            return Collections.unmodifiableList(mActiveParticles);
        }
    }

    /** Add the active particles back to the particle pool. */
    private void cleanUpAnimation() {
        ArrayList<Particle> snapshot;
        synchronized (LOCK) {
            // The snapshot is taken and the active list emptied under the lock, and the pool
            // append happens outside it.
            snapshot = new ArrayList<Particle>(mActiveParticles);
            mActiveParticles.clear();
        }
        mParticles.addAll(snapshot);
    }

    /**
     * Return the active particles to the particle pool.
     */
    public void cancel() {
        // Neither mIsEmitting nor the activation count is reset here. Only a later emit call
        // restarts the rate count.
        cleanUpAnimation();
    }
}
