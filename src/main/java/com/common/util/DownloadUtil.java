/*
 * Downloads a URL to a file on a new thread per call and reports progress, success or failure to
 * the listener. Any error, a non-200 status included, deletes the file and ends in
 * onDownloadFailed; otherwise onDownloadSuccess gets the file after the streams are closed and the
 * connection released.
 */
package com.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载，回调在后台线程
 */
public class DownloadUtil {

    private static final DownloadUtil instance = new DownloadUtil();

    public static DownloadUtil get() {
        return instance;
    }

    /**
     * 下载url到 saveDir/fileName，cookie可为null
     */
    public void download(final String url, final String cookie, final String saveDir, final String fileName,
            final OnDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(saveDir, fileName);
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    if (cookie != null) {
                        conn.setRequestProperty("Cookie", cookie);
                    }
                    // Non-200 codes are turned into an exception so the same catch handles them.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    // This is -1 when the server sends no length; progress is then never reported,
                    // only the final result.
                    long total = conn.getContentLength();
                    file.getParentFile().mkdirs();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        long sum = 0;
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            sum += n;
                            if (total > 0) {
                                // Multiplying in long avoids int overflow on large files, e.g.
                                // 4096 of 8192 bytes gives 50. Called once per chunk, so the same
                                // value can repeat.
                                listener.onDownloading((int) (sum * 100 / total));
                            }
                        }
                    }
                } catch (Exception e) {
                    // 删除不完整的文件，避免下次被当作已下载
                    file.delete();
                    listener.onDownloadFailed(e);
                    // finally still runs after this return, so the connection is closed after the
                    // failure callback.
                    return;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Outside the try, so an exception thrown by the listener here is not caught.
                listener.onDownloadSuccess(file);
            }
        }).start();
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
