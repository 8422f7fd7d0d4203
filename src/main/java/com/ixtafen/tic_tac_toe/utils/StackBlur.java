package com.ixtafen.tic_tac_toe.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a separable box blur: each pixel becomes the mean of the 2 * radius + 1
 * pixels around it, first along rows and then along columns, for alpha, red, green and blue
 * alike. Pixels past the edges repeat the edge pixel.
 */
public class StackBlur {

    /**
     * Returns the blurred bitmap: sentBitmap itself when canReuseInBitmap is set and it is
     * mutable, otherwise a blurred ARGB_8888 copy. A radius below 1 blurs nothing, with the same
     * choice of bitmap.
     */
    public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] rowBlurred = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        boxPass(pixels, rowBlurred, w, h, radius, 1, w);
        boxPass(rowBlurred, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs lines of length pixels from src into dst with a running sum. Line i starts at
     * i * lineStep and its pixels are step apart, so rows use (1, w) and columns (w, 1).
     */
    private static void boxPass(int[] src, int[] dst, int length, int lines, int radius, int step, int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = src[base + clamp(i, length) * step];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int x = 0; x < length; x++) {
                // Adding radius rounds the mean to the nearest value.
                dst[base + x * step] = (a + radius) / window << 24 | (r + radius) / window << 16
                        | (g + radius) / window << 8 | (b + radius) / window;
                int out = src[base + clamp(x - radius, length) * step];
                int in = src[base + clamp(x + radius + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : i >= length ? length - 1 : i;
    }
}
