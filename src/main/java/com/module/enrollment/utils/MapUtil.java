/*
 * Module-local entry point that forwards the app-availability check to the common utility.
 */
package com.module.enrollment.utils;

import android.content.Context;

public class MapUtil {

    /**
     * 同 com.common.util.MapUtil.isAvilible
     */
    public static boolean isAvilible(Context context, String packageName) {
        return com.common.util.MapUtil.isAvilible(context, packageName);
    }
}
