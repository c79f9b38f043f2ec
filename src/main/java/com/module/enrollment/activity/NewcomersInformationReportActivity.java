/*
 * Shows and edits a new student's enrollment report: the student's own details, ethnicity, native
 * place, the details of two parents, and a photo that is required for students whose gender value
 * is 1 and who are 18 or older. onCreate requests the stored student info and posts a message that
 * starts a worker thread to parse the province/city/area JSON used by the native-place picker.
 * taskFinished fills the form from the response, and initdata decides whether the form opens
 * locked or editable. Submitting runs submitData's checks; a newly picked photo that is still held
 * only as Base64 is uploaded first, and the upload result calls submitData again so the save
 * request carries the returned path. A successful save locks the form again and sets RESULT_OK for
 * the caller.
 */
package com.module.enrollment.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.base.NavbarActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.Base64;
import com.common.util.Utils;
import com.common.view.CustomWebView;
import com.common.widget.photo.ImageLoad;
import com.elmevia.WebViewActivity;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.enrollment.Bean.CityJsonBean;
import com.module.user_module.view.CustomCommentView;
import com.picker.pickerview.builder.OptionsPickerBuilder;
import com.picker.pickerview.view.OptionsPickerView;
import com.zc.bhys.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新生信息上报
 */
public class NewcomersInformationReportActivity extends NavbarActivity implements View.OnClickListener {
    /**
     * Whole student-info response, kept after loading so its isExpire flag can later decide
     * whether the edit button may be shown.
     */
    private JSONObject itemJsonObj;

    TextView edit_tv;
    /**
     * True while the form accepts edits; the ethnicity and native-place rows open their pickers
     * only when it is set, and the edit button toggles it.
     */
    private boolean isEdit = false;
    private LinearLayout uploadView;

    private TextView tipTv;
    private ImageView photoView;
    /**
     * Worker that parses the province JSON; it is created once by the handler and joined on the
     * main thread if a native-place click comes before parsing ends.
     */
    private Thread thread;
    /**
     * Age derived from the 18-character ID in the user info; it stays 0 for any other length,
     * which hides the military-registration row and never requires the photo.
     */
    private int mAge;
    /**
     * Server path of the photo, taken from the upload result or from the stored record; a new pick
     * clears it until the upload answers.
     */
    private String mPath;
    /**
     * Encoded bytes of a newly picked photo; while this is non-empty, submitData uploads it before
     * any save request is sent.
     */
    private String mBase64Str;

    private static final int MSG_LOAD_DATA = 1;
    private static final int MSG_LOAD_SUCCESS = 2;
    private static final int MSG_LOAD_FAILED = 3;
    /**
     * Set by MSG_LOAD_SUCCESS on the main thread once the worker has filled the three picker
     * lists.
     */
    private boolean isLoaded = false;

    /**
     * Set only when the response holds both a student and a family object; initdata fills the form
     * only when both are non-null.
     */
    private JSONObject studentJSONObj;
    private JSONObject familyJSONObj;

    /**
     * Three parallel levels for the native-place picker: provinces, the city names of each
     * province, and the area names of each city, filled by initJsonData.
     */
    private List<CityJsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    private JSONObject userInfo;
    /**
     * Gender code from the user info; 1 together with mAge of 18 or more enables the military
     * items, and 0 is shown as 女.
     */
    private int gender;
    /**
     * Admitted-major text last read from the student record.
     */
    private String majorName;
    private CustomWebView mCustomWebView;

