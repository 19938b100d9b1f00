package com.norrito.camera.util;

/** Analyses a luma plane for the pro monitor overlay: histogram, zebra and focus peaking. */
public final class ProMonitorMath {

    public static final int HISTOGRAM_BINS = 64;
    /** Luma at or above this is near white: zebra stripes mark it as clipped. */
    public static final int ZEBRA_THRESHOLD = 240;
    /** A luma gradient to the right and lower neighbours above this marks an in-focus edge. */
    public static final int PEAKING_THRESHOLD = 48;

    private ProMonitorMath() {
    }

    /** Each part is null when its flag is off. */
    public static final class Result {
        public final int[] histogram;
        public final byte[] zebraMask;
        public final byte[] peakingMask;

        Result(int[] histogram, byte[] zebraMask, byte[] peakingMask) {
            this.histogram = histogram;
            this.zebraMask = zebraMask;
            this.peakingMask = peakingMask;
        }
    }

    public static Result analyze(byte[] luma, int width, int height,
            boolean histogram, boolean zebra, boolean peaking) {
        int[] bins = histogram ? new int[HISTOGRAM_BINS] : null;
        byte[] zebraMask = zebra ? new byte[width * height] : null;
        byte[] peakingMask = peaking ? new byte[width * height] : null;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int value = luma[i] & 0xFF;
                if (bins != null) {
                    bins[value * HISTOGRAM_BINS / 256]++;
                }
                if (zebraMask != null && value >= ZEBRA_THRESHOLD) {
                    zebraMask[i] = 1;
                }
                if (peakingMask != null) {
                    int right = x + 1 < width ? Math.abs((luma[i + 1] & 0xFF) - value) : 0;
                    int below = y + 1 < height ? Math.abs((luma[i + width] & 0xFF) - value) : 0;
                    if (right + below > PEAKING_THRESHOLD) {
                        peakingMask[i] = 1;
                    }
                }
            }
        }
        return new Result(bins, zebraMask, peakingMask);
    }
}
