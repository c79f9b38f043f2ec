/*
 * Shows one enrolment item that asks the student whether it should be handled, lets them pick "no"
 * (0) or "yes" (1), and saves that choice. onCreate requests the item, and taskFinished stores its
 * "item" object in resultData and calls setupView. setupView draws the saved choice for a
 * completed item and loads the explanation into the web view. Taps go through onCheckClick and
 * onSubmitClick to the inherited confirm dialog, and startSaveDataTask then sends dealStatus. On
 * success taskFinished patches resultData locally and redraws rather than refetching, while
 * dealStatus stays -1 until a choice is tapped or loaded.
 */
package com.module.enrollment.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.Utils;
import com.zc.bhys.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountHandleActivity extends EnrollManageActivity {

    TextView mSubmitTV;
    View mCheckNOView, mCheckYESView;

    /**
     * 处理状态 0:不处理,1:处理
     */
    private int dealStatus = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_account_handle);
        if (getIntent() != null) {
            titleText(getIntent().getStringExtra("title"));

            // The same "code" and "id" extras are read again in startSaveDataTask, so the save
            // targets the item loaded here.
            String code = getIntent().getStringExtra("code");
            String id = getIntent().getStringExtra("id");
            showDialogCustom(1001);
            HashMap<String, Object> params = new HashMap<>();
            params.put("code", code);
            // An empty or missing id is left out, so the lookup then goes by code alone.
            if (!Utils.isTextEmpty(id))
                params.put("id", id);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolGetSelfService, params, this);
        }
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();

        mCheckNOView = findViewById(R.id.account_handle_check_no);
        mCheckYESView = findViewById(R.id.account_handle_check_yes);
        mSubmitTV = (TextView) findViewById(R.id.tv_submit);

        findViewById(R.id.account_view_handle_check_no).setOnClickListener(this);
        findViewById(R.id.account_view_handle_check_yes).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);

        // Selected marks the bottom button as active, and an item that is not yet completed keeps
        // this state, so onSubmitClick accepts taps on it.
        mSubmitTV.setSelected(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_view_handle_check_no:
                onCheckClick(0);
                break;
            case R.id.account_view_handle_check_yes:
                onCheckClick(1);
                break;

            case R.id.textview_publish:
                changeEditUI();
                break;
            case R.id.tv_submit:
                onSubmitClick();
                break;
        }
    }

    @Override
    protected void setupView() {
        if (resultData == null)
            return;
        // The bottom button only appears once data has loaded.
        mSubmitTV.setVisibility(View.VISIBLE);
        // For a completed item the edit control shows only while it has not expired, and the
        // stored choice is drawn; for an open item dealStatus stays -1 until the user taps.
        if (resultData.optInt("completeStatus") == 1) {
            eidt_tv.setVisibility(resultData.optBoolean("isExpire") ? View.GONE : View.VISIBLE);
            dealStatus = resultData.optInt("dealStatus");
            updateEditIcon(dealStatus);
        }
        // The explanation is reloaded on every setupView call, including the redraw after a save.
        mWebView.loadUrlHtml(this, resultData.optString("explain"));
    }

    /**
     * 更改对勾图标
     */
    private void updateEditIcon(int dealStatus) {
        // In edit mode the chosen box gets the same icon onCheckClick uses, otherwise a read-only
        // variant; e.g. dealStatus 0 outside edit mode marks the "no" box with
        // icon_gouxuan_per_fang.
        int sourceID = eidtModel ? R.drawable.icon_gouxuan_fang : R.drawable.icon_gouxuan_per_fang;
        if (dealStatus == 1) {
            mCheckYESView.setBackgroundResource(sourceID);
            mCheckNOView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
        } else {
            mCheckNOView.setBackgroundResource(sourceID);
            mCheckYESView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
        }
        mSubmitTV.setText(eidtModel ? getString(R.string.commit) : getString(R.string.enroll_finish));
        mSubmitTV.setBackgroundResource(eidtModel ? R.drawable.selector_red_job : R.drawable.selector_ignore);
        mSubmitTV.setTextColor(Color.parseColor(eidtModel ? "#ffffff" : "#909090"));
        // Outside edit mode the button is deselected, so onSubmitClick ignores it and a finished
        // item cannot be resubmitted.
        mSubmitTV.setSelected(eidtModel);
    }

    /**
     * 单击 选中框 事件
     */
    private void onCheckClick(int position) {
        // Nothing can be chosen before the item has loaded, and a completed item is read-only
        // unless edit mode is on.
        if (resultData == null || resultData.optInt("completeStatus") == 1 && !eidtModel) {
            return;
        }
        // Records the tapped 0 or 1, which onSubmitClick checks and startSaveDataTask sends.
        dealStatus = position;
        if (position == 1) {
            mCheckYESView.setBackgroundResource(R.drawable.icon_gouxuan_fang);
            mCheckNOView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
        } else {
            mCheckNOView.setBackgroundResource(R.drawable.icon_gouxuan_fang);
            mCheckYESView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
        }
    }

    /**
     * 点击底部按钮事件
     */
    private void onSubmitClick() {
        if (mSubmitTV.isSelected()) {
            // -1 means neither box was chosen, so a hint is shown instead of the confirm dialog.
            if (dealStatus == -1) {
                Toast.makeText(AccountHandleActivity.this, getString(R.string.entroll_account_handle_tips), Toast.LENGTH_SHORT).show();
            } else {
                showConfirmDialog(R.string.entroll_account_handle_dialog_confirm);
            }
        }
    }

    /**
     * 点击确认按钮
     */
    @Override
    protected void startSaveDataTask() {
        try {
            JSONObject json = new JSONObject();
            // Only the choice goes in the data object; the item itself is identified by the
            // intent's id and code.
            json.put("dealStatus", dealStatus);
            showDialogCustom(1001);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("id", getIntent().getStringExtra("id"));
            params.put("code", getIntent().getStringExtra("code"));
            params.put("data", json);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiSaveData, params, this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean isSuccess) {
        super.taskFinished(type, result, isSuccess);
        // httperror comes from the inherited handler, and on a failed request nothing here touches
        // resultData or the views.
        if (httperror) {
            return;
        }
        switch (type) {
            case TaskOrMethod_EnrolGetSelfService:
                if (result instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) result;
                    // Without an "item" key resultData keeps its previous value and the page is
                    // not redrawn.
                    if (jsonObject.has("item")) {
                        resultData = jsonObject.optJSONObject("item");
                        setupView();
                    }
                }
                break;
            case TaskOrMethod_ApiSaveData:
                try {
                    // Rewriting isExpire stores false when the key was missing, so the next
                    // setupView reads a definite value.
                    resultData.put("isExpire", resultData.optBoolean("isExpire"));
                    resultData.put("completeStatus", 1);
                    resultData.put("dealStatus", dealStatus);
                    // Leaving edit mode before setupView makes updateEditIcon draw the read-only
                    // icons and a deselected button.
                    eidtModel = false;
                    setupView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Tells the starting activity that the item changed.
                setResult(RESULT_OK);
                Toast.makeText(this, getString(R.string.information_report_toast_submit), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null)
            mWebView.onCusResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null)
            mWebView.onCusPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is hidden and detached from its parent layout before destroy is called on
        // it.
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            if (mMainLayout != null) {
                mMainLayout.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }
}
