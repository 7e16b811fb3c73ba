package com.huawei.particular.property;

import com.huawei.particular.Particle;

/**
 * Sets a property of a particle when it is activated
 */
public interface IParticleProperty {
    void initProperty(Particle particle);
}
