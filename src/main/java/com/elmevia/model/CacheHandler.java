/*
 * Returns the download subfolder of the app's cache directory, creating it when it is missing.
 */
package com.elmevia.model;

import android.content.Context;

import java.io.File;

public class CacheHandler {

    /**
     * 下载文件的缓存目录（cacheDir/download），不存在时创建
     */
    public static File getSuffixCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "download");
        // mkdirs returns false when the folder already exists, which is the normal case after the
        // first call; the result is not checked.
        dir.mkdirs();
        return dir;
    }
}
