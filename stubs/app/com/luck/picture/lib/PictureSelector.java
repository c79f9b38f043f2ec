// Stand-in for the image picker library (com.luck.picture.lib.PictureSelector), which Maven Central does not
// serve with the members the app calls; the picker itself is a device. It opens the system picker and copies
// the chosen image into the cache dir. Own code, written from the callers.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    /** 调用方取结果时没有 Context，这里保存应用 Context */
    private static Context appContext;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    /** 打开系统相册选图，结果在 onActivityResult 的 requestCode 188 中返回（只取一张，调用方都传 1） */
    public void openForPhotoInActivity(int maxCount) {
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 188);
    }

    /** 把选中的图片复制到缓存目录，返回一条记录；没有选中或读取失败时返回空列表 */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null || data.getData() == null || appContext == null) {
            return result;
        }
        ContentResolver resolver = appContext.getContentResolver();
        String type = resolver.getType(data.getData());
        if (type == null) {
            type = "image/jpeg";
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File file = new File(appContext.getCacheDir(), "picked_" + System.currentTimeMillis() + "." + (ext != null ? ext : "jpg"));
        try (InputStream in = resolver.openInputStream(data.getData()); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            result.add(new LocalMedia(file.getPath(), type));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
