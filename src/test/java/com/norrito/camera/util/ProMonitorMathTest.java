/*
 * Runs analyze on small luma arrays to check histogram binning, null parts when their flags are
 * off, and peaking along a vertical edge.
 */
package com.norrito.camera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ProMonitorMathTest {

    @Test
    public void histogramCountsEachPixelInItsBin() {
        // Each bin is value*64/256, that is value/4: 0 and 3 go to bin 0, 4 and 7 to bin 1, 8 to
        // bin 2, 128 to bin 32, and 252 and 255 to bin 63.
        byte[] luma = {0, 3, 4, 7, 8, (byte) 128, (byte) 252, (byte) 255};
        int[] bins = ProMonitorMath.analyze(luma, 4, 2, true, false, false).histogram;
        assertEquals(2, bins[0]);
        assertEquals(2, bins[1]);
        assertEquals(1, bins[2]);
        assertEquals(1, bins[32]);
        assertEquals(2, bins[63]);
    }

    @Test
    public void partsWhoseFlagsAreOffAreNull() {
        ProMonitorMath.Result result = ProMonitorMath.analyze(new byte[4], 2, 2, false, false, false);
        assertNull(result.histogram);
        assertNull(result.zebraMask);
        assertNull(result.peakingMask);
    }

    @Test
    public void peakingMarksEdgeAndNoFlatArea() {
        byte[] luma = new byte[8 * 4];
        for (int i = 0; i < luma.length; i++) {
            // Columns 0-3 hold 20 and columns 4-7 hold 200. Column 3 differs from its right
            // neighbour by 180, above 48. Columns 1 and 6 have equal neighbours, so they stay
            // unmarked.
            luma[i] = (byte) (i % 8 < 4 ? 20 : 200);
        }
        byte[] mask = ProMonitorMath.analyze(luma, 8, 4, false, false, true).peakingMask;
        for (int row = 0; row < 4; row++) {
            assertNotEquals(0, mask[row * 8 + 3]);
            assertEquals(0, mask[row * 8 + 1]);
            assertEquals(0, mask[row * 8 + 6]);
        }
    }
}
