/*
 * Reads an image file whole and returns it as one Base64 line; try-with-resources closes the file
 * even when reading throws, and a missing file raises FileNotFoundException.
 */
package com.common.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64 {

    /**
     * 读取图片文件并转为Base64（不换行）
     */
    public static String encodeBase64Photo(String imagePath) throws IOException {
        try (InputStream in = new FileInputStream(imagePath)) {
            return android.util.Base64.encodeToString(Utils.readStream(in), android.util.Base64.NO_WRAP);
        }
    }
}
