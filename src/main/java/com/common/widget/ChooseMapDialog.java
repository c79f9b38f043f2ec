/*
 * A dialog offering Baidu and Amap navigation to a place named in string resources. The caller
 * says which apps are installed, and only those buttons are shown. Each visible button dismisses
 * the dialog and sends an ACTION_VIEW intent, with a custom-scheme URI, to that one app.
 */
package com.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zc.bhys.R;

/**
 * 选择地图App导航到学校：只显示已安装的百度/高德地图
 */
public class ChooseMapDialog extends Dialog {

    public ChooseMapDialog(Context context, int themeResId, boolean hasBaiduMap, boolean hasAmap) {
        super(context, themeResId);
        setContentView(R.layout.common_choose_map_dialog);
        // The place name and package name go into query strings, so both are URI-encoded first.
        String place = Uri.encode(context.getString(R.string.common_map_place));
        String src = Uri.encode(context.getPackageName());
        setupButton(context, R.id.common_map_baidu, hasBaiduMap,
                "baidumap://map/geocoder?src=" + src + "&address=" + place, "com.baidu.BaiduMap");
        setupButton(context, R.id.common_map_amap, hasAmap,
                "androidamap://viewPOIDetail?sourceApplication=" + src + "&poiid="
                        + context.getString(R.string.common_map_amap_poi), "com.autonavi.minimap");
        findViewById(R.id.common_map_cancel).setOnClickListener(v -> dismiss());
    }

    private void setupButton(final Context context, int id, boolean installed, final String uri, final String pkg) {
        View button = findViewById(id);
        // The caller decides whether the app is installed; this dialog only trusts the flag and
        // never checks itself.
        button.setVisibility(installed ? View.VISIBLE : View.GONE);
        button.setOnClickListener(v -> {
            // The dialog is dismissed before the launch, so it is gone when the user returns.
            dismiss();
            // setPackage limits the intent to that one app; if the app cannot handle the URI,
            // ActivityNotFoundException propagates from the click.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(pkg));
        });
    }
}
