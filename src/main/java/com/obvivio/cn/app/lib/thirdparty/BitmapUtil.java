/*
 * Decodes image files and applies a fixed box blur. The public blur copies the source pixels into
 * an int array and runs the private row blur twice, the second time with width and height swapped,
 * so both directions are blurred before the result goes into a new ARGB bitmap; the source bitmap
 * is not modified.
 */
package com.obvivio.cn.app.lib.thirdparty;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
    public static Bitmap getImage(String pathName) {
        return BitmapFactory.decodeFile(pathName);
    }

    public static Size getImageSize(String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        // Only the bounds are decoded, so no pixel memory is allocated and the size comes from the
        // options' out fields.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        return new Size(options.outWidth, options.outHeight);
    }

    public static Bitmap blur(Bitmap sentBitmap) {
        int radius = 8;
        int repeat = 1;
        int w = sentBitmap.getWidth();
        int h = sentBitmap.getHeight();

        int[] pix = new int[w * h];
        int[] newPix = new int[w * h];
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        sentBitmap.getPixels(pix, 0, w, 0, 0, w, h);

        for (int i = 0; i < repeat; i++) {
            blur(pix, newPix, w, h, radius);
            blur(newPix, pix, h, w, radius);
        }

        bitmap.setPixels(pix, 0, w, 0, 0, w, h);

        return bitmap;
    }

    // Box blur along rows; the output is written transposed, so a second call
    // with swapped dimensions blurs the columns and restores the orientation.
    private static void blur(int[] in, int[] out, int width, int height, int radius) {
        int widthMinus1 = width - 1;
        int pixel = 0;
        int asum;
        int rsum;
        int gsum;
        int bsum;
        int i;
        int p1;
        int p2;

        int divide = radius * 2 + 1;

        // Lookup table turning a window sum into its average: with divide 17, seventeen pixels of
        // 200 sum to 3400 and dv[3400] is 200; the size 256 * divide covers the largest sum, 255 *
        // divide.
        int[] dv = new int[256 * divide];
        for (i = 0; i < 256 * divide; i++) {
            dv[i] = (i / divide);
        }

        int inIndex = 0;

        for (int y = 0; y < height; y++) {
            asum = rsum = gsum = bsum = 0;

            // Seeds the window for x = 0; clamping repeats the edge pixel, so pixel 0 is counted
            // radius + 1 times.
            for (i = -radius; i <= radius; i++) {
                pixel = in[inIndex + clamp(i, 0, widthMinus1)];
                asum += (pixel >> 24) & 0xff;
                rsum += (pixel >> 16) & 0xff;
                gsum += (pixel >> 8) & 0xff;
                bsum += pixel & 0xff;
            }

            int outIndex = y;
            for (int x = 0; x < width; x++) {
                out[outIndex] = dv[asum] << 24 | dv[rsum] << 16 | dv[gsum] << 8 | dv[bsum];

                // After writing x, the sums gain the pixel entering at x + radius + 1 and lose the
                // one leaving at x - radius, both clamped to the row, giving the window for x + 1.
                p1 = x + radius + 1;
                if (p1 > widthMinus1) {
                    p1 = widthMinus1;
                }

                p2 = x - radius;
                if (p2 < 0) {
                    p2 = 0;
                }

                p1 = in[p1 + inIndex];
                p2 = in[inIndex + p2];

                // Alpha is shifted before masking because the top byte makes the int negative; the
                // other channels subtract masked values first, which stays exact since both are
                // multiples of the same shift.
                asum += ((p1 >> 24) & 0xff) - ((p2 >> 24) & 0xff);
                rsum += ((p1 & 0xff0000) - (p2 & 0xff0000)) >> 16;
                gsum += ((p1 & 0xff00) - (p2 & 0xff00)) >> 8;
                bsum += (p1 & 0xff) - (p2 & 0xff);
                outIndex += height;
            }
            inIndex += width;
        }
    }

    private static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        } else {
            if (value > max) {
                return max;
            }
            return value;
        }
    }

    public static class Size {
        public int width, height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
