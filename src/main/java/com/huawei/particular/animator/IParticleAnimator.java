package com.huawei.particular.animator;

import com.huawei.particular.Particle;

/**
 * Changes a particle while it is active
 */
public interface IParticleAnimator {
    /**
     * @param particle the active particle
     * @param millisecond time since the particle was activated
     */
    void particleUpdate(Particle particle, long millisecond);
}
