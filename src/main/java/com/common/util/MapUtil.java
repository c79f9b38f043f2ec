/*
 * Reports whether an app with the given package name is installed: getPackageInfo throws
 * NameNotFoundException for an absent package, which is returned as false.
 */
package com.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class MapUtil {

    /**
     * 是否安装了该包名的应用（如地图客户端）
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
