/*
 * Shows a phone card self-service item and records whether the user finished activating it.
 * initData requests the item by the intent's code and optional id; the result fills the web view
 * with intro HTML, stores the Android link in mUrl and shows either the unfinished pair of buttons
 * or the finished button. Tapping the card area opens mUrl with ACTION_VIEW. The two unfinished
 * buttons set mStatus and open a confirm dialog; confirmClick then saves status 1 to the server or
 * closes the screen for status 0.
 */
package com.module.enrollment.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.base.NavbarActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.Utils;
import com.common.view.CustomWebView;
import com.google.gson.Gson;
import com.module.enrollment.Bean.PhoneCardResultBean;
import com.module.enrollment.itemview.ApplySubmitDialog;
import com.zc.bhys.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ApplySubmitDialog gets this activity as its callback, and confirmClick reads mStatus to decide
 * the action.
 */
public class PhoneCardActivationActivity extends NavbarActivity implements ApplySubmitDialog.ConfirmCallback {

    private CustomWebView mCustomWebView;
    private RelativeLayout mRlPhoneCard;
    /**
     * Null until the self-service result arrives, so card taps do nothing before then.
     */
    private String mUrl;
    /**
     * Assigned at the end of onCreate; dialogs and toasts use it as their context.
     */
    private Context mContext;
    private Button mBtnIFinished;
    private Button mBtnNextTime;
    private LinearLayout mLlUnfinished;
    private Button mBtnFinished;
    private int mStatus;

    /**
     * Puts the title, code and id extras that initData and startSaveDataTask read back.
     */
    public static void startPhoneCardActivationActivity(Context context, String title, String code, String id) {
        Intent intent = new Intent(context, PhoneCardActivationActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("code", code);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_card_activation);
        initView();
        initData();
        setWidgetListener();
        mContext = this;
    }

    private void initView() {
        mCustomWebView = (CustomWebView) findViewById(R.id.custom_webView);
        mRlPhoneCard = (RelativeLayout) findViewById(R.id.rl_phone_card);
        mBtnIFinished = (Button) findViewById(R.id.btn_i_finished);
        mBtnNextTime = (Button) findViewById(R.id.btn_next_time);
        mLlUnfinished = (LinearLayout) findViewById(R.id.ll_unfinished);
        mBtnFinished = (Button) findViewById(R.id.btn_finished);
    }

    private void initData() {
        final Intent intent = getIntent();
        // With no intent, there is no title and no request.
        if (intent != null) {
            titleText(intent.getStringExtra("title"));
            final String code = intent.getStringExtra("code");
            final String id = getIntent().getStringExtra("id");

            showDialogCustom(1001);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("code", code);

            // id is sent only when non-empty, while code is always put, even when null.
            if (!Utils.isTextEmpty(id)) {
                params.put("id", id);
            }

            // Answered in the TaskOrMethod_EnrolGetSelfService branch of taskFinished.
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolGetSelfService , params, this);
        }
    }

    private void setWidgetListener() {
        mBtnIFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatus = 1;
                showDialog();
            }
        });

        mBtnNextTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatus = 0;
                showDialog();
            }
        });

        mRlPhoneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调起功能
                // Nothing opens while the link has not loaded.
                if (Utils.isTextEmpty(mUrl)) {
                    return;
                }
                Uri uri = Uri.parse(mUrl);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
    }

    /**
     * Asks a different question depending on mStatus; the answer arrives in confirmClick.
     */
    private void showDialog() {
        String content = "";
        if (mStatus == 1) {
            content = getString(R.string.whether_confirm);
        } else {
            content = getString(R.string.whether_next_time);
        }
        ApplySubmitDialog applySubmitDialog = new ApplySubmitDialog(mContext, content, getString(R.string.yes2), getString(R.string.no), this);
        // The transparent window background lets the dialog's own layout define its visible shape.
        applySubmitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        applySubmitDialog.show();
    }

    /**
     * Wraps the status as "recieveStatus" inside a JSON "data" value. JSONObject.put declares
     * JSONException, hence the catch; on that path no dialog or request is started.
     */
    private void startSaveDataTask(int status) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("recieveStatus", status);
            showDialogCustom(1001);

            HashMap<String, Object> params = new HashMap<String, Object>();

            // Unlike initData, id is sent as read from the intent, even when empty.
            params.put("id", getIntent().getStringExtra("id"));
            params.put("code", getIntent().getStringExtra("code"));
            params.put("data", jsonObject);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiSaveData, params, this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void taskFinished(TaskType type, Object data, boolean isSuccess) {
        super.taskFinished(type, data, isSuccess);
        // Closed before the early returns so a failed result doesn't leave it open.
        removeDialogCustom();
        if (data == null) {
            return;
        }

        if (data instanceof Error) {
            Toast.makeText(mContext, ((Error) data).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Exceptions and bare strings are also treated as messages, so only other data objects
        // reach the switch.
        if (data instanceof Exception) {
            Toast.makeText(mContext, ((Exception) data).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (data instanceof String) {
            Toast.makeText(mContext, (String) data, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (type) {

            case TaskOrMethod_EnrolGetSelfService:
                // data + "" uses the object's toString, for a JSONObject its JSON text, which Gson
                // then maps onto the bean.
                PhoneCardResultBean phoneCardResultBean = new Gson().fromJson(data + "", PhoneCardResultBean.class);
                PhoneCardResultBean.ItemBean item = phoneCardResultBean.getItem();
                // A completeStatus of 0 offers the two choice buttons; any other value shows the
                // finished button.
                if (item.getCompleteStatus() == 0) {
                    //未完成
                    mLlUnfinished.setVisibility(View.VISIBLE);
                    mBtnFinished.setVisibility(View.GONE);
                } else {
                    //已完成
                    mLlUnfinished.setVisibility(View.GONE);
                    mBtnFinished.setVisibility(View.VISIBLE);
                }
                // The intro is rendered as HTML inside the web view.
                mCustomWebView.loadUrlHtml(mContext, item.getIntro());
                mUrl = item.getAndroidUrl();
                break;
            case TaskOrMethod_ApiSaveData:
                // Status 1 keeps the screen open and switches it to the finished state; otherwise
                // the screen closes.
                if (mStatus == 1) {
                    Toast.makeText(mContext, R.string.activating_success, Toast.LENGTH_LONG).show();
                    mLlUnfinished.setVisibility(View.GONE);
                    mBtnFinished.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
                break;
        }

    }

    @Override
    public void confirmClick() {
        // Only status 1 is saved; for "next time" the screen closes without any request.
        if (mStatus == 1) {
            startSaveDataTask(mStatus);
        } else {
            finish();
        }

    }

}
