/*
 * Loads an image into an ImageView. http and https URLs are downloaded on a new thread and applied
 * on the main thread, while other strings are decoded as local file paths on the calling thread. A
 * placeholder color is set first and stays when loading fails or the URL is empty. The view's tag
 * records the latest URL, so a late download for an older request is dropped.
 */
package com.common.widget.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载：网络图片后台下载，本地路径直接解码；没有图片时显示占位色
 */
public class ImageLoad {

    public enum Type {
        Normal, Picture
    }

    /**
     * One shared main-thread handler delivers every download result.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void displayImage(Context context, final String url, final ImageView imageView, Type type) {
        // 占位色：普通图片浅灰，头像等图片浅蓝
        imageView.setImageDrawable(new ColorDrawable(type == Type.Picture ? 0xFFB3D4FC : 0xFFE0E0E0));
        // 记下要显示的地址，复用的 ImageView 不会被旧的下载结果覆盖
        imageView.setTag(url);
        // A null or empty URL leaves only the placeholder.
        if (url == null || url.isEmpty()) {
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // Each call starts its own thread with no caching, so showing the same URL twice
            // downloads it twice.
            new Thread(() -> {
                final Bitmap bitmap = download(url);
                sMainHandler.post(() -> {
                    // The result is skipped if the view was given a different URL while
                    // downloading.
                    if (bitmap != null && url.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }).start();
        } else {
            // Local files are decoded synchronously at full size; an unreadable path leaves the
            // placeholder.
            Bitmap bitmap = BitmapFactory.decodeFile(url);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    public static void dispalyImagePath(Context context, String path, ImageView imageView) {
        displayImage(context, path, imageView, Type.Normal);
    }

    public static void dispalyImageResources(Context context, Integer resId, ImageView imageView) {
        imageView.setImageResource(resId);
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The connect and read timeouts are 15 seconds each, so a failed download can take up
            // to about 30 seconds.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try (InputStream in = conn.getInputStream()) {
                // decodeStream returns null for data that is not an image; the finally block
                // disconnects in every case.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // Any failure gives null, which the caller treats as leaving the placeholder.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
