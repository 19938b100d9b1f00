package com.norrito.camera.util;

/** Keeps a long exposure inside the range that the sensor supports. */
public final class LongExposureMath {

    private LongExposureMath() {
    }

    public static long clampExposure(long exposureNs, long minNs, long maxNs) {
        return Math.max(minNs, Math.min(maxNs, exposureNs));
    }
}
