/*
 * Loads WebViewActivity with a minimal HTML extra and takes the object registered on its WebView
 * as the zcPhone JavaScript interface. It calls that object's consultation method by reflection
 * with the typeNum RXBL, as page script would. The intent that starts becomes
 * OnlineConsultActivity, which must list two entries from the server.
 */
package com.module.service_module;

import android.content.Intent;
import android.webkit.WebView;

import com.elmevia.WebViewActivity;
import com.zc.bhys.Campus;
import com.zc.bhys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.common.base.Rows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The page's consultation call opens the consultation entries of its typeNum. */
@RunWith(RobolectricTestRunner.class)
public class OnlineConsultActivityTest {

    @Test
    public void entriesOfTypeNum() throws Exception {
        Campus.start();
        WebViewActivity page = open(WebViewActivity.class, new Intent().putExtra("result", "<p/>"));
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("zcPhone");
        // The bridge's class is not named here, so its method is looked up by name and signature.
        bridge.getClass().getMethod("zcActionOpenOnlineConsultationVC", String.class).invoke(bridge, "RXBL");
        OnlineConsultActivity consult = open(OnlineConsultActivity.class, next(page));
        // The entries arrive asynchronously; the wait fails after ten seconds if the count never
        // reaches two.
        Campus.waitFor(() -> list(consult).getAdapter().getItemCount() == 2);
        assertEquals("8月30日起可提前到校，宿舍开放入住。", text(row(consult, 1), R.id.tv_consult_answer));
    }
}
