/*
 * Turns an image Uri into a path string and loads a Bitmap from a Uri. getPath falls back to the
 * Uri's own text when no file path is known, and getBitmapFromUri accepts either form once it is
 * parsed back into a Uri.
 */
package com.common.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.InputStream;

public class PhotoUtils {

    /**
     * Uri对应的文件路径：content Uri查MediaStore的DATA列，file或无scheme的Uri直接取路径；
     * 没有可用的DATA列（系统照片选择器、文档提供者给的Uri）时返回Uri本身，getBitmapFromUri可直接打开
     */
    public static String getPath(Context context, Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.toString();
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // Null when the column is absent or the cursor has no rows; the next line then falls
            // back to the Uri text.
            String path = column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
            return TextUtils.isEmpty(path) ? uri.toString() : path;
        } finally {
            // Closed in finally so the cursor is released on every path, the returns above
            // included.
            cursor.close();
        }
    }

    /**
     * 读取Uri的图片，无scheme时当作文件路径；失败返回null
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        if (uri.getScheme() == null) {
            // decodeFile returns null for an unreadable file instead of throwing.
            return BitmapFactory.decodeFile(uri.getPath());
        }
        // Content and file Uris go through the resolver; a failed open is caught and an
        // undecodable stream gives null, so both end in null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
