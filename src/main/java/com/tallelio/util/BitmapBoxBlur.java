/*
 * Copies the bitmap's pixels and runs the one-way box average twice, with width and height swapped
 * on the second run, then wraps the result in a new drawable; the source bitmap is not written to.
 * The first pass leaves a transposed image in out, and the second transposes it back into in,
 * which is why in is what gets copied to the new bitmap.
 */
package com.tallelio.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tallelio.AppContext;

/**
 * A blurred copy of a picture, for header backgrounds.
 */
public class BitmapBoxBlur {
    private static final int RADIUS = 10;

    public static Drawable BoxBlurFilter(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        bmp.getPixels(in, 0, width, 0, 0, width, height);
        blur(in, out, width, height);
        blur(out, in, height, width);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(in, 0, width, 0, 0, width, height);
        return new BitmapDrawable(AppContext.resources(), blurred);
    }

    /**
     * Averages each row over a window of 2 * RADIUS + 1 pixels and writes the result transposed,
     * so that two passes blur both ways.
     */
    private static void blur(int[] in, int[] out, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges: with RADIUS 10, x = 0 averages pixels 0..10
                // (n = 11), while inner pixels average 21.
                for (int i = Math.max(0, x - RADIUS); i <= Math.min(width - 1, x + RADIUS); i++) {
                    int p = in[y * width + i];
                    // The unsigned shift keeps alpha in 0..255 even when the top bit of the pixel
                    // is set.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[x * height + y] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