    private TextView tvPersonalMz;
    private TextView tvPersonalJg;
    /**
     * Fixed ethnicity choices, copied into ethnicList the first time the ethnicity picker opens.
     */
    private String[] ethnics = {"汉族", "蒙古族", "回族", "藏族", "维吾尔族", "苗族", "彝族", "壮族", "布依族",
                            "朝鲜族", "满族", "侗族", "瑶族", "白族", "土家族", "哈尼族", "哈萨克族",
                            "傣族", "黎族", "傈僳族", "佤族", "畲族", "高山族", "拉祜族", "水族", "东乡族",
                            "纳西族", "景颇族", "柯尔克孜族", "土族", "达斡尔族", "仫佬族", "羌族",
                            "布朗族", "撒拉族", "毛南族", "仡佬族", "锡伯族", "阿昌族", "普米族", "塔吉克族",
                            "怒族", "乌孜别克族", "俄罗斯族", "鄂温克族", "德昂族", "保安族", "裕固族",
                            "京族", "塔塔尔族", "独龙族", "鄂伦春族", "赫哲族", "门巴族", "珞巴族", "基诺族", "其他"};
    private List<String> ethnicList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcomers_enrollment_information_report);

        photoView = findViewById(R.id.photo_view);
        uploadView = findViewById(R.id.select_photo);
        LinearLayout personalJg = findViewById(R.id.personal_jg);
        tvPersonalJg = findViewById(R.id.tv_personal_jg);

        LinearLayout personalMz = findViewById(R.id.personal_mz);
        tvPersonalMz = findViewById(R.id.tv_personal_mz);
        tipTv = findViewById(R.id.tips_tv);

        // The user info supplies the ID number and gender used for the age and military checks,
        // and its ID is also the one sent back on save.
        userInfo = DataLoader.getInstance().getUserInfoObj();
        String sfzh = userInfo.optString("sfzh");
        // Characters 6–9, 10–11 and 12–13 of an 18-character ID form a date; for example a middle
        // part of 20050312 becomes "2005-03-12" before the age is computed.
        if(sfzh.length() == 18) {
            mAge = Utils.getAgeDetail(
                    sfzh.substring(6, 10) + "-" +
                    sfzh.substring(10, 12) + "-" +
                    sfzh.substring(12, 14));
        }
        gender = userInfo.optInt("xb");

        titleText(R.string.enrol_information_report_title);
        // 男生且年满18岁时显示兵役登记项
        if (gender == 1 && mAge >= 18) {
            findViewById(R.id.personal_bydj).setVisibility(View.VISIBLE);
        }
        // The form stays hidden until the student-info response arrives and taskFinished makes it
        // visible.
        findViewById(R.id.all_view).setVisibility(View.GONE);

        // Web view that shows the optional intro HTML passed in the launching intent.
        mCustomWebView = findViewById(com.umeng.R.id.webView);
        edit_tv = findViewById(R.id.textview_publish);
        // The edit button starts hidden; initdata and the save result decide when it appears.
        edit_tv.setVisibility(View.GONE);
        edit_tv.setText(R.string.enrol_information_report_edit);
        edit_tv.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        photoView.setOnClickListener(this);
        findViewById(R.id.select_photo_id).setOnClickListener(this);

        setLink();

        // A progress dialog is shown for the student-info request; taskFinished removes it.
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetStudentInfo, null, this);

        personalJg.setOnClickListener(this);
        personalMz.setOnClickListener(this);

        // The message is handled on the main thread, which then starts the worker that parses the
        // city data.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }

    /**
     * Receives results of the three requests this screen starts: student info, photo upload and
     * save.
     */
    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);
        // The dialog is removed before any result check, so a null or error result also closes it.
        removeDialogCustom();
        if (result == null) return;

        // Failed requests arrive as an Error object whose message is shown and nothing else
        // changes.
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (taskType) {
            case TaskOrMethod_ApiGetStudentInfo:
                // The response is stored as the whole object, before the type check, so later
                // isExpire reads use it.
                itemJsonObj = (JSONObject) result;
                if (result instanceof JSONObject) {
                    if (itemJsonObj.has("student") &&
                            itemJsonObj.has("family")) {
                        studentJSONObj = itemJsonObj.optJSONObject("student");
                        familyJSONObj = itemJsonObj.optJSONObject("family");
                    }
                }

                // initdata runs even when the student and family objects were missing; it then
                // skips filling the fields and only applies the intro and lock state.
                initdata();
                findViewById(R.id.all_view).setVisibility(View.VISIBLE);
                break;
            case TaskOrMethod_ApiImageUploadPhoto:
                if (result instanceof JSONObject) {
                    JSONObject jsonResult = (JSONObject) result;
                    if (jsonResult.has("item")) {
                        // The returned path becomes mPath, and clearing mBase64Str lets the
                        // following submitData pass the pending-upload check and reach the save
                        // request.
                        mPath = jsonResult.optJSONObject("item").optString("path");
                        mBase64Str = "";
                    }
                }

                // submitData runs its checks again and, with the photo uploaded, sends the save.
                submitData();
                break;
            case TaskOrMethod_ApiSaveStudentInfo:
                if (result instanceof JSONObject) {
                    JSONObject jsonResult = (JSONObject) result;
                    if (jsonResult.has("result")) {
                        String apiResult = jsonResult.optString("result");
                        // Only a result value of "1" counts as success; any other value leaves the
                        // form as it was without a message.
                        if (apiResult.equals("1")) {
                            // Tells the launching screen the report was saved.
                            setResult(RESULT_OK);
                            Toast.makeText(this, this.getString(R.string.information_report_toast_submit), Toast.LENGTH_LONG).show();
                            isEdit = false;
                            setEditTextEnabled(false);
                            setEditTextBackground(0);
                            findViewById(R.id.button_module).setVisibility(View.GONE);
                            // After a save the edit button reappears unless the record is marked
                            // as expired.
                            edit_tv.setVisibility(itemJsonObj.optBoolean("isExpire") ? View.GONE : View.VISIBLE);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns the link text inside the tip string into a tappable, colored span that opens that
     * address in WebViewActivity.
     */
    private void setLink() {
        int color = context.getResources().getColor(R.color.blue_4E7ADD);
        String str = getResources().getString(R.string.enrol_information_report_militaryex_plain);
        SpannableStringBuilder subStr = new SpannableStringBuilder();
        subStr.append(str);

        //可点击的文字
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", "https://www.gfbzb.gov.cn/");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the default underline of the clickable span; the color comes from the
                // separate ForegroundColorSpan.
                ds.setUnderlineText(false);
            }
        };

        // The tip resource must contain the link text, since its index sets the start and end of
        // both spans.
        int paramIndex = str.indexOf("https://www.gfbzb.gov.cn/");
        int endIndex = paramIndex + "https://www.gfbzb.gov.cn/".length();
        subStr.setSpan(span, paramIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置点击事件
        subStr.setSpan(new ForegroundColorSpan(color), paramIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字颜色
        tipTv.setMovementMethod(LinkMovementMethod.getInstance());//防止点击无反应
        tipTv.setText(subStr);
        tipTv.setHighlightColor(context.getResources().getColor(android.R.color.transparent));//设置点击后的颜色为透明
    }

    /**
     * Copies the stored student and family values into the form and then sets the locked or
     * editable state from the intent's completeStatus.
     */
    private void initdata() {
        if (familyJSONObj != null && studentJSONObj != null) {
            // isEdit is reset here and turned on when any of the student fields below holds a null
            // value.
            isEdit = false;
            if (studentJSONObj.has("ksh")) {
                // A JSON null comes back from optString as the text "null", so this test catches
                // missing values and shows an empty field instead.
                if ("null".equalsIgnoreCase(studentJSONObj.optString("ksh"))) {
                    isEdit = true;
                    ((TextView) findViewById(R.id.tv_personal_ksh)).setText("");
                } else {
                    ((TextView) findViewById(R.id.tv_personal_ksh)).setText(studentJSONObj.optString("ksh"));
                }
            }

            if (studentJSONObj.has("name")) {
                if ("null".equalsIgnoreCase(studentJSONObj.optString("name"))) {
                    isEdit = true;
                    ((TextView) findViewById(R.id.tv_personal_xm)).setText("");
                } else {
                    ((TextView) findViewById(R.id.tv_personal_xm)).setText(studentJSONObj.optString("name"));
                }
            }

            if (studentJSONObj.has("xb")) {
                if ("null".equalsIgnoreCase(studentJSONObj.optString("xb"))) {
                    isEdit = true;
                    ((TextView) findViewById(R.id.tv_personal_xb)).setText("");
                } else {
                    ((TextView) findViewById(R.id.tv_personal_xb)).setText(gender == 0 ? "女" : "男");
                }
            }

            if(studentJSONObj != null && studentJSONObj.has("mz")) {
                // Ethnicity is picked from a list, so a null or empty value shows the gray
                // placeholder that the picker and checks later compare against.
                if ("null".equalsIgnoreCase(studentJSONObj.optString("mz")) ||
                        studentJSONObj.optString("mz").equals("")) {
                    isEdit = true;
                    tvPersonalMz.setTextColor(Color.parseColor("#bababa"));
                    tvPersonalMz.setText("请选择");
                } else {
                    tvPersonalMz.setTextColor(Color.parseColor("#000000"));
                    tvPersonalMz.setText(studentJSONObj.optString("mz"));
                }
            }

            if (studentJSONObj.has("sfzh")) {
                if ("null".equalsIgnoreCase(studentJSONObj.optString("sfzh"))) {
                    isEdit = true;
                    ((TextView) findViewById(R.id.tv_personal_sfzh)).setText("");
                } else {
                    ((TextView) findViewById(R.id.tv_personal_sfzh)).setText(studentJSONObj.optString("sfzh"));
                }
            }

            if (studentJSONObj != null && studentJSONObj.has("lqzy")) {
                majorName = studentJSONObj.optString("lqzy");
                if ("null".equalsIgnoreCase(majorName)) {
                    isEdit = true;
                    ((TextView) findViewById(R.id.tv_personal_lqzy)).setText("");
                } else {
                    ((TextView) findViewById(R.id.tv_personal_lqzy)).setText(majorName);
                }
            }

            if (studentJSONObj.has("birthplace")) {
                if ("null".equalsIgnoreCase(studentJSONObj.optString("birthplace"))) {
                    isEdit = true;
                    ((TextView) findViewById(R.id.tv_personal_syd)).setText("");
                } else {
                    ((TextView) findViewById(R.id.tv_personal_syd)).setText(studentJSONObj.optString("birthplace"));
                }
            }

            if (studentJSONObj.has("Year")) {
                if ("null".equalsIgnoreCase(studentJSONObj.optString("Year"))) {
                    isEdit = true;
                    ((TextView) findViewById(R.id.tv_personal_age)).setText("");
                } else {
                    ((TextView) findViewById(R.id.tv_personal_age)).setText(studentJSONObj.optString("Year"));
                }
            }

            if (studentJSONObj != null && studentJSONObj.has("nativePlace")) {
                // Native place also treats an empty string as unset and shows the placeholder,
                // which isInformationEmpty rejects on submit.
                if ("null".equalsIgnoreCase(studentJSONObj.optString("nativePlace")) ||
                        studentJSONObj.optString("nativePlace").equals("")) {
                    isEdit = true;
                    tvPersonalJg.setTextColor(Color.parseColor("#bababa"));
                    tvPersonalJg.setText("请选择");
                } else {
                    tvPersonalJg.setTextColor(Color.parseColor("#000000"));
                    tvPersonalJg.setText(studentJSONObj.optString("nativePlace"));
                }
            }

            if (studentJSONObj != null && studentJSONObj.has("address")) {
                if ("null".equalsIgnoreCase(studentJSONObj.optString("address"))) {
                    isEdit = true;
                    ((EditText) findViewById(R.id.et_personal_address)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_personal_address)).setText(studentJSONObj.optString("address"));
                }
            }

            if (studentJSONObj.has("phone")) {
                if ("null".equalsIgnoreCase(studentJSONObj.optString("phone"))) {
                    isEdit = true;
                    ((EditText) findViewById(R.id.et_personal_tel)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_personal_tel)).setText(studentJSONObj.optString("phone"));
                }
            }

            if (studentJSONObj.has("qq")) {
                if ("null".equalsIgnoreCase(studentJSONObj.optString("qq"))) {
                    isEdit = true;
                    ((EditText) findViewById(R.id.et_personal_qq)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_personal_qq)).setText(studentJSONObj.optString("qq"));
                }
            }
            // Parent values that are null only blank their field; unlike the student fields they
            // do not set isEdit.
            if (familyJSONObj != null && familyJSONObj.has("fName")) {
                if ("null".equalsIgnoreCase(familyJSONObj.optString("fName"))) {
                    ((EditText) findViewById(R.id.et_parent1_xm)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_parent1_xm)).setText(familyJSONObj.optString("fName"));
                }
            }
            if (familyJSONObj != null && familyJSONObj.has("fSfzh")) {
                if ("null".equalsIgnoreCase(familyJSONObj.optString("fSfzh"))) {
                    ((EditText) findViewById(R.id.et_parent1_id)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_parent1_id)).setText(familyJSONObj.optString("fSfzh"));
                }
            }
            if (familyJSONObj != null && familyJSONObj.has("fWorkUnit")) {
                if ("null".equalsIgnoreCase(familyJSONObj.optString("fWorkUnit"))) {
                    ((EditText) findViewById(R.id.et_parent1_job)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_parent1_job)).setText(familyJSONObj.optString("fWorkUnit"));
                }
            }
            if (familyJSONObj != null && familyJSONObj.has("fPhone")) {
                if ("null".equalsIgnoreCase(familyJSONObj.optString("fPhone"))) {
                    ((EditText) findViewById(R.id.et_parent1_tel)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_parent1_tel)).setText(familyJSONObj.optString("fPhone"));
                }
            }
            if (familyJSONObj != null && familyJSONObj.has("mName")) {
                if ("null".equalsIgnoreCase(familyJSONObj.optString("mName"))) {
                    ((EditText) findViewById(R.id.et_parent2_xm)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_parent2_xm)).setText(familyJSONObj.optString("mName"));
                }
            }
            if (familyJSONObj != null && familyJSONObj.has("mSfzh")) {
                if ("null".equalsIgnoreCase(familyJSONObj.optString("mSfzh"))) {
                    ((EditText) findViewById(R.id.et_parent2_id)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_parent2_id)).setText(familyJSONObj.optString("mSfzh"));
                }
            }
            if (familyJSONObj != null && familyJSONObj.has("mWorkUnit")) {
                if ("null".equalsIgnoreCase(familyJSONObj.optString("mWorkUnit"))) {
                    ((EditText) findViewById(R.id.et_parent2_job)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_parent2_job)).setText(familyJSONObj.optString("mWorkUnit"));
                }
            }
            if (familyJSONObj != null && familyJSONObj.has("mPhone")) {
                if ("null".equalsIgnoreCase(familyJSONObj.optString("mPhone"))) {
                    ((EditText) findViewById(R.id.et_parent2_tel)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_parent2_tel)).setText(familyJSONObj.optString("mPhone"));
                }
            }
        }

        // Optional intro HTML from the intent is shown in the explain section; without it that
        // section stays hidden.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("intro"))) {
            findViewById(R.id.ll_explain).setVisibility(View.VISIBLE);
            mCustomWebView.loadUrlHtml(this, getIntent().getStringExtra("intro"));
        } else {
            findViewById(R.id.ll_explain).setVisibility(View.GONE);
        }
        // A completeStatus of 1 opens the form locked with the saved photo; any other value,
        // including a missing extra read as -1, opens it editable with the upload view.
        if (getIntent().getIntExtra("completeStatus", -1) == 1) {
            if (!itemJsonObj.optBoolean("isExpire")) {
                edit_tv.setVisibility(View.VISIBLE);
            }
            changeEditUI(false);
            if (studentJSONObj != null && studentJSONObj.has("militaryNoticeImg")) {
                // The stored image path is kept in mPath so a later save without a new photo still
                // passes the photo requirement.
                mPath = studentJSONObj.optString("militaryNoticeImg");
                ImageLoad.displayImage(context, studentJSONObj.optString("militaryNoticeImg"), photoView, ImageLoad.Type.Normal);
            }
            photoView.setVisibility(View.VISIBLE);
            uploadView.setVisibility(View.GONE);
        } else {
            changeEditUI(true);
            photoView.setVisibility(View.GONE);
            uploadView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Applies the locked or editable look: submit area, the three parent1 *_bt views beside the
     * fields that isInformationEmpty requires, row backgrounds, focusability and the photo views.
     */
    private void changeEditUI(Boolean isAllow) {
        if (isAllow) {
            findViewById(R.id.button_module).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_parent1_xm_bt).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_parent1_sfzh_bt).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_parent1_tel_bt).setVisibility(View.VISIBLE);
            setEditTextBackground(R.drawable.shape_newcomers_information_report_grayline);
            setEditTextEnabled(true);
            photoView.setEnabled(true);
            uploadView.setEnabled(true);
        } else {
            findViewById(R.id.button_module).setVisibility(View.GONE);
            findViewById(R.id.tv_parent1_xm_bt).setVisibility(View.GONE);
            findViewById(R.id.tv_parent1_sfzh_bt).setVisibility(View.GONE);
            findViewById(R.id.tv_parent1_tel_bt).setVisibility(View.GONE);
            setEditTextBackground(0);
            setEditTextEnabled(false);
            photoView.setEnabled(false);
            uploadView.setEnabled(false);
        }
    }

    /**
     * Hides the edit button while editing is on and applies the matching editable state.
     */
    private void changeEditButton() {
        edit_tv.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        changeEditUI(isEdit);
    }

    /**
     * Only the free-text fields are switched here; the rows filled from the record are never made
     * editable, and the two picker rows depend on isEdit instead.
     */
    private void setEditTextEnabled(boolean isEnabled) {
        // Both focus flags are set for each field: with them off a tap cannot focus the field or
        // bring up the keyboard, and with them on the field can be focused by touch again.
        findViewById(R.id.et_personal_tel).setFocusable(isEnabled);
        findViewById(R.id.et_personal_qq).setFocusable(isEnabled);
        findViewById(R.id.et_personal_address).setFocusable(isEnabled);
        findViewById(R.id.et_parent1_xm).setFocusable(isEnabled);
        findViewById(R.id.et_parent1_id).setFocusable(isEnabled);
        findViewById(R.id.et_parent1_job).setFocusable(isEnabled);
        findViewById(R.id.et_parent1_tel).setFocusable(isEnabled);
        findViewById(R.id.et_parent2_xm).setFocusable(isEnabled);
        findViewById(R.id.et_parent2_id).setFocusable(isEnabled);
        findViewById(R.id.et_parent2_job).setFocusable(isEnabled);
        findViewById(R.id.et_parent2_tel).setFocusable(isEnabled);

        findViewById(R.id.et_personal_tel).setFocusableInTouchMode(isEnabled);
        findViewById(R.id.et_personal_qq).setFocusableInTouchMode(isEnabled);
        findViewById(R.id.et_personal_address).setFocusableInTouchMode(isEnabled);
        findViewById(R.id.et_parent1_xm).setFocusableInTouchMode(isEnabled);
        findViewById(R.id.et_parent1_id).setFocusableInTouchMode(isEnabled);
        findViewById(R.id.et_parent1_job).setFocusableInTouchMode(isEnabled);
        findViewById(R.id.et_parent1_tel).setFocusableInTouchMode(isEnabled);
        findViewById(R.id.et_parent2_xm).setFocusableInTouchMode(isEnabled);
        findViewById(R.id.et_parent2_id).setFocusableInTouchMode(isEnabled);
        findViewById(R.id.et_parent2_job).setFocusableInTouchMode(isEnabled);
        findViewById(R.id.et_parent2_tel).setFocusableInTouchMode(isEnabled);
    }

    /**
     * A resource of 0 removes each row's background, which is how the locked state clears the gray
     * outline.
     */
    private void setEditTextBackground(int res) {

        findViewById(R.id.personal_ksh).setBackgroundResource(res);
        findViewById(R.id.personal_xm).setBackgroundResource(res);
        findViewById(R.id.personal_xb).setBackgroundResource(res);
        findViewById(R.id.personal_mz).setBackgroundResource(res);
        findViewById(R.id.personal_sfzh).setBackgroundResource(res);
        findViewById(R.id.personal_lqzy).setBackgroundResource(res);
        findViewById(R.id.personal_zyfx).setBackgroundResource(res);
        findViewById(R.id.personal_syd).setBackgroundResource(res);
        findViewById(R.id.personal_age).setBackgroundResource(res);
        findViewById(R.id.personal_jg).setBackgroundResource(res);
        findViewById(R.id.personal_address).setBackgroundResource(res);
        findViewById(R.id.personal_tel).setBackgroundResource(res);
        findViewById(R.id.personal_qq).setBackgroundResource(res);
        findViewById(R.id.parent1_xm).setBackgroundResource(res);
        findViewById(R.id.parent1_tel).setBackgroundResource(res);
        findViewById(R.id.parent1_id).setBackgroundResource(res);
        findViewById(R.id.parent1_job).setBackgroundResource(res);
        findViewById(R.id.parent2_xm).setBackgroundResource(res);
        findViewById(R.id.parent2_tel).setBackgroundResource(res);
        findViewById(R.id.parent2_id).setBackgroundResource(res);
        findViewById(R.id.parent2_job).setBackgroundResource(res);
    }

    /**
     * Builds the save payload from what the form shows; the local student and family objects
     * shadow the fields of the same names, so the stored response is not changed.
     */
    private JSONObject getJSONObj() {
        JSONObject jsonObj = new JSONObject();
        JSONObject studentJSONObj = new JSONObject();
        JSONObject familyJSONObj = new JSONObject();
        try {
            studentJSONObj.put("ksh", ((TextView) findViewById(R.id.tv_personal_ksh)).getText().toString());
            studentJSONObj.put("name", ((TextView) findViewById(R.id.tv_personal_xm)).getText().toString());
            // Gender and ID number are sent from the user info, not from the displayed text.
            studentJSONObj.put("xb", gender);
            studentJSONObj.put("mz", tvPersonalMz.getText().toString());
            studentJSONObj.put("sfzh", userInfo.optString("sfzh"));
            studentJSONObj.put("lqzy", ((TextView) findViewById(R.id.tv_personal_lqzy)).getText().toString());
            studentJSONObj.put("birthplace", ((TextView) findViewById(R.id.tv_personal_syd)).getText().toString());
            studentJSONObj.put("nativePlace", tvPersonalJg.getText().toString());
            studentJSONObj.put("address", ((EditText) findViewById(R.id.et_personal_address)).getText().toString());
            studentJSONObj.put("phone", ((EditText) findViewById(R.id.et_personal_tel)).getText().toString());
            studentJSONObj.put("qq", ((EditText) findViewById(R.id.et_personal_qq)).getText().toString());
            studentJSONObj.put("email", "");
            // The photo path is sent only for students who meet the same gender and age rule that
            // shows the military row.
            if (gender == 1 && mAge >= 18) {
                studentJSONObj.put("militaryNoticeImg", mPath);
            }
            familyJSONObj.put("fName", ((EditText) findViewById(R.id.et_parent1_xm)).getText().toString());
            familyJSONObj.put("fSfzh", ((EditText) findViewById(R.id.et_parent1_id)).getText().toString());
            familyJSONObj.put("fWorkUnit", ((EditText) findViewById(R.id.et_parent1_job)).getText().toString());
            familyJSONObj.put("fPhone", ((EditText) findViewById(R.id.et_parent1_tel)).getText().toString());
            familyJSONObj.put("mName", ((EditText) findViewById(R.id.et_parent2_xm)).getText().toString());
            familyJSONObj.put("mSfzh", ((EditText) findViewById(R.id.et_parent2_id)).getText().toString());
            familyJSONObj.put("mWorkUnit", ((EditText) findViewById(R.id.et_parent2_job)).getText().toString());
            familyJSONObj.put("mPhone", ((EditText) findViewById(R.id.et_parent2_tel)).getText().toString());

            jsonObj.put("student", studentJSONObj);
            jsonObj.put("family", familyJSONObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj;
    }


    /**
     * Returns true at the first required item that is empty, as judged by Utils.isTextEmpty: name,
     * phone, QQ, address, the first parent's name, ID and phone, or a native place still showing
     * the placeholder.
     */
    private boolean isInformationEmpty() {
        if (Utils.isTextEmpty(((TextView) findViewById(R.id.tv_personal_xm)).getText().toString())) {
            return true;
        }
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_tel)).getText().toString())) {
            return true;
        }
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_qq)).getText().toString())) {
            return true;
        }
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_address)).getText().toString())) {
            return true;
        }

        if (Utils.isTextEmpty(((TextView) findViewById(R.id.et_parent1_xm)).getText().toString())) {
            return true;
        }
        if (Utils.isTextEmpty(((TextView) findViewById(R.id.et_parent1_id)).getText().toString())) {
            return true;
        }
        if (Utils.isTextEmpty(((TextView) findViewById(R.id.et_parent1_tel)).getText().toString())) {
            return true;
        }
        if (tvPersonalJg.getText().toString().equals("请选择")) {
            return true;
        }

        return false;
    }

    /**
     * Sends the encoded photo for upload; taskFinished handles the answer and continues the
     * submit.
     */
    private void startUpload() {
        showDialogCustom(1001);
        HashMap<String, Object> items = new HashMap<>();
        // mBase64Str must already hold the encoded image set in onActivityResult.
        items.put("imgStr", mBase64Str);
        items.put("resourceType", "201");
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiImageUploadPhoto, items, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only requestCode 188 is handled; other codes are ignored.
            case 188:// 图片选择返回
                if (resultCode == RESULT_OK) {
                    // Only the first selected item is used, through its compressed file path.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList.size() > 0) {
                        try {
                            // The old server path is cleared so the new picture must be uploaded
                            // before a save can include a path.
                            mPath = "";
                            String imgPath = selectList.get(0).getCompressPath();
                            mBase64Str = Base64.encodeBase64Photo(imgPath);
                            ImageLoad.dispalyImagePath(context, imgPath, photoView);
                            photoView.setVisibility(View.VISIBLE);
                            uploadView.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }


    /**
     * Checks run in order and stop at the first failure with its own toast: required fields,
     * student phone, first parent ID and phone, second parent ID and phone, equal parent phones,
     * then the pending photo upload and the photo requirement.
     */
    private void submitData() {
        if (isInformationEmpty()) {
            Toast.makeText(this, this.getString(R.string.enrol_information_report_toast1), Toast.LENGTH_SHORT).show();
            return;
        }
        // The student phone is required, so it must also pass Utils.isMobileNO.
        if (!Utils.isMobileNO(((EditText) findViewById(R.id.et_personal_tel)).getText().toString())) {
            Toast.makeText(this, this.getString(R.string.enrol_information_report_toast2), Toast.LENGTH_SHORT).show();
            return;
        }

        String parent1_id = ((EditText) findViewById(R.id.et_parent1_id)).getText().toString();
        // An ID that is filled in must be 15 or 18 characters long; for example 17 characters
        // shows toast7, while an empty value passes this check.
        if (!TextUtils.isEmpty(parent1_id) && parent1_id.length() != 18 && parent1_id.length() != 15) {
            Toast.makeText(this, this.getString(R.string.enrol_information_report_toast7), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TextUtils.isEmpty(((EditText) findViewById(R.id.et_parent1_tel)).getText().toString()) &&
                !Utils.isMobileNO(((EditText) findViewById(R.id.et_parent1_tel)).getText().toString())) {
            Toast.makeText(this, this.getString(R.string.enrol_information_report_toast4), Toast.LENGTH_SHORT).show();
            return;
        }

        String parent2_id = ((EditText) findViewById(R.id.et_parent2_id)).getText().toString();
        if (!TextUtils.isEmpty(parent2_id) && parent2_id.length() != 18 && parent2_id.length() != 15) {
            Toast.makeText(this, this.getString(R.string.enrol_information_report_toast8), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TextUtils.isEmpty(((EditText) findViewById(R.id.et_parent2_tel)).getText().toString()) &&
                !Utils.isMobileNO(((EditText) findViewById(R.id.et_parent2_tel)).getText().toString()) &&
                !Utils.isTextEmpty(((EditText) findViewById(R.id.et_parent2_tel)).getText().toString())) {
            Toast.makeText(this, this.getString(R.string.enrol_information_report_toast5), Toast.LENGTH_SHORT).show();
            return;
        }

        // Two parent phones that are both filled in must differ; an empty one skips the
        // comparison.
        String parent1_tel = ((EditText) findViewById(R.id.et_parent1_tel)).getText().toString();
        String parent2_tel = ((EditText) findViewById(R.id.et_parent2_tel)).getText().toString();

        if (!TextUtils.isEmpty(parent1_tel) && !TextUtils.isEmpty(parent2_tel)) {
            if (parent1_tel.equals(parent2_tel)) {
                Toast.makeText(this, R.string.phone_num_can_not_the_same, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // A pending photo is uploaded first and the save waits for the upload result, which calls
        // this method again.
        if (!Utils.isTextEmpty(mBase64Str)) {
            startUpload();
            return;
        }


        // The photo is required only when gender is non-zero and mAge is 18 or over, and only when no
        // upload is pending, since a pending upload returned earlier.
        if (gender != 0) {
            if (mAge >= 18 && Utils.isTextEmpty(mPath)) {
                Toast.makeText(this, this.getString(R.string.enrol_information_report_toast6), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The payload is built only after every check passed, and the dialog stays up until
        // taskFinished removes it.
        JSONObject jsonObj = getJSONObj();
        showDialogCustom(1001);

        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiSaveStudentInfo,
                DataLoader.getInstance().getEnrolSaveStudentInfoParams(jsonObj.toString()), this);
    }

    /**
     * Routes taps to the photo picker, the edit toggle, submit and the two pickers.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_view:
            case R.id.select_photo_id:
                // Both the photo and the upload area open the picker limited to one image, whose
                // result reaches onActivityResult.
                PictureSelector.create(this).openForPhotoInActivity(1);
                break;
            case R.id.textview_publish:
                // Each tap flips the edit state; changeEditButton hides this button while editing
                // is on.
                isEdit = !isEdit;
                changeEditButton();
                break;
            case R.id.btn_submit:
                submitData();
                break;
            case R.id.personal_jg:
                if (isEdit) {
                    CustomCommentView customCommentView = new CustomCommentView(this);
                    // The soft keyboard is closed before the picker opens.
                    customCommentView.hideKeyBoard(this);
                    // When the background parse has not finished yet, the main thread waits for it
                    // before the picker opens.
                    if (isLoaded) {
                        showPickerView();
                    } else {
                        try {
                            // join blocks the main thread until parsing ends; once it has ended,
                            // join returns at once, even after a parse failure.
                            thread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        showPickerView();
                    }
                }
                break;
            case R.id.personal_mz:
                if (isEdit) {
                    showPickerEthnicView();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills ethnicList from the fixed array on first use and opens a one-level picker that writes
     * the choice into the ethnicity row in black.
     */
    private void showPickerEthnicView() {
        if (ethnicList.size() <= 0) {
            ethnicList.addAll(Arrays.asList(ethnics));
        }

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
            // options1 is the index of the chosen row in ethnicList.
            String ethnic = ethnicList.size() > 0 ? ethnicList.get(options1) : "";
            tvPersonalMz.setTextColor(Color.parseColor("#000000"));
            tvPersonalMz.setText(ethnic);
        })
                .setTitleText("民族选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setCancelColor(ContextCompat.getColor(this, R.color.blue_2cc0bb))
                .setSubmitColor(ContextCompat.getColor(this, R.color.blue_2cc0bb))
                .build();

        // When a value is already shown, the matching entry is preselected; an unmatched value
        // leaves the picker's default selection.
        if (!tvPersonalMz.getText().equals("请选择")) {
            for (int i = 0; i < ethnicList.size(); i++) {
                if (ethnicList.get(i).equals(tvPersonalMz.getText().toString())) {
                    pvOptions.setSelectOptions(i);
                }
            }
        }

        pvOptions.setPicker(ethnicList);//添加数据
        pvOptions.show();
    }

    /**
     * Opens the three-level native-place picker and writes the choice as "province-city-area".
     */
    private void showPickerView() {// 弹出选择器
        // Example: choosing indexes 2, 0 and 5 gives options1Items.get(2) text, "-",
        // options2Items.get(2).get(0), "-", and options3Items.get(2).get(0).get(5); an empty level
        // leaves its part blank between the dashes.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
                //返回的分别是三个级别的选中位置
                String tx = (options1Items.size() > 0 ?
                        options1Items.get(options1).getPickerViewText() : "") +
                        "-" +
                        (options2Items.size() > 0
                                && options2Items.get(options1).size() > 0 ?
                                options2Items.get(options1)
                                        .get(option2) : "") +
                        "-" +
                        (options2Items.size() > 0
                                && options3Items.get(options1).size() > 0
                                && options3Items.get(options1).get(option2).size() > 0 ?
                                options3Items.get(options1).get(option2)
                                        .get(options3) : "");
                tvPersonalJg.setTextColor(Color.parseColor("#000000"));
                tvPersonalJg.setText(tx);
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setCancelColor(ContextCompat.getColor(this, R.color.blue_2cc0bb))
                .setSubmitColor(ContextCompat.getColor(this, R.color.blue_2cc0bb))
                .setContentTextSize(20)
                .build();

        // The three lists share the index layout that initJsonData builds, which the picker needs
        // to match levels.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * This runs once, on the worker thread started by the handler; a native-place click before it
     * finishes waits for it. options2Items.get(i) holds the city names of province i, and
     * options3Items.get(i).get(j) holds the areas of city j. These parallel indexes are what the
     * three-level picker relies on.
     */
    private void initJsonData() {//解析数据

        // The file is read from the app through Utils.getJson and parsed into one bean per
        // province.
        ArrayList<CityJsonBean> cityJsonBeans = parseData(Utils.getJson(this, "province.json"));
        // 添加省份数据
        options1Items = cityJsonBeans;
        for (int i = 0; i < cityJsonBeans.size(); i++) {//遍历省份
            ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）

            // Each city adds its name to the second level and a copy of its area list to the
            // third, so index j refers to the same city in both.
            for (int j = 0; j < cityJsonBeans.get(i).getCityList().size(); j++) {//遍历该省份的所有城市
                cityList.add(cityJsonBeans.get(i).getCityList().get(j).getName());
                ArrayList<String> city_AreaList = new ArrayList<>();//添加该城市所有地区数据
                city_AreaList.addAll(cityJsonBeans.get(i).getCityList().get(j).getArea());
                province_AreaList.add(city_AreaList);//添加该省所有地区数据
            }

			/*添加城市数据*/
            options2Items.add(cityList);

			/*添加地区数据*/
            options3Items.add(province_AreaList);
        }

        // Success is sent even after a parse failure; parseData has then already sent
        // MSG_LOAD_FAILED, and isLoaded becomes true with empty lists.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    /**
     * Parses a JSON array with one Gson bean per element; any exception is logged, reported
     * through MSG_LOAD_FAILED, and the beans parsed so far are returned.
     */
    public ArrayList<CityJsonBean> parseData(String result) {//Gson 解析
        ArrayList<CityJsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                CityJsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), CityJsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * worker thread are handled on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    // The thread check keeps a repeated MSG_LOAD_DATA from starting a second
                    // parse.
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread = new Thread(() -> initJsonData());
                        thread.start();
                    }
                    break;
                case MSG_LOAD_SUCCESS:
                    isLoaded = true;
                    break;
                case MSG_LOAD_FAILED:
                    Toast.makeText(NewcomersInformationReportActivity.this, "数据加载出错", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
