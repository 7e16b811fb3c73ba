/*
 * Picks a random scale for each particle when it is activated and sets it as both the initial and
 * the current scale.
 */
package com.huawei.particular.property;

import com.huawei.particular.Particle;
import com.huawei.particular.utils.RandomUtil;

/**
 * Gives a particle a random scale between two values
 */
public class ParticleScale implements IParticleProperty {
    private final float mFrom;
    private final float mTo;

    public ParticleScale(float from, float to) {
        mFrom = from;
        mTo = to;
    }

    @Override
    public void initProperty(Particle particle) {
        // From 0.5 and to 2 give 0.5 plus a value in [0, 1.5), so the scale lies in [0.5, 2).
        float scale = mFrom + RandomUtil.nextFloat(mTo - mFrom);
        particle.setInitialScale(scale);
        particle.setScale(scale);
    }
}
