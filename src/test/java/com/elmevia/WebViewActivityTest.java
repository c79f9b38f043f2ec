package com.elmevia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.base.Rows;
import com.common.widget.preview.ImageActivity;
import com.common.widget.preview.TbsReaderActivity;
import com.common.widget.qrcode.QRcodeCaptureActivity;
import com.module.pay_module.CommodityDetails;
import com.module.scholarship_module.NoticeActivity;
import com.module.scholarship_module.ScholarshipTypeActivity;
import com.module.service_module.OnlineConsultActivity;
import com.module.store_module.StorePayFinishActivity;
import com.stubs.billing.BillingStandIn;
import com.stubs.server.CampusServer;
import com.stubs.signin.SignInActivity;
import com.zc.bhys.Campus;
import com.zc.bhys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28: the web view's URL rules, its JS bridge, page payment and downloads. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        server = Campus.start();
    }

    private static WebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview));
    }

    private static Object call(Activity a, String name, Object... args) throws Exception {
        Object bridge = web(a).getJavascriptInterface("zcPhone");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) return m.invoke(bridge, args);
        }
        throw new AssertionError(name);
    }

    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** The notice list opens the notice page; the page's bridge opens files, the scanner and the native screens. */
    @Test
    public void noticePageAndItsBridge() throws Exception {
        Campus.signIn("2026001");
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        Campus.waitFor(() -> Rows.list(notices).getAdapter().getItemCount() == 2);
        Rows.click(notices, 0);
        WebViewActivity page = open(shadowOf(notices).getNextStartedActivity());
        assertEquals(server.url() + "/files/notice-1.html", web(page).getLastLoadedUrl());

        call(page, "zcActionOpenFileLink", "png", "a.png", server.url() + "/files/a.png");
        assertEquals(ImageActivity.class.getName(), next(page));
        call(page, "zcActionOpenFileLink", "pdf", "b.pdf", server.url() + "/files/b.pdf");
        assertEquals(TbsReaderActivity.class.getName(), next(page));
        assertEquals("javascript:zc_callbackReadLink(1,'类型无法识别！')", web(page).getLastLoadedUrl());

        call(page, "zcActionOpenQRScan");
        ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        QRcodeCaptureActivity qr = Robolectric.buildActivity(QRcodeCaptureActivity.class, scan.intent).setup().get();
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) qr.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText("it's");
        root.getChildAt(1).performClick();
        shadowOf(page).receiveResult(scan.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        assertEquals("javascript:zc_callbackQRCode('it\\'s')", web(page).getLastLoadedUrl());

        File png = new File(page.getCacheDir(), "p.png");
        java.nio.file.Files.write(png.toPath(), new byte[]{1, 2, 3});
        call(page, "zcActionCamera");
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(web(page).getLastLoadedUrl(), web(page).getLastLoadedUrl().startsWith("javascript:zc_callbackPicture(1,'AQID','"));

        call(page, "zcLoginService");
        assertTrue(web(page).getLastLoadedUrl().matches("javascript:zc_callbackLogin\\('.+'\\)"));
        call(page, "zcActionOpenScholarshipVC");
        assertEquals(ScholarshipTypeActivity.class.getName(), next(page));
        call(page, "zcActionOpenOnlineConsultationVC", "JXJ");
        Intent consult = shadowOf(page).getNextStartedActivity();
        assertEquals(OnlineConsultActivity.class.getName(), consult.getComponent().getClassName());
        assertEquals("JXJ", consult.getStringExtra("typeNum"));
    }

    /** needLogin: signed out the sign-in opens and nothing loads; signed in the session and the client code are appended. */
    @Test
    public void needLoginAndClientCode() {
        ScholarshipTypeActivity types = Robolectric.buildActivity(ScholarshipTypeActivity.class).setup().get();
        Rows.click(types, 1);
        Intent h5 = shadowOf(types).getNextStartedActivity();
        WebViewActivity page = open(h5);
        assertEquals(SignInActivity.class.getName(), next(page));
        assertNull(web(page).getLastLoadedUrl());

        Campus.signIn("2026001");
        String url = web(open(h5)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(h5.getStringExtra("url") + "&"));
        Uri uri = Uri.parse(url.replace("#", ""));
        assertTrue(uri.getQueryParameter("token").length() > 0);
        assertEquals("1001", uri.getQueryParameter("XPS-UserId"));
        assertEquals("2026001", uri.getQueryParameter("XPS-Xh"));
        assertEquals("bhys_android", uri.getQueryParameter("XPS-ClientCode"));
    }

    /** gotohtmlpay: missing parameters send nothing; a full request makes the order and opens the pay screen,
     * a paid order reloads the page's client URL; the payment result opens the finish page or returns OK. */
    @Test
    public void pagePaymentAndResult() {
        Campus.signIn("2026001");
        WebViewActivity page = open(new Intent().putExtra("url", server.url() + "/files/notice-1.html"));
        String pay = "accessresource://gotohtmlpay?description=%E4%B9%A6%E8%B4%B9&money=12.5&feetype=1"
                + "&thirdordernum=T77&uniqueid=u1&clienturl=" + Uri.encode(server.url() + "/files/notice-2.html");
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(null, pay));
        Campus.settle();
        assertNull(shadowOf(page).getNextStartedActivity());

        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(null, pay + "&remark=r"));
        Campus.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent payIntent = shadowOf(page).getNextStartedActivity();
        CommodityDetails details = Robolectric.buildActivity(CommodityDetails.class, payIntent).setup().get();
        assertEquals(12.5, payIntent.getDoubleExtra("money", 0), 0);
        assertTrue(((TextView) details.findViewById(R.id.tv_pay_name)).getText().toString().contains("书费"));
        BillingStandIn.setPaidForTest(true);
        ((LinearLayout) details.findViewById(R.id.ll_pay_tools)).getChildAt(0).performClick();
        Campus.settle();
        assertEquals(server.url() + "/files/notice-2.html?orderno=T77", web(page).getLastLoadedUrl());

        String orderNum = payIntent.getStringExtra("orderNum");
        server.markPaid(orderNum);
        String result = "localaccesshsej://paymentResult?dealNumber=D" + orderNum;
        WebViewActivity withPage = open(new Intent().putExtra("url", server.url()).putExtra("isNeedSuccessPage", true));
        assertTrue(web(withPage).getWebViewClient().shouldOverrideUrlLoading(null, result));
        StorePayFinishActivity finish = Robolectric.buildActivity(StorePayFinishActivity.class,
                shadowOf(withPage).getNextStartedActivity()).setup().get();
        TextView shown = finish.findViewById(R.id.tv_pay_result);
        Campus.waitFor(() -> shown.getText().length() > 0);
        String text = shown.getText().toString();
        assertTrue(text, text.contains(orderNum) && text.contains("书费") && text.contains(finish.getString(R.string.store_paid)));
        assertTrue(withPage.isFinishing());

        WebViewActivity plain = open(new Intent().putExtra("url", server.url()));
        assertTrue(web(plain).getWebViewClient().shouldOverrideUrlLoading(null, result));
        assertEquals(Activity.RESULT_OK, shadowOf(plain).getResultCode());
        assertNull(shadowOf(plain).getNextStartedActivity());
        assertTrue(plain.isFinishing());
    }

    /** The page's own HTML, the inform book and the leave-school page load the HTML they are given or fetch. */
    @Test
    public void htmlModes() {
        WebViewActivity html = open(new Intent().putExtra("result", "<p>hi</p>"));
        assertEquals("<p>hi</p>", web(html).getLastLoadDataWithBaseURL().data);
        Campus.signIn("2026001");
        WebViewActivity book = open(new Intent().putExtra("isInformBook", true));
        Campus.waitFor(() -> web(book).getLastLoadDataWithBaseURL() != null);
        assertTrue(web(book).getLastLoadDataWithBaseURL().data.contains("请携带录取通知书"));
        assertEquals("入学须知", ((TextView) book.findViewById(R.id.common_navbar_title)).getText().toString());
        WebViewActivity leave = open(new Intent().putExtra("leaveSchoolId", 1L));
        Campus.waitFor(() -> web(leave).getLastLoadDataWithBaseURL() != null);
        assertTrue(web(leave).getLastLoadDataWithBaseURL().data.contains("宿舍退宿"));
    }

    /** A download goes into the cache dir and opens in a viewer; a name that leaves the dir is refused. */
    @Test
    public void downloadStaysInCacheDir() {
        WebViewActivity page = open(new Intent().putExtra("url", server.url() + "/files/notice-1.html"));
        String url = server.url() + "/files/notice-2.html?filename=";
        web(page).getDownloadListener().onDownloadStart(url + "..%2F..%2Fnotice.html", "", "", "text/html", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载失败，文件名无效", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        web(page).getDownloadListener().onDownloadStart(url + "notice.html", "", "", "text/html", 0);
        Campus.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/html", view.getType());
        File file = new File(page.getCacheDir(), "download/notice.html");
        assertTrue(file.length() > 0);
    }

    /** isAboutMe shows the share icon, which opens the system share sheet; back goes back in the page history. */
    @Test
    public void shareAndBack() {
        WebViewActivity page = open(new Intent().putExtra("url", server.url()).putExtra("isAboutMe", true));
        page.findViewById(R.id.ico_share).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://download.example:8663/download/index.html"));

        web(page).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, web(page).getGoBackInvocations());
        assertTrue(!page.isFinishing());
    }
}
