/*
 * Hosts a web page inside a navigation-bar screen and links it to native features. onCreate sets
 * up the top bar from intent extras, configures the WebView with three JavaScript bridge objects
 * and a download listener, and then picks what to load. It can load inline HTML from the "result"
 * extra, a URL with optional login or client-code values added, or content that DataLoader fetches
 * and delivers later to taskFinished. shouldOverrideUrlLoading catches special links for dialing,
 * payment results, in-app payment, in-app navigation and attachment preview. Native work that the
 * page starts (file choosing, QR scan, photo pick, location) comes back through onActivityResult
 * or a location listener. The result is pushed into the page by loading "javascript:" URLs. Fields
 * such as mUploadMessageList, mThirdPayObj and mapLocationClient hold state between a request and
 * its later callback.
 */
package com.elmevia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.common.base.NavbarActivity;
import com.common.helper.ShareHander;
import com.common.helper.ShareItem;
import com.common.helper.UIHelper;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.Base64;
import com.common.util.Des3Utils;
import com.common.util.DownloadUtil;
import com.common.util.MD5;
import com.common.util.ToastUtils;
import com.common.util.Utils;
import com.common.view.ColorProgressBar;
import com.common.widget.preview.ImageActivity;
import com.common.widget.preview.TbsReaderActivity;
import com.common.widget.qrcode.QRcodeCaptureActivity;
import com.elmevia.model.CacheHandler;
import com.elmevia.model.Configs;
import com.elmevia.model.EventManager;
import com.elmevia.model.SharedPreferenceHandler;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.scholarship_module.NoticeActivity;
import com.module.scholarship_module.ScholarshipTypeActivity;
import com.module.service_module.OnlineConsultActivity;
import com.module.store_module.StorePayFinishActivity;
import com.zc.bhys.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the listener to DataLoader.startTaskForResult, so server replies for the
 * requests started here arrive in the taskFinished override below.
 */
