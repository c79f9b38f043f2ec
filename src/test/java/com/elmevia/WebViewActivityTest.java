/*
 * Drives WebViewActivity through Robolectric against a local campus server that starts before each
 * test. Helpers open the page from an intent, read the shadow web view's last loaded URL, pass
 * URLs to its WebViewClient, and call the JavaScript bridge registered as zcPhone by method name.
 * The tests cover the notice page and its bridge calls, login and client-code query parameters,
 * page payment and its result link, the inform book and sharing, and where downloads are written.
 */
package com.elmevia;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.common.widget.preview.ImageActivity;
import com.common.widget.preview.TbsReaderActivity;
import com.module.enrollment.activity.AccountHandleActivity;
import com.module.pay_module.CommodityDetails;
import com.module.scholarship_module.NoticeActivity;
import com.module.scholarship_module.ScholarshipTypeActivity;
import com.module.store_module.StorePayFinishActivity;
import com.stubs.billing.BillingStandIn;
import com.stubs.server.CampusServer;
import com.stubs.signin.SignInActivity;
import com.zc.bhys.Campus;
import com.zc.bhys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.common.base.Rows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web view's URL rules, its JS bridge, page payment and downloads. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Replaced in htmlModesAndShare when the server restarts with edited data, so later uses of
     * url() point at the new server.
     */
    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        server = Campus.start();
    }

    private static WebViewActivity page(Intent intent) {
        return open(WebViewActivity.class, intent);
    }

    private WebViewActivity page(String extra, boolean on) {
        // Opens a page at the server's root url with one boolean extra set.
        return page(new Intent().putExtra("url", server.url()).putExtra(extra, on));
    }

    private static ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview));
    }

    private static String last(Activity a) {
        return web(a).getLastLoadedUrl();
    }

    private static boolean go(Activity a, String url) {
        // Passes a null WebView, so the client's decision must depend on the url alone; true means
        // the activity handled the link itself.
        return web(a).getWebViewClient().shouldOverrideUrlLoading(null, url);
    }

    private static void call(Activity a, String name, Object... args) throws Exception {
        Object bridge = web(a).getJavascriptInterface("zcPhone");
        // Invokes every public method with that name. An overload that takes a different number of
        // arguments would make invoke throw.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) m.invoke(bridge, args);
        }
    }

    private static String screen(Activity a) {
        // Consumes the next started intent and returns the class name of its target.
        return next(a).getComponent().getClassName();
    }

    /** The notice list opens its page; the page's links and bridge calls. */
    @Test
    public void noticePageAndItsBridge() throws Exception {
        Campus.signIn("2026001");
        NoticeActivity notices = open(NoticeActivity.class, null);
        // Waits for two notice rows because the list loads asynchronously from the server.
        Campus.waitFor(() -> list(notices).getAdapter().getItemCount() == 2);
        assertEquals("2026-09-20", text(row(notices, 0), R.id.tv_publish_time));
        click(notices, 0);
        WebViewActivity page = page(next(notices));
        assertEquals(server.url() + "/files/notice-1.html", last(page));
        call(page, "zcLoginService");
        // The login bridge call answers by loading a javascript: URL that passes a non-empty
        // argument to zc_callbackLogin.
        assertTrue(last(page).matches("javascript:zc_callbackLogin\\('.+'\\)"));
        ((WebView) page.findViewById(R.id.webview)).loadUrl("https://other.example/");
        // Once the page is on another host, the same call loads nothing, so the last URL stays the
        // foreign page.
        call(page, "zcLoginService");
        assertEquals("https://other.example/", last(page));

        // A png link opens ImageActivity, whose content must end up holding a BitmapDrawable
        // fetched from the server.
        call(page, "zcActionOpenFileLink", "png", "a.png", server.url() + "/files/barcode-123.png");
        ViewGroup image = open(ImageActivity.class, next(page)).findViewById(R.id.common_navbar_content);
        Campus.waitFor(() -> ((ImageView) image.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        call(page, "zcActionOpenFileLink", "pdf", "b.pdf", server.url() + "/files/notice-2.html");
        // A pdf link whose file is not recognised is reported back to the page through
        // zc_callbackReadLink with code 1, yet the reader still starts and later hands off an
        // intent typed application/pdf.
        assertEquals("javascript:zc_callbackReadLink(1,'类型无法识别！')", last(page));
        TbsReaderActivity reader = open(TbsReaderActivity.class, next(page));
        Campus.waitFor(() -> shadowOf(reader).peekNextStartedActivity() != null);
        assertEquals("application/pdf", next(reader).getType());

        // The scheme is written accessResource here and accessresource in the payment test, so
        // both spellings must be handled. A gotopage link of type DGCS_001 opens
        // AccountHandleActivity with the id query value as an extra.
        assertTrue(go(page, "accessResource://gotopage?type=DGCS_001&id=1006"));
        Intent step = next(page);
        assertEquals(AccountHandleActivity.class.getName(), step.getComponent().getClassName());
        assertEquals("1006", step.getStringExtra("id"));

        call(page, "zcActionOpenQRScan");
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "it's"));
        // The scan result is escaped before it is put into the javascript: URL: the apostrophe in
        // it's arrives as \' inside the quoted argument.
        assertEquals("javascript:zc_callbackQRCode('it\\'s')", last(page));

        File png = new File(page.getCacheDir(), "p.png");
        Files.write(png.toPath(), new byte[]{1, 2, 3});
        call(page, "zcActionCamera");
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The picked file is read and sent back; the callback must start with success flag 1
        // followed by the encoded content of the three bytes written above.
        assertTrue(last(page).startsWith("javascript:zc_callbackPicture(1,'AQID','"));

        // With coarse location granted, the GPS bridge call must start a service that the package
        // manager can resolve.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        call(page, "zcActionOpenGPSService");
        Campus.waitFor(() -> shadowOf(page.getApplication()).peekNextStartedService() != null);
        assertNotNull(page.getPackageManager().resolveService(shadowOf(page.getApplication()).getNextStartedService(), 0));

        call(page, "zcActionOpenScholarshipVC");
        assertEquals(ScholarshipTypeActivity.class.getName(), screen(page));
    }

    /** needLogin signed out and in; needClientCode. */
    @Test
    public void needLoginAndClientCode() {
        ScholarshipTypeActivity types = open(ScholarshipTypeActivity.class, null);
        // Signed out, the second scholarship type row opens a page that needs login, so sign-in
        // starts and the web view loads nothing.
        click(types, 1);
        Intent h5 = next(types);
        WebViewActivity page = page(h5);
        assertEquals(SignInActivity.class.getName(), screen(page));
        assertNull(last(page));

        Campus.signIn("2026001");
        String url = last(page(h5));
        // Signed in, the same intent loads its url with parameters appended after &, which means
        // the url passed in already carries a query string.
        assertTrue(url, url.startsWith(h5.getStringExtra("url") + "&"));
        // Removing # lets Uri read the appended values as query parameters even when the url
        // contains a fragment marker.
        Uri uri = Uri.parse(url.replace("#", ""));
        // After sign-in, the user id, student number and client code parameters must all be
        // present.
        assertEquals("1001", uri.getQueryParameter("XPS-UserId"));
        assertEquals("2026001", uri.getQueryParameter("XPS-Xh"));
        assertEquals("bhys_android", uri.getQueryParameter("XPS-ClientCode"));
    }

    /** gotohtmlpay without a parameter, then in full: order, pay, reload; the payment result. */
    @Test
    public void pagePaymentAndResult() {
        Campus.signIn("2026001");
        WebViewActivity page = page("isAboutMe", false);
        // A payment link with description, money, fee type, third-party order number, unique id
        // and return url, but without remark.
        String pay = "accessresource://gotohtmlpay?description=%E4%B9%A6%E8%B4%B9&money=12.5&feetype=1"
                + "&thirdordernum=T77&uniqueid=u1&clienturl=" + Uri.encode(server.url() + "/files/notice-2.html");
        assertTrue(go(page, pay));
        Campus.settle();
        // Without remark, the link is still consumed, but no payment screen starts.
        assertNull(next(page));

        // Adding remark completes the link. The payment screen then starts asynchronously with an
        // intent whose orderNum is used below.
        assertTrue(go(page, pay + "&remark=r"));
        Campus.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent payIntent = next(page);
        CommodityDetails details = open(CommodityDetails.class, payIntent);
        BillingStandIn.setPaidForTest(true);
        ((ViewGroup) details.findViewById(R.id.ll_pay_tools)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After a paid result from the first pay tool, the original page reloads its client url
        // with orderno set to the third-party order number T77.
        assertEquals(server.url() + "/files/notice-2.html?orderno=T77", last(page));

        String orderNum = payIntent.getStringExtra("orderNum");
        // Marking the order paid on the server makes the finish screen's lookup report it as paid.
        // The deal number is D followed by the order number.
        server.markPaid(orderNum);
        String result = "localaccesshsej://paymentResult?dealNumber=D" + orderNum;
        WebViewActivity withPage = page("isNeedSuccessPage", true);
        assertTrue(go(withPage, result));
        // With isNeedSuccessPage set, the result link finishes the web page and starts
        // StorePayFinishActivity, which must show the order number and the paid label.
        assertTrue(withPage.isFinishing());
        StorePayFinishActivity finish = open(StorePayFinishActivity.class, next(withPage));
        Campus.waitFor(() -> text(finish, R.id.tv_pay_result).length() > 0);
        String shown = text(finish, R.id.tv_pay_result);
        assertTrue(shown, shown.contains(orderNum) && shown.contains(finish.getString(R.string.store_paid)));

        WebViewActivity plain = page("isNeedSuccessPage", false);
        assertTrue(go(plain, result));
        // Without a success page, the result link only sets RESULT_OK and finishes, and starts
        // nothing.
        assertEquals(Activity.RESULT_OK, shadowOf(plain).getResultCode());
        assertNull(next(plain));
        assertTrue(plain.isFinishing());
    }

    /** The inform book, and its page when the guide has no info; the share icon; a phone link dials. */
    @Test
    public void htmlModesAndShare() throws Exception {
        Campus.signIn("2026001");
        WebViewActivity book = page(new Intent().putExtra("isInformBook", true));
        // When the guide has info text, the inform book is loaded as HTML data with a base URL,
        // and the navbar gets the inform-book title.
        Campus.waitFor(() -> web(book).getLastLoadDataWithBaseURL() != null);
        assertTrue(web(book).getLastLoadDataWithBaseURL().data.contains("请携带录取通知书"));
        assertEquals("入学须知", text(book, R.id.common_navbar_title));

        WebViewActivity about = page("isAboutMe", true);
        about.findViewById(R.id.ico_share).performClick();
        // The share icon starts a chooser; the send intent wrapped inside it must end its text
        // with a newline and the download page link.
        Intent send = next(about).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttps://download.example:8663/download/index.html"));

        // A tel: link is handled by opening the dialer on the same number, not by placing a call.
        assertTrue(go(about, "tel:02787654321"));
        Intent dial = next(about);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02787654321", dial.getDataString());

        // Restarts the server with the info key renamed, so the guide has no info text and the
        // page instead loads the inform file url with a token parameter.
        server = Campus.start(new String(Files.readAllBytes(Paths.get("stubs/server/campus-data.json")), "UTF-8")
                .replace("\"info\": \"<h3>入学须知", "\"x\": \""));
        Campus.signIn("2026001");
        WebViewActivity guide = page(new Intent().putExtra("isInformBook", true));
        Campus.waitFor(() -> last(guide) != null);
        assertTrue(last(guide).startsWith(server.url() + "/files/inform-1.html?token="));
    }

    /** Downloads stay in the cache dir and open in a viewer. */
    @Test
    public void downloadStaysInCacheDir() {
        WebViewActivity page = page("isAboutMe", false);
        String url = server.url() + "/files/notice-2.html?filename=";
        // A file name containing encoded ../ segments is refused with a toast, and nothing is
        // opened, so no file is written outside the download folder.
        web(page).getDownloadListener().onDownloadStart(url + "..%2F..%2Fnotice.html", "", "", "text/html", 0);
        // Idles the main looper so that the posted toast exists before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载失败，文件名无效", ShadowToast.getTextOfLatestToast());
        assertNull(next(page));

        // A plain file name is saved under download in the cache dir and opened by an intent typed
        // with the given mimetype.
        web(page).getDownloadListener().onDownloadStart(url + "notice.html", "", "", "text/html", 0);
        Campus.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals("text/html", next(page).getType());
        assertTrue(new File(page.getCacheDir(), "download/notice.html").length() > 0);
    }
}
