/*
 * Picture helpers: a shared list of picked file paths waiting to be sent, plus bitmap decoding and
 * scaling.
 */
package com.common.ntesfeedback.sendpicture;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

public class Bimp {
    private static final int MAX_SIDE = 800;
    public static List<String> previewList = new ArrayList<String>();

    /** Decodes the file sampled down to at most about 800 px a side. */
    public static Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Example: for a 3000x2000 image, sample goes 1, 2, 4. At 4, 3000/4 is 750 and 2000/4 is
        // 500, so the image decodes at 750x500.
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Scales to the screen width and keeps the aspect ratio: a 750x500 bitmap on a 1080 px
        // wide screen becomes 1080x720.
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
