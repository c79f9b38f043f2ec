/*
 * Runs each server task on a background thread and delivers the answer on the main thread, and
 * keeps the session that later requests send. startTaskForResult turns params into a JSON body,
 * request posts it and maps the reply to a JSONObject or an Error, and keepSession stores the
 * token and user data that request and the getters read. The helper methods build the one-entry
 * parameter maps screens pass in, and openQrcodeSources picks the enrolment screen for a step
 * code.
 */
package com.common.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elmevia.model.Configs;
import com.elmevia.model.DefineHandler;
import com.elmevia.model.SharedPreferenceHandler;
import com.module.enrollment.activity.AccountHandleActivity;
import com.module.enrollment.activity.EntranceEducationActivity;
import com.module.enrollment.activity.FileManagementActivity;
import com.module.enrollment.activity.NewcomersDormitoryCheckInActivity;
import com.module.enrollment.activity.NewcomersDormitorySelectActivity;
import com.module.enrollment.activity.NewcomersFinancePayActivity;
import com.module.enrollment.activity.NewcomersInformBookActivity;
import com.module.enrollment.activity.NewcomersInformationReportActivity;
import com.module.enrollment.activity.PhoneCardActivationActivity;
import com.module.enrollment.activity.PhotoCollectionActivity;
import com.module.enrollment.activity.PurchaseGoodsActivity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each task to the school's server and hands its answer back on the main thread;
 * keeps the signed-in session (token, user id, user info and settings).
 */
public class DataLoader {

    /**
     * Created on the first getInstance call and kept for the process, so the session lives in one
     * shared object.
     */
    private static DataLoader instance;

    /**
     * A cached pool starts a new thread whenever all existing ones are busy, so tasks run in
     * parallel with no limit on their number.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mToken;
    private String mUserId;
    private JSONObject mUserInfo;
    private JSONObject mSettings;

    /**
     * Synchronized so two threads calling at once cannot create two instances with separate
     * sessions.
     */
    public static synchronized DataLoader getInstance() {
        if (instance == null) {
            instance = new DataLoader();
        }
        return instance;
    }

