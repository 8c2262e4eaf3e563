package com.velravo.lrls.util;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageFilter {

    /** Scales image by scale (0..1], then blurs it with blurRadius; returns the smaller, blurred bitmap. */
    public static Bitmap blurBitmap(Context context, Bitmap image, float blurRadius, float scale) {
        int width = Math.max(1, Math.round(image.getWidth() * scale));
        int height = Math.max(1, Math.round(image.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(image, width, height, false);
        return ImageUtil.toBlur(scaled, Math.round(blurRadius));
    }
}
