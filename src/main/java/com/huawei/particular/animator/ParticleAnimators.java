package com.huawei.particular.animator;

import com.huawei.particular.Particle;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs every added animator on a particle, in the order they were added
 */
public class ParticleAnimators implements IParticleAnimator {
    private final List<IParticleAnimator> mAnimators = new ArrayList<IParticleAnimator>();

    public void addParticleAnimator(IParticleAnimator particleAnimator) {
        mAnimators.add(particleAnimator);
    }

    @Override
    public void particleUpdate(Particle particle, long millisecond) {
        for (IParticleAnimator animator : mAnimators) {
            animator.particleUpdate(particle, millisecond);
        }
    }
}