    public void startTaskForResult(final TaskType type, Object params, final TaskListener listener) {
        // A JSONObject is sent as given, a Map is converted, and anything else, null included,
        // sends an empty object.
        final JSONObject body = params instanceof JSONObject ? (JSONObject) params
                : params instanceof Map ? new JSONObject((Map) params) : new JSONObject();
        // Called at once on the caller's thread, before the request starts; listener must not be
        // null.
        listener.taskStarted(type);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = request(type, body);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success means the result is a JSONObject; any failure arrives as an
                        // Error object, returned rather than thrown.
                        listener.taskFinished(type, result, result instanceof JSONObject);
                    }
                });
            }
        });
    }

    private Object request(TaskType type, JSONObject body) {
        try {
            // The path ends in the constant's name, e.g. TaskOrMethod_Login is posted to ServerUrl
            // + "/api/TaskOrMethod_Login".
            HttpURLConnection conn = (HttpURLConnection) new URL(Configs.ServerUrl + "/api/" + type.name()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Session headers are added only after keepSession has set a token; requests made
            // before sign-in carry none.
            if (mToken != null) {
                conn.setRequestProperty("XPS-Token", mToken);
                conn.setRequestProperty("XPS-UserId", mUserId);
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Non-200 replies are read from the error stream, which may be null; the loop below
            // then reads nothing.
            InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; in != null && (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            // An empty or non-JSON body throws here and is reported through the catch below as a
            // connection failure.
            JSONObject answer = new JSONObject(buf.toString("UTF-8"));
            // For a non-200 code the server's message field is used when present, otherwise a
            // fixed text ending in the status code, e.g. 500.
            return code == 200 ? answer : new Error(answer.optString("message", "服务器错误：" + code));
        } catch (Exception e) {
            return new Error("网络连接失败：" + e.getMessage());
        }
    }

    /**
     * Keeps the answer of a successful sign-in as the session.
     */
    public void keepSession(Context context, JSONObject login) {
        mToken = login.optString("token");
        mUserId = login.optString("userId");
        mUserInfo = login.optJSONObject("user");
        mSettings = login.optJSONObject("settings");
        // Only the token and user id are passed to SharedPreferenceHandler; the user and settings
        // objects are just kept in the fields.
        SharedPreferenceHandler.saveXPSSession(context, mToken, mUserId);
    }

    public boolean isLogin() {
        // True once keepSession has run; nothing in this class sets the token back to null.
        return mToken != null;
    }

    public JSONObject getUserInfoObj() {
        return mUserInfo;
    }

    public String getUsetInfoKey(String key) {
        // Returns an empty string both before sign-in and for a missing key, so callers cannot
        // tell the two apart.
        return mUserInfo == null ? "" : mUserInfo.optString(key);
    }

    public String getSettingConfigKey(String key) {
        return mSettings == null ? "" : mSettings.optString(key);
    }

    public JSONObject getNewcomersEnrollist(int type) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public HashMap<String, Object> getEnrolGetEnrolParams(String id, String code) {
        // Builds on the one-argument overload, giving {"id": id, "code": code}.
        HashMap<String, Object> params = getEnrolGetEnrolParams(id);
        params.put("code", code);
        return params;
    }

    public HashMap<String, Object> getEnrolGetEnrolParams(String id) {
        return params("id", id);
    }

    public HashMap<String, Object> getEnrolGetEnrolParamsCode(String code) {
        return params("code", code);
    }

    public HashMap<String, Object> getSaveBedSelectParams(String bedId) {
        return params("bedId", bedId);
    }

    public HashMap<String, Object> getInformBook(int type) {
        return params("type", type);
    }

    public HashMap<String, Object> getEnrolSaveStudentInfoParams(String json) {
        return params("data", json);
    }

    /**
     * Returns a mutable map so callers can add entries; startTaskForResult later converts it to
     * the JSON body.
     */
    private HashMap<String, Object> params(String key, Object value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    /**
     * Opens the screen that an enrolment code opens in the step list, for the record id.
     */
    public void openQrcodeSources(Activity activity, HashMap<String, String> map, String type, String id, boolean flag) {
        Class<?> cls = null;
        // Eight step types open their screen through the shared intent below, three others use
        // their screen's own starter, and any other type opens nothing.
        switch (DefineHandler.getNewcomersType(type)) {
            case Type_ZDY_008:
                cls = NewcomersFinancePayActivity.class;
                break;
            case Type_GD_004:
                cls = NewcomersDormitorySelectActivity.class;
                break;
            case Type_ZDY_014:
                cls = NewcomersDormitoryCheckInActivity.class;
                break;
            case Type_ZDY_001:
                cls = NewcomersInformBookActivity.class;
                break;
            case Type_HS_001:
                cls = NewcomersInformationReportActivity.class;
                break;
            case Type_DGCS_001:
                cls = AccountHandleActivity.class;
                break;
            case Type_DGCS_002:
                cls = FileManagementActivity.class;
                break;
            case Type_DGCS_004:
                cls = EntranceEducationActivity.class;
                break;
            case Type_ZDY_016:
                PurchaseGoodsActivity.startPurchaseGoodsActivity(activity, map.get("name"), type, id);
                break;
            case Type_DGCS_005:
                PhoneCardActivationActivity.startPhoneCardActivationActivity(activity, map.get("name"), type, id);
                break;
            case Type_SHTH_001:
                PhotoCollectionActivity.StartAct(activity, map.get("intro"));
                break;
            default:
                break;
        }
        if (cls != null) {
            Intent intent = new Intent(activity, cls);
            intent.putExtra("id", id);
            intent.putExtra("code", type);
            // The screen title comes from the map's "name" entry, so map must not be null for
            // these types.
            intent.putExtra("title", map.get("name"));
            activity.startActivity(intent);
        }
    }
}
