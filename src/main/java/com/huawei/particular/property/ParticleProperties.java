package com.huawei.particular.property;

import com.huawei.particular.Particle;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies every added property to a particle, in the order they were added
 */
public class ParticleProperties {
    private final List<IParticleProperty> mProperties = new ArrayList<IParticleProperty>();

    public void addProperty(IParticleProperty particleProperty) {
        mProperties.add(particleProperty);
    }

    public void initProperty(Particle particle) {
        for (IParticleProperty property : mProperties) {
            property.initProperty(particle);
        }
    }
}
