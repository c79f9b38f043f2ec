/*
 * Static helpers for building and parsing URL query strings, validating text and phone numbers,
 * converting dp to pixels, computing an age, reading asset text and launching other apps, the
 * browser or the pay screen. The query helpers are symmetric: appendUrlParams encodes values as
 * UTF-8 and getUrlParamsMap decodes them the same way. checkStringRealNUll, isTextEmptyNull and
 * isTextEmpty form a chain in which each one adds a case to the next.
 */
package com.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.module.pay_module.CommodityDetails;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 通用静态工具方法
 */
public class Utils {

    /**
     * 把参数拼接到url的查询串上（值做UTF-8编码，空值跳过）
     */
    public static String appendUrlParams(HashMap<String, String> params, String url) {
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) continue;
            // The separator is picked for each entry by looking for any '?' already in the
            // builder, so "a" gets "?k=v" then "&k2=v2", and "a?x=1" starts with "&". Keys are
            // appended without encoding.
            sb.append(sb.indexOf("?") < 0 ? "?" : "&").append(e.getKey()).append("=");
            try {
                sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                // UTF-8 is a charset every Java runtime must support, so this branch only exists
                // to satisfy the checked exception.
                throw new RuntimeException(ex);
            }
        }
        return sb.toString();
    }

    /**
     * 是否安装了该包名的应用
     */
    public static boolean checkApkExist(Context context, String packageName) {
        return MapUtil.isAvilible(context, packageName);
    }

    /**
     * 字符串可用（非null、非空、非"null"）时返回true
     */
    public static boolean checkStringRealNUll(String str) {
        return !isTextEmptyNull(str);
    }

    public static int dipPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values; for
        // example, 10dp at density 2.75 gives 27.5 + 0.5, which truncates to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPixels(Context context, int dp) {
        return dipPx(context, dp);
    }

    public static boolean fileIsExist(String path) {
        return new File(path).exists();
    }

    /**
     * 打开其它应用的启动页
     */
    public static void forwardOtherApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 由出生日期"yyyy-MM-dd"算出周岁
     */
    public static int getAgeDetail(String birthday) {
        // The input needs at least three dash-separated numeric parts: fewer parts throw
        // ArrayIndexOutOfBoundsException and non-digits throw NumberFormatException.
        String[] parts = birthday.split("-");
        int year = Integer.parseInt(parts[0]);
        int month = Integer.parseInt(parts[1]);
        int day = Integer.parseInt(parts[2]);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        // Calendar months are zero-based, so one is added to compare against the 1-12 month from
        // the string.
        int nowMonth = now.get(Calendar.MONTH) + 1;
        // The age drops by one until this year's birthday is reached: with birth month 6 and day
        // 15, today being month 6 day 14 gives the year difference minus 1, and day 15 gives the
        // full difference.
        if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    // 由后缀（如".pdf"）得到MIME类型，未知时返回 "*/*"
    public static String getFileMIME(String suffix) {
        // Both ".pdf" and "pdf" are accepted, and the extension is lowercased so "PDF" is looked
        // up the same way as "pdf".
        String ext = suffix.startsWith(".") ? suffix.substring(1) : suffix;
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return mime == null ? "*/*" : mime;
    }

    /**
     * 读取assets下的文本文件，读取失败返回""
     */
    public static String getJson(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            // readStream reads to end of stream, and the try-with-resources block closes the asset
            // stream on both success and failure.
            return new String(readStream(in), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 取日期部分
     */
    public static String getNormalDate(String dateTime) {
        if (dateTime == null) return "";
        // Strings of ten characters or fewer come back unchanged; for longer ones the first ten
        // characters are exactly the "yyyy-MM-dd" part.
        return dateTime.length() > 10 ? dateTime.substring(0, 10) : dateTime;
    }

    /**
     * 支付页面的Intent，其余参数由调用者填写
     */
    public static Intent getPayIntent(Context context, String payTools) {
        Intent intent = new Intent(context, CommodityDetails.class);
        intent.putExtra("pay_show", payTools);
        return intent;
    }

    /**
     * 解析url的查询参数，没有参数时返回空map
     */
    public static HashMap<String, String> getUrlParamsMap(String url) {
        HashMap<String, String> map = new HashMap<>();
        // A null url, or one with no '?', returns the empty map.
        int start = url == null ? -1 : url.indexOf('?');
        if (start < 0) return map;
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or an empty key (eq == 0) are skipped, while "a=" stores an empty
            // value.
            if (eq <= 0) continue;
            String value = pair.substring(eq + 1);
            try {
                // URLDecoder also turns '+' into a space.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // 无法解码时保留原值
            }
            // When a key repeats, the last occurrence wins.
            map.put(pair.substring(0, eq), value);
        }
        return map;
    }

    /**
     * 11位手机号，1开头第二位3-9
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    public static boolean isTextEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isTextEmptyNull(String str) {
        // The literal four-letter text "null" also counts as empty; whitespace-only strings do
        // not.
        return isTextEmpty(str) || "null".equals(str);
    }

    /**
     * 用浏览器打开链接
     */
    public static void startBrowser(Context context, String url) {
        // With no app able to handle the URL, startActivity throws ActivityNotFoundException back
        // to the caller.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Reads the whole stream into memory in 8 KB chunks; the caller owns the stream and closes it.
     */
    static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // A return of -1 marks end of stream; a read of 0 bytes just loops again.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
