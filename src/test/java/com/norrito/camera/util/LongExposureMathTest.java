/*
 * Checks both ends of the clamp: 10 ns below a 1000 ns minimum, and 30 s above a 4 s maximum.
 */
package com.norrito.camera.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LongExposureMathTest {

    @Test
    public void exposureOutsideSensorRangeIsClampedToItsEnds() {
        assertEquals(1_000L, LongExposureMath.clampExposure(10L, 1_000L, 4_000_000_000L));
        assertEquals(4_000_000_000L,
                LongExposureMath.clampExposure(30_000_000_000L, 1_000L, 4_000_000_000L));
    }
}
