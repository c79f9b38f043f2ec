/*
 * Previews a document by handing it to another app. onCreate shows a spinner and downloads the URL
 * into the app's download cache directory. On success, openFile builds a FileProvider content URI
 * with a MIME type guessed from the suffix and starts ACTION_VIEW. On failure it shows a toast.
 * The activity finishes in every case.
 */
package com.common.widget.preview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.common.util.DownloadUtil;
import com.common.util.Utils;
import com.elmevia.model.CacheHandler;
import com.zc.bhys.R;

import java.io.File;

/**
 * 文档预览：下载到缓存目录后交给系统中能打开该文件的应用，然后关闭
 */
public class TbsReaderActivity extends Activity {

    public static void startActivity(Context context, String fileName, String fileUrl) {
        Intent intent = new Intent(context, TbsReaderActivity.class);
        intent.putExtra("fileName", fileName);
        intent.putExtra("fileUrl", fileUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        // 只取文件名部分，文件只能存到缓存目录里
        String fileName = new File(String.valueOf(getIntent().getStringExtra("fileName"))).getName();
        DownloadUtil.get().download(getIntent().getStringExtra("fileUrl"), null,
                CacheHandler.getSuffixCacheDir(this).getPath(), fileName, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        // Both callbacks switch to the UI thread with runOnUiThread before doing
                        // UI work.
                        runOnUiThread(() -> openFile(file));
                    }

                    @Override
                    public void onDownloading(int progress) {
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        runOnUiThread(() -> {
                            Toast.makeText(TbsReaderActivity.this, R.string.common_download_failed, Toast.LENGTH_SHORT).show();
                            // Finishes after the toast so the spinner screen does not stay up.
                            finish();
                        });
                    }
                });
    }

    private void openFile(File file) {
        String name = file.getName();
        String suffix = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
        // The authority must match a FileProvider declared for this app that covers the cache
        // directory, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, "com.zc.bhys.root_file_provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, Utils.getFileMIME(suffix));
        // The read grant lets the receiving app open the content URI without any storage
        // permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.common_no_app_open_file, Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
