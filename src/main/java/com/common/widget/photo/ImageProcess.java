/*
 * Scales a bitmap down, keeping its aspect ratio, until its longer side fits a given size.
 */
package com.common.widget.photo;

import android.graphics.Bitmap;

/**
 * 图片处理
 */
public class ImageProcess {

    /** 等比缩放，使长边不超过 size；src 为null时返回null */
    public static Bitmap fitBitmap(Bitmap src, int size) {
        if (src == null) {
            return null;
        }
        int longer = Math.max(src.getWidth(), src.getHeight());
        if (longer <= size) {
            // Images already within the limit come back as the same instance, not a copy.
            return src;
        }
        // For example, size 800 and a 1600x1200 source give scale 0.5, so the result is 800x600
        // with each side rounded.
        float scale = (float) size / longer;
        return Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * scale),
                Math.round(src.getHeight() * scale), true);
    }
}
