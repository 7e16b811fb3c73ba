package com.huawei.particular.utils;

import java.util.Random;

/**
 * Random numbers for the particle system
 */
public final class RandomUtil {
    private static final Random RANDOM = new Random();

    private RandomUtil() {
    }

    /**
     * @return an int from 0 (inclusive) to bound (exclusive); bound must be positive
     */
    public static int nextInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    /**
     * @return a float from 0 (inclusive) to bound (exclusive)
     */
    public static float nextFloat(float bound) {
        return RANDOM.nextFloat() * bound;
    }
}