public class WebViewActivity extends NavbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadTopbar and loadView, because both look up views by id.
        setContentView(R.layout.activity_webview);
        loadTopbar();
        loadView();
    }

    private void loadTopbar() {
        Intent intent = getIntent();
        if (intent != null) {
            titleText(intent.getStringExtra("title"));
            // The close icon is hidden only when isQues is true and isOpenBox is false. For
            // example, isQues=true with isOpenBox=false hides it, and isQues=true with
            // isOpenBox=true shows it.
            if (!intent.getBooleanExtra("isQues", false) || intent.getBooleanExtra("isOpenBox", false)) {
                findViewById(R.id.ico_webclose).setVisibility(View.VISIBLE);
            }
            if (intent.getBooleanExtra("isAboutMe", false)){
                findViewById(R.id.ico_share).setVisibility(View.VISIBLE);
                findViewById(R.id.ico_share).setOnClickListener(this::onShareClick);
            }
        }
    }

    /**
     * mUrl is built only in taskFinished for the newcomers-inform reply. phoneUrl is written when
     * a tel: link is intercepted.
     */
    private FrameLayout mFrameLayout;
    private WebView mWebView;
    private ColorProgressBar mColorProgressBar;
    private String mUrl = null;
    private String phoneUrl = null;

    private void loadView() {
        mFrameLayout = (FrameLayout) findViewById(R.id.mFrameLayout);
        mColorProgressBar = (ColorProgressBar) findViewById(R.id.progress);
        mWebView = (WebView) findViewById(R.id.webview);
        mColorProgressBar.setVisibility(View.VISIBLE);
        // Starts the bar at 1 so it is visible before the first onProgressChanged arrives.
        mColorProgressBar.setProgress(1);
        // Settings, bridges and clients are all installed before compileUrl starts the first load,
        // so the first page already has the bridges and passes through the custom clients.
        webSetting();
        mWebView.setWebChromeClient(chromeClient());
        mWebView.setWebViewClient(webViewClient());
        compileUrl();
    }

    /**
     * 获取请求的网址路径
     * result 配置html代码文件去加载
     */
    private void compileUrl() {
        // An inline HTML "result" extra takes priority over a "url" extra. Because of this null
        // check, loadHtml's null branch is not reached from here.
        if (getIntent().getStringExtra("result") != null) {
            loadHtml(getIntent().getStringExtra("result"));
        } else {
            String url = getIntent().getStringExtra("url");
            if (url != null && url.length() > 0) {
                HashMap<String, String> headerMap = new HashMap<>();
                // This is a plain substring test, so "needLogin" anywhere in the URL, query
                // included, triggers it. When the user is not logged in, the login screen opens
                // and nothing is loaded into the WebView.
                if (url.contains("needLogin")) {
                    if (!DataLoader.getInstance().isLogin()) {
                        UIHelper.presentLoginActivity(this);
                        return;
                    } else {
                        // The token, user id and student number collected here and the optional
                        // client code are handed to Utils.appendUrlParams together with the URL.
                        // Its result is what gets loaded.
                        headerMap.put("token", SharedPreferenceHandler.getXPSToken(context));
                        headerMap.put("XPS-UserId", SharedPreferenceHandler.getXPSUserId(context));
                        headerMap.put("XPS-Xh", DataLoader.getInstance().getUserInfoObj().optString("xh"));
                    }
                }
                if (url.contains("needClientCode=1")) {
                    //interface需要校验clientCode
                    headerMap.put("XPS-ClientCode", Configs.ClientCode);
                }
                String urlLast = Utils.appendUrlParams(headerMap, url);
                loadUrl(urlLast);

            } else {
                // With no URL, the mode is chosen in priority order: isOpenBox, then isInformBook,
                // then a leaveSchoolId other than -1. For example, isOpenBox and isInformBook both
                // true gives flag 1. If none of them match, the flag stays 0.
                int flag = 0;
                Intent intent = getIntent();
                if (intent.getBooleanExtra("isOpenBox", false)) {
                    flag = 1;
                } else if (getIntent().getBooleanExtra("isInformBook", false)) {
                    flag = 2;
                } else if (getIntent().getLongExtra("leaveSchoolId", -1) != -1) {
                    flag = 3;
                }
                getLoadUrl(flag);
            }
        }
    }

    /**
     * 获取服务器请求数据返回请求路径
     *
     * @param flag 类型    0默认(单纯web请求)1智能开箱 2入学须知 3离校服务
     */

    private void getLoadUrl(int flag) {
        HashMap<String, Object> p = new HashMap<>();
        // The progress dialog is shown for every flag. Flags 0 and 1 start no request, so no
        // taskFinished reply follows for them.
        showDialogCustom(1001);
        switch (flag) {
            case 1:
                break;
            case 2:
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetNewcomersInform, DataLoader.getInstance().getInformBook(1), this);
                break;
            case 3:
                // This case is reached only when leaveSchoolId is not -1, so the default of 0 is
                // not used here.
                p.put("id", getIntent().getLongExtra("leaveSchoolId", 0));
                p.put("type", "1");
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_LeaveSchoolGetLeaveSchoolServiceInfo, p, this);
                break;
        }
    }

    /**
     * 在webview上显示用户定义的html代码（值）
     *
     * @param html html代码文件
     */
    private void loadHtml(String html) {
        if (html != null) {
            // An empty base URL and history URL are used. Relative links in the HTML have no base
            // to resolve against.
            mWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        } else {
            Toast.makeText(this, "网页配置为空，请检查！", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * webview上显示 请求路径为Url的网页展示
     *
     * @param url 路径
     */
    private void loadUrl(String url) {
        // The null branch shows a toast and closes the screen instead of leaving a blank page.
        if (url != null) {
            mWebView.loadUrl(url);
        } else {
            Toast.makeText(this, "Url配置为空，请检查！", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * webview 设置
     */
    private void webSetting() {
        // The second argument of each call is the global object name that page scripts use to call
        // into the app: "Phone", "zcPhone" and "MyJSInterface".
        mWebView.addJavascriptInterface(new JsInteration(), "Phone");
        mWebView.addJavascriptInterface(new zcJsInteration(), "zcPhone");
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "MyJSInterface");
        WebSettings setting = mWebView.getSettings();
        setting.setUseWideViewPort(true);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(false);
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setLoadWithOverviewMode(true);
        setting.setAllowFileAccess(true);
        setting.setDatabaseEnabled(true);
        setting.setAppCacheEnabled(true);
        setting.setGeolocationEnabled(true);

        setting.setAllowFileAccessFromFileURLs(true);
        // The hardware layer is swapped for a software layer while a fullscreen custom view is
        // shown, and restored in onHideCustomView.
        mWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        setting.setSupportMultipleWindows(true);

        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The later call overrides the earlier one, so LOAD_DEFAULT is the cache mode in effect.
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setAllowUniversalAccessFromFileURLs(false);
        setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        // 监听下载，文件已缓存则直接打开，否则下载后打开
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                final String cookie = CookieManager.getInstance().getCookie(url);
                // When the URL has "filename=", everything after its last occurrence becomes the
                // name, including any later parameters. For example, "...&filename=a%20b.pdf"
                // gives "a%20b.pdf", which decodes to "a b.pdf" and becomes "ab.pdf" once spaces
                // are removed.
                String fileName = url.contains("filename=") ? url.substring(url.lastIndexOf("filename=") + "filename=".length())
                        : Uri.encode(URLUtil.guessFileName(url, contentDisposition, mimetype));
                try {
                    fileName = URLDecoder.decode(fileName, "UTF-8");
                    fileName = fileName.replaceAll(" ", "");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String filePath = CacheHandler.getSuffixCacheDir(WebViewActivity.this).getPath();
                File file = new File(filePath + "/" + fileName);
                // Rejects names that resolve outside the cache directory, such as ones containing
                // "../", before anything is read or written.
                if (!isInsideDir(new File(filePath), file)) {
                    ToastUtils.showShort("下载失败，文件名无效");
                    return;
                }
                // The cache is keyed only by file name, so a second download with the same name
                // opens the cached copy without fetching again.
                if(Utils.fileIsExist(file.getPath())){
                    openFile(WebViewActivity.this,file.getPath());
                }else {
                    showDialogCustom(1001);
                    DownloadUtil.get().download(url, cookie, CacheHandler.getSuffixCacheDir(WebViewActivity.this).getPath(),
                            fileName, new DownloadUtil.OnDownloadListener() {
                                @Override
                                public void onDownloadSuccess(File file) {
                                    // Only the dialog removal is posted to the UI thread. openFile
                                    // is then called from the download callback's own thread.
                                    runOnUiThread(() -> {
                                        removeDialogCustom();
                                    });
                                    openFile(WebViewActivity.this,file.getPath());
                                }

                                @Override
                                public void onDownloading(int progress) {
                                }

                                @Override
                                public void onDownloadFailed(Exception e) {
                                    removeDialogCustom();
                                    runOnUiThread(() -> {
                                        ToastUtils.showShort("下载失败，" + e.getMessage());
                                    });
                                }
                            });
                }

            }
        });
    }

    /**
     * Compares canonical paths, which resolves "..", and requires a trailing separator on the base
     * so that a sibling with the same prefix does not match. For example, base "/data/c" and
     * target "/data/cx/f" are checked against "/data/c/" and return false. The directory itself
     * also returns false, and any IOException returns false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void openFile(Context context,String filePath) {
        File file=null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Takes the text after the last dot as the extension. When there is no dot, lastIndexOf
        // gives -1 and the whole path is used.
        String type=filePath.substring(filePath.lastIndexOf(".") + 1);
        file = new File(filePath);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.zc.bhys.root_file_provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        }else{
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri,Utils.getFileMIME(type));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("没有支持打开该文件的应用程序,无法打开该文件");
        }
    }

    private WebChromeClient chromeClient() {
        return new WebChromeClient() {
            private View mCustomView;
            private WebChromeClient.CustomViewCallback mCustomViewCallback;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mColorProgressBar.setProgress(newProgress);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // Only one fullscreen view is kept at a time. A second request is dismissed at
                // once through its own callback.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                mCustomView = view;
                mCustomView.setBackgroundColor(ContextCompat.getColor(WebViewActivity.this, R.color.red));
                mCustomView.setVisibility(View.VISIBLE);
                mFrameLayout.addView(mCustomView);
                mCustomViewCallback = callback;
                // The web view and navigation bar are hidden, and the screen is forced to
                // landscape, while the page's fullscreen view fills mFrameLayout.
                mWebView.setVisibility(View.GONE);
                getNavibar().setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                // The web view and navigation bar are restored even when no custom view is stored.
                // The removal, callback and return to portrait happen only if one exists.
                mWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
                mWebView.setVisibility(View.VISIBLE);
                getNavibar().setVisibility(View.VISIBLE);
                if (mCustomView == null) {
                    return;
                }
                mCustomView.setVisibility(View.GONE);
                mFrameLayout.removeView(mCustomView);
                mCustomViewCallback.onCustomViewHidden();
                mCustomView = null;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                super.onHideCustomView();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Grants location to every requesting origin. The false third argument means the
                // grant is not remembered, so the prompt is handled again next time.
                callback.invoke(origin, true, false);
            }

            // Declared without @Override. It takes a single-value callback, stored in
            // mUploadMessage, and shares request code 10020 with onShowFileChooser.
            public void openFileChooser(ValueCallback uploadFile, String acceptType, String capture) {
                // A still-pending callback is completed with null before being replaced, so the
                // earlier chooser request does not stay open.
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                mUploadMessage = uploadFile;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"),
                        10020);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // The previous array callback is cancelled with null first. The new one is
                // completed in onActivityResult under request code 10020.
                if (mUploadMessageList != null) {
                    mUploadMessageList.onReceiveValue(null);
                    mUploadMessageList = null;
                }
                mUploadMessageList = filePathCallback;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = fileChooserParams.createIntent();

                    try {
                        startActivityForResult(intent, 10020);
                    } catch (Exception e) {
                        // If no activity can take the chooser intent, the callback is dropped and
                        // false is returned, which tells the WebView the chooser was not shown.
                        mUploadMessageList = null;
                        return false;
                    }
                }
                return true;
            }

        };
    }

    /**
     * Webview 监听拦截网页跳转事件
     *
     * @return
     */
    private WebViewClient webViewClient() {
        return new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mColorProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels the load on any certificate error. The page then stops without a prompt.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // The branches are tested in order, and every matched branch returns true so the
                // WebView does not load that URL itself.
                if (url.startsWith("tel:")) {
                    //电话事件
                    phoneUrl = url;
                    startActivity(new Intent(Intent.ACTION_DIAL, uri));
                    return true;
                } else if (url.toLowerCase().contains("localaccesshsej://paymentresult")) {
                    // 支付结果回调
                    if (getIntent().getBooleanExtra("isTybs", false)) {
                        // With isTybs, event 29 is broadcast and the screen closes without setting
                        // a result. Without it, the other two paths finish after the checks below.
                        EventManager.getInstance().sendMessage(29, new Object());
                        finish();
                        return true;
                    } else if (getIntent().getBooleanExtra("isNeedSuccessPage", false)) {
                        HashMap<String, String> urlParams = Utils.getUrlParamsMap(url);
                        if (urlParams.containsKey("dealNumber")) {
                            Intent intent = new Intent(WebViewActivity.this, StorePayFinishActivity.class);
                            intent.putExtra("dealNumber", urlParams.get("dealNumber"));
                            startActivity(intent);
                        }
                    } else {
                        // The caller receives RESULT_OK only when neither isTybs nor
                        // isNeedSuccessPage is set.
                        setResult(RESULT_OK);
                    }
                    finish();
                    return true;
                } else if (url.toLowerCase().contains("accessresource://gotohtmlpay")) {

                    // The handler is registered before the request is sent. Event 52 later tells
                    // the page about the order, using mThirdPayObj saved below.
                    EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 52:
                                    if (mThirdPayObj != null) {
                                        /*
                                         *  1.存在链接采取H5处理(链接可以跟链接所开启服务器上的页面接受一个参数orderno)
                                         *  2.不存在链接以javascript:apppaynotify(orderno)调取注入的js
                                         */
                                        if (!Utils.isTextEmptyNull(
                                                mThirdPayObj.optString("clienturl")) && mThirdPayObj.optString(
                                                "clienturl").startsWith("http")) {
                                            StringBuffer buffer = new StringBuffer();
                                            buffer.append(mThirdPayObj.optString("clienturl"))
                                                    .append(mThirdPayObj.optString("thirdordernum"));
                                            System.out.println(buffer.toString());
                                            mWebView.loadUrl(mThirdPayObj.optString("clienturl") + "?orderno="
                                                    + mThirdPayObj.optString("thirdordernum"));
                                        } else {
                                            mWebView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mWebView.loadUrl("javascript:apppaynotify('" + mThirdPayObj.optString(
                                                            "thirdordernum") + "')");
                                                }
                                            });
                                        }
                                    }
                                    break;
                            }
                        }
                    });
                    HashMap<String, String> params = Utils.getUrlParamsMap(url);
                    // All seven parameters must be present. If any is missing, no order is sent,
                    // yet the URL is still consumed by returning true below.
                    if (params != null && params.size() != 0 && params.containsKey("description") && params.containsKey(
                            "money") && params.containsKey("feetype") && params.containsKey(
                            "thirdordernum") && params.containsKey("uniqueid") && params.containsKey(
                            "clienturl") && params.containsKey("remark")) {
                        StringBuilder sb = new StringBuilder();
                        // The signature input is concatenated in this order: description, feetype,
                        // money, uniqueid, thirdordernum, clienturl. Remark is left out. For
                        // example, "fee","1","10","u","9","c" gives "fee110u9c", which is then
                        // MD5-hashed and upper-cased.
                        sb.append(params.get("description")).append(params.get("feetype")).append(
                                params.get("money")).append(params.get("uniqueid")).append(
                                params.get("thirdordernum")).append(params.get("clienturl"));
                        mThirdPayObj = new JSONObject();
                        try {
                            mThirdPayObj.put("description", params.get("description"));
                            mThirdPayObj.put("money", params.get("money"));
                            mThirdPayObj.put("feetype", params.get("feetype"));
                            mThirdPayObj.put("thirdordernum", params.get("thirdordernum"));
                            mThirdPayObj.put("uniqueid", params.get("uniqueid"));
                            mThirdPayObj.put("clienturl", params.get("clienturl"));
                            mThirdPayObj.put("remark", params.get("remark"));
                            mThirdPayObj.put("sign", MD5.getStringMD5String(sb.toString()).toUpperCase());
                            HashMap<String, Object> paramsL = new HashMap<>();
                            paramsL.put("resourceType", 3);
                            // The whole order JSON, signature included, is Des3-encoded before
                            // upload. The reply is handled in taskFinished under
                            // TaskOrMethod_SaveNewOrders.
                            paramsL.put("data", Des3Utils.encodeText(mThirdPayObj.toString()));
                            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SaveNewOrders, paramsL,
                                    WebViewActivity.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                } else if (url.contains("accessResource://gotopage") || url.contains("accessresource://gotopage")) {
                    HashMap<String, String> map = Utils.getUrlParamsMap(url);
                    if (map != null && map.size() != 0 && map.containsKey("type")) {
                        DataLoader.getInstance().openQrcodeSources(WebViewActivity.this, map, map.get("type"),
                                map.get("id"), false);
                    }
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith(
                        "weixin://wap/pay?")) {
                    try {
                        // Payment-app links are handed to the system. If no installed app handles
                        // them, startActivity throws and a dialog offers the install page.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        new AlertDialog.Builder(WebViewActivity.this)
                                .setMessage("未检测到支付客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                } else if (url.toLowerCase().contains("http://flow.school.example/client/attdown.jsp")) {
                    // 附件通过 Office 在线预览打开
                    String urlTitle = "https://view.officeapps.live.com/op/view.aspx?src=";
                    // The attachment URL is encoded so its own query string stays inside the src
                    // parameter. The viewer loads in this same WebView.
                    mWebView.loadUrl(urlTitle + Uri.encode(url));
                    return true;
                }

                // Any other URL falls through to the default, which lets the WebView load it.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The page title is used only when no title extra was given. For inform-book pages
                // the name set in taskFinished is kept.
                if (!getIntent().hasExtra("title")) {
                    if (getIntent().getBooleanExtra("isInformBook", false)) {
                        return;
                    }
                    titleText(view.getTitle());
                }
            }
        };
    }

    /**
     * Request code checked in onActivityResult when the scanner returns.
     */
    private static final int SCAN_QR_CODE = 102;

    /**
     * 打开扫描QR码界面
     */
    private void openQRcode() {
        Intent intent = new Intent(this, QRcodeCaptureActivity.class);
        // The extra marks the scan as coming from a web page. The scanned text comes back in the
        // "result" extra.
        intent.putExtra("isWebViewScanCode", true);
        startActivityForResult(intent, SCAN_QR_CODE);
    }

    //分享
    private ShareHander shareHander;

    //分享事件
    private void onShareClick(View view) {
        // The share handler is built once on the first click and reused afterwards. Share results
        // are forwarded in onActivityResult, and the handler is released in onDestroy.
        if (shareHander == null) {
            String appName = getApplication().getString(com.umeng.R.string.app_name);
            ShareItem shareItem = new ShareItem(ShareItem.ShareType.Share_AboutHS, appName,
                    "我已经使用" + appName + "来报名考试、查成绩、查课表、充值一卡通，你也一起来使用吧！\n", null);
            shareItem.setUrl("https://download.example:8663/download/index.html");
            shareHander = ShareHander.openShare(this, shareItem,null);
        }
        shareHander.openSharboard();
    }

    /**
     * Pending file-chooser callbacks: the single-URI form from openFileChooser and the array form
     * from onShowFileChooser. Each is set to null once completed so that it is answered only once.
     */
    ValueCallback mUploadMessage;
    ValueCallback<Uri[]> mUploadMessageList;

    public class JsInteration {
        @JavascriptInterface
        public void backToNative(final String url) {
            //主线程中执行
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only URLs starting with "http" are loaded. Other values are ignored without
                    // feedback to the page.
                    if (url != null && url.startsWith("http")) {
                        mWebView.loadUrl(url);
                    }
                }
            });
        }

    }

    public class zcJsInteration {
        @JavascriptInterface
        public void zcActionCamera() {
            //主线程中执行
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onActivityResult's case 188 reads the PictureSelector result and returns it
                    // to the page as Base64.
                    PictureSelector.create(WebViewActivity.this)
                            .openForPhotoInActivity(1);
                }
            });

        }

        @JavascriptInterface
        public void zcActionOpenFileLink(String fileType,String fileName,String fileUrl) {
            //主线程中执行
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The page passes (type, name, url), but previewFile takes (name, type, url),
                    // so the first two arguments are swapped here.
                    WebViewActivity.this.previewFile(fileName,fileType,fileUrl);
                }
            });

        }

        @JavascriptInterface
        public void zcActionOpenQRScan() {
            //主线程中执行
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewActivity.this.openQRcode();
                }
            });

        }

        @JavascriptInterface
        public void zcActionOpenScholarshipVC() {
            startActivity(new Intent(WebViewActivity.this, ScholarshipTypeActivity.class));
        }

        @JavascriptInterface
        public void zcActionOpenAnnouncementVC() {
            startActivity(new Intent(WebViewActivity.this, NoticeActivity.class));
        }

        @JavascriptInterface
        public void zcActionOpenOnlineConsultationVC(String typeNum) {
            Intent intent = new Intent(WebViewActivity.this, OnlineConsultActivity.class);
            // Passes a fixed resourceType of 13 along with the page's typeNum.
            intent.putExtra("resourceType", 13);
            intent.putExtra("typeNum", typeNum);
            startActivity(intent);
        }

        @JavascriptInterface
        public void zcActionOpenGPSService() {
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A permission request is made only when both coarse and fine location are
                    // denied. If either is granted, location starts at once.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat
                                .shouldShowRequestPermissionRationale(WebViewActivity.this,
                                        Manifest.permission.ACCESS_COARSE_LOCATION)
                                && ActivityCompat
                                .shouldShowRequestPermissionRationale(WebViewActivity.this,
                                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // When the system advises showing a rationale for both permissions,
                            // the app's settings page is opened instead of asking again. The
                            // result of the request branch arrives in onRequestPermissionsResult.
                            Intent appModeIntent = new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            appModeIntent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(appModeIntent);
                        } else {
                            ActivityCompat.requestPermissions(WebViewActivity.this,
                                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION);
                        }

                    } else {
                        startLocation();
                    }
                }
            });


        }

        @JavascriptInterface
        public void zcLoginService() {
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 只把登录凭证交给本App服务器上的页面
                    String host = Uri.parse(String.valueOf(mWebView.getUrl())).getHost();
                    // The token goes only to pages whose host equals the ServerUrl or XGUrl host,
                    // and only while the user is logged in. Otherwise the page gets no callback at
                    // all.
                    if (host != null && (host.equals(Uri.parse(Configs.ServerUrl).getHost())
                            || host.equals(Uri.parse(Configs.XGUrl).getHost())) && logined()) {
                        String token = SharedPreferenceHandler.getXPSToken(WebViewActivity.this);
                        callbackWeb("zc_callbackLogin('" + token + "')");
                    }
                }
            });

        }
    }

    /**
     * 读取文件
     * @param fileName  文件名称
     * @param fileType  文件类型
     * @param fileUrl   文件链接
     */
    private void previewFile(String fileName,String fileType,String fileUrl) {
        int result = 0;
        String resultTips = "类型无法识别！";
        if (!TextUtils.isEmpty(fileType)) {
            // Matching is exact and case-sensitive. For example, "pdf" opens the document reader
            // and reports 1, while "PDF" matches nothing and reports 0.
            switch (fileType) {
                case "jpg":
                case "jpeg":
                case "png":
                case "img":
                    ImageActivity.startAct(this,fileName,fileUrl);
                    result = 1;
                    break;
                case "xls":
                case "doc":
                case "ppt":
                case "pdf":
                case "word":
                case "excel":
                case "pptx":
                    TbsReaderActivity.startActivity(this,fileName,fileUrl);
                    result = 1;
                    break;
            }
        }
        // The message text is the same whether the result is 0 or 1. Only the number tells the
        // page if a preview opened.
        callbackWeb("zc_callbackReadLink("+result+",'"+resultTips+"')");
    }

    /**
     * Exposed to page scripts as "MyJSInterface". Its only method shows a fixed toast.
     */
    private class MyJavaScriptInterface {

        public MyJavaScriptInterface() {
        }

        @JavascriptInterface
        public void androidNativeSayHello() {
            ToastUtils.showShort("android native say 'hello , world !");
        }
    }

    /**
     * Order data set by the in-app payment branch and read when event 52 arrives.
     */
    private JSONObject mThirdPayObj;

    private void cancelCallBack() {
        // Completes any pending array callback with null so the page's file input is released.
        if (mUploadMessageList != null) {
            mUploadMessageList.onReceiveValue(null);
            mUploadMessageList = null;
        }
    }

    private void callbackWeb(String message) {
        // The message is run as script in the current page. Callers wrap string arguments in
        // single quotes themselves.
        mWebView.loadUrl("javascript:" + message);
    }

    private AMapLocationClient mapLocationClient;

    private void startLocation() {
        // The previous client is destroyed before a new one is made, so repeated requests do not
        // leave an older client running.
        if (mapLocationClient != null) {
            mapLocationClient.onDestroy();
        }
        mapLocationClient = new AMapLocationClient(context);
        AMapLocationClientOption mapLocationClientOption = new AMapLocationClientOption();
        mapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        AMapLocationListener locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Location stops after the first fix, so each startLocation call sends one
                // position to the page.
                mapLocationClient.stopLocation();
                WebViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackWeb("zc_callbackGPSService("+aMapLocation.getLatitude()+","+aMapLocation.getLongitude()+",'"+aMapLocation.getAddress()+"')");
                    }
                });
            }
        };
        // The address is requested so that getAddress has a value for the page callback.
        mapLocationClientOption.setNeedAddress(true);
        mapLocationClient.setLocationListener(locationListener);
        mapLocationClient.setLocationOption(mapLocationClientOption);
        mapLocationClient.startLocation();
    }

    private static final String TAG = "WebViewActivity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is first offered to the share handler, then handled by request
        // code below.
        if (shareHander!=null){
            shareHander.shareResultWithActivity(requestCode,resultCode,data);
        }
        switch (requestCode) {
            case 10020:
                // Without a pending callback there is nothing to answer. When both are pending,
                // the array callback is answered first.
                if (mUploadMessage == null && mUploadMessageList == null) {
                    return;
                }
                try {
                    if (resultCode != RESULT_OK) {
                        if (mUploadMessageList != null) {
                            mUploadMessageList.onReceiveValue(null);
                            mUploadMessageList = null;
                        } else {
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                        }
                    } else {
                        Uri uri = null;
                        if (data != null && resultCode == RESULT_OK) {
                            uri = data.getData();
                        }
                        if (mUploadMessageList != null) {
                            if (uri == null) {
                                mUploadMessageList.onReceiveValue(null);
                                mUploadMessageList = null;
                            } else {
                                // For example, a picked content URI is delivered as a one-element
                                // array. A null URI is delivered as null.
                                mUploadMessageList.onReceiveValue(new Uri[]{uri});
                                mUploadMessageList = null;
                            }
                        } else {
                            mUploadMessage.onReceiveValue(uri);
                            mUploadMessage = null;
                        }
                    }

                } catch (Exception e) {
                    if (mUploadMessageList != null) {
                        mUploadMessageList.onReceiveValue(null);
                        mUploadMessageList = null;
                    } else {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                }
                break;
            case SCAN_QR_CODE:
                if (resultCode == RESULT_OK) {
                    String scanResult = data.getStringExtra("result");
                    // 转义扫描内容，避免其破坏拼接的 JS 语句
                    if (scanResult != null) {
                        // Backslashes are escaped first so that the backslashes added for quotes
                        // and line breaks are not doubled. For example, it's becomes it\'s. A null
                        // result is inserted as the text null.
                        scanResult = scanResult.replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r");
                    }
                    // 调用JS中的回调，让JS代码去处理
                    mWebView.loadUrl("javascript:returnQrcodeResult('" + scanResult + "')");
                    // The scan result goes to both the page's returnQrcodeResult and
                    // zc_callbackQRCode functions.
                    callbackWeb("zc_callbackQRCode('"+scanResult+"')");
                }
                break;
            case 188:
            if (resultCode == RESULT_OK) {
                try {
                    List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                    // Only the first selected image is used. Its compressed file is Base64-encoded
                    // and sent with its picture type. A failure sends status 0 instead.
                    String photo = Base64.encodeBase64Photo(images.get(0).getCompressPath());
                    callbackWeb("zc_callbackPicture(1,'"+photo+"','"+images.get(0).getPictureType()+"')");
                }catch (Exception e){
                    callbackWeb("zc_callbackPicture(0,'图片读取失败！')");
                }
            }
                break;
        }
    }

    @Override
    public void onBackClick(View vBack) {
        // Back steps through the WebView's history first and closes the screen only when there is
        // nowhere left to go back to.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Shares the same history logic as the top-bar back button.
        onBackClick(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key only on ACTION_UP, and uses the same history logic as onBackClick.
        // Other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it. Any lookup or call
     * failure is ignored, so an unknown name does nothing.
     */
    private void callHiddenWebViewMethod(String name) {
        if (mWebView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(mWebView);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            // Forwards the activity's pause to the WebView so page activity pauses while the
            // screen is hidden.
            mWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Resumes the WebView to match onPause.
            mWebView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            // The WebView is taken out of its parent before destroy, then the share handler and
            // location client are released.
            if (mMainLayout != null) {
                mMainLayout.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        if (shareHander != null) {
            shareHander.releaseHander();
        }
        if (mapLocationClient != null) {
            mapLocationClient.onDestroy();
        }
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);
        Intent intent;
        switch (taskType) {
            case TaskOrMethod_GetNewcomersInform:
                if (result instanceof JSONObject) {
                    JSONObject object = (JSONObject) result;
                    // The newcomers reply carries its data under the "itme" key. Nothing is loaded
                    // when that key is absent.
                    if (object.has("itme")) {
                        object = object.optJSONObject("itme");
                        mUrl = object.optString("url");
                        try {
                            if (mUrl.contains("?")) {
                                mUrl += "&token=" + SharedPreferenceHandler.getXPSToken(this);
                            } else {
                                mUrl += "?token=" + SharedPreferenceHandler.getXPSToken(this);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            mUrl += "&&userId=" + SharedPreferenceHandler.getXPSUserId(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Loading priority: the "result" extra HTML, then the reply's "info" HTML,
                        // and only then the built mUrl.
                        if (getIntent().getStringExtra("result") != null) {
                            mWebView.loadDataWithBaseURL("", getIntent().getStringExtra("result"), "text/html",
                                    "UTF-8", "");
                        } else if (!Utils.isTextEmptyNull(object.optString("info"))) {
                            mWebView.loadDataWithBaseURL("", object.optString("info"), "text/html", "UTF-8", "");
                        } else {
                            mWebView.loadUrl(mUrl);
                        }
                        titleText(object.optString("name"));
                    }
                }
                break;
            case TaskOrMethod_LeaveSchoolGetLeaveSchoolServiceInfo:
                if (result instanceof JSONObject) {
                    JSONObject object = (JSONObject) result;
                    if (object.has("items")) {
                        String data = object.optString("items");
                        // Inserts size attributes right after each "<img". For example, <img
                        // src=x> becomes <img height="auto"; width="100%" src=x>.
                        data = data.replace("<img", "<img height=\"auto\"; width=\"100%\"");
                        mWebView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
                    }
                }
                break;
            case TaskOrMethod_SaveNewOrders:
                if (result instanceof JSONObject) {
                    JSONObject object = (JSONObject) result;
                    if (object.has("item")) {
                        // The payment screen is picked from payTools, and the order details come
                        // from the reply's "item" object. pay_type 11 is always passed.
                        intent = Utils.getPayIntent(this, object.optString("payTools"));
                        intent.putExtra("name", object.optJSONObject("item").optString("description"));
                        intent.putExtra("orderNum", object.optJSONObject("item").optString("orderNum"));
                        intent.putExtra("money", object.optJSONObject("item").optDouble("money"));
                        intent.putExtra("pay_show", object.optString("payTools"));
                        intent.putExtra("pay_type", 11);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * Request code used when asking for location permission from the page bridge.
     */
    public static final int PERMISSION_LOCATION = 103;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_LOCATION: {
                // Only the first result, coarse location in the requested order, is checked. On
                // denial nothing is sent back to the page.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocation();
                }
            }
        }
    }
}
