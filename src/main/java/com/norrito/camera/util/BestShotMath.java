package com.norrito.camera.util;

/** Scores the sharpness of a frame, so that the sharpest of a burst can be kept. */
public final class BestShotMath {

    private BestShotMath() {
    }

    /** The mean over the pixels of the squared luma differences to the right and lower neighbours. */
    public static double score(int[] argb, int width, int height) {
        int[] luma = new int[width * height];
        for (int i = 0; i < luma.length; i++) {
            luma[i] = luma(argb[i]);
        }
        long sum = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                if (x + 1 < width) {
                    int d = luma[i + 1] - luma[i];
                    sum += d * d;
                }
                if (y + 1 < height) {
                    int d = luma[i + width] - luma[i];
                    sum += d * d;
                }
            }
        }
        return (double) sum / (width * height);
    }

    private static int luma(int argb) {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        return (299 * r + 587 * g + 114 * b) / 1000;
    }
}
