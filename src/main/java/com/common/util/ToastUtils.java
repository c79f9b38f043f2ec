/*
 * Shows a short toast from any thread without a caller Context; init must run once first, because
 * the posted runnable reads the stored context only when it runs.
 */
package com.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 不需要Context的Toast，应用启动时先调用init
 */
public class ToastUtils {

    private static Context sContext;

    public static void init(Context context) {
        // The application context is stored instead of the one passed, so this static field never
        // holds an Activity.
        sContext = context.getApplicationContext();
    }

    /**
     * 在主线程显示短Toast，可从任意线程调用
     */
    public static void showShort(final String msg) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show());
    }
}
