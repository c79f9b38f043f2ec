/*
 * Shows the student's profile header and their dormitory allocation status, with a button that
 * opens an external app or offers its mobile site instead. onCreate fills the header from the
 * stored user info, then init binds the views and requests the enrolment item. taskFinished shows
 * the item's explanation and turns its completeStatus into a status line.
 */
package com.module.enrollment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.base.NavbarActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.Utils;
import com.common.widget.BaseTransparentDialog;
import com.module.enter_module.NewcomersInformation;
import com.zc.bhys.R;

import org.json.JSONObject;

public class DormitoryAllocationActivity extends NavbarActivity {
    private Context mContext;
    private JSONObject mUserInfoObj;
    private NewcomersInformation mNewcomersInformation;
    private LinearLayout mLlWeb;
    private TextView mTvStatus, mTvExplain;
    private Button mBtnYiban;
    private JSONObject itemJsonObj;

    public static void StartAct(Context context) {
        Intent intent = new Intent(context, DormitoryAllocationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dormitory_allocation);
        this.mContext = this;
        initUserData();
        init();
    }

    private void init() {
        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mTvExplain = (TextView) findViewById(R.id.tv_explain);
        mLlWeb = (LinearLayout) findViewById(R.id.ll_web);
        mBtnYiban = (Button) findViewById(R.id.btn_yiban);

        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title))
            titleText(title);

        // The progress dialog shown here is removed at the start of taskFinished.
        showDialogCustom(1001);
        // Both extras present sends both params, code alone sends only code, and otherwise only id
        // is sent, even when it is null.
        if (getIntent().getStringExtra("code") != null && getIntent().getStringExtra("id") != null) {
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetEnrol, DataLoader.getInstance().getEnrolGetEnrolParams(getIntent().getStringExtra("id"),
                    getIntent().getStringExtra("code")), this);
        } else if (getIntent().getStringExtra("code") != null) {
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetEnrol, DataLoader.getInstance().getEnrolGetEnrolParamsCode(getIntent().getStringExtra("code")), this);
        } else {
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetEnrol, DataLoader.getInstance().getEnrolGetEnrolParams(getIntent().getStringExtra("id")), this);
        }
        mBtnYiban.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartLearnClick();
            }
        });

    }

    /**
     * 初始化用户数据
     */
    private void initUserData() {
        mNewcomersInformation = (NewcomersInformation) this.findViewById(R.id.information);
        // A type of 1 turns on the inform-book mode and shows its view; any other value, including
        // a missing extra read as 0, turns it off.
        if (getIntent().getIntExtra("type", 0) == 1) {
            mNewcomersInformation.isInformBook(true);
            findViewById(R.id.inform_book).setVisibility(View.VISIBLE);
        } else {
            mNewcomersInformation.isInformBook(false);
        }
        // The header's next-step row is always hidden on this screen.
        mNewcomersInformation.findViewById(R.id.layout_next_step).setVisibility(View.GONE);
        mUserInfoObj = DataLoader.getInstance().getUserInfoObj();
        // Without stored user info the header keeps its layout defaults.
        if (mUserInfoObj != null) {
            mNewcomersInformation.setFirstText(mUserInfoObj.optString("xm"));
            // Each value is put into a localized format string, e.g. zymc fills
            // enrol_inform_specialty.
            mNewcomersInformation.setSecondText(String.format(getString(R.string.enrol_inform_book_number), mUserInfoObj.optString("sfzh")));
            mNewcomersInformation.setThirdText(String.format(getString(R.string.enrol_inform_specialty), mUserInfoObj.optString("zymc")));
            if (mUserInfoObj.has("gktx"))
                mNewcomersInformation.setPicture(mUserInfoObj.optString("gktx"));
            if (mUserInfoObj.has("yxmc")) {
                mNewcomersInformation.setFourthText(String.format(getString(R.string.enrol_belong_college), mUserInfoObj.optString("yxmc")));
            }
        }
    }

    /**
     * 点击进入易班事件
     */
    private void onStartLearnClick() {
        // If the app is installed (checked by package name) it opens directly; otherwise the user
        // is asked before the browser opens.
        if (Utils.checkApkExist(mContext, "com.yiban.app")) {
            Utils.forwardOtherApp(mContext, "com.yiban.app");
        } else {
            showConfirmDialog(getString(R.string.entroll_entrance_education_dialog_install_app_confirm));
        }
    }

    /**
     * 显示易班确认弹窗
     */
    private void showConfirmDialog(String content) {
        final BaseTransparentDialog confirmdialog = new BaseTransparentDialog(this, R.style.common_dialog);
        View contentview = View.inflate(this, R.layout.dialog_comfirm_donation, null);
        TextView contentTV = (TextView) contentview.findViewById(R.id.tv_tips_content);
        contentTV.setText(content);
        contentview.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmdialog.dismiss();
                Utils.startBrowser(mContext, "http://www.yiban.cn/mobile/index.html");
            }
        });
        contentview.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmdialog.dismiss();
            }
        });
        // Only the two buttons close the dialog; touches outside it are ignored.
        confirmdialog.setCanceledOnTouchOutside(false);
        confirmdialog.setView(contentview);
        confirmdialog.show();
    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean isSuccess) {
        super.taskFinished(type, result, isSuccess);
        removeDialogCustom();
        // Only null and Error results are filtered here; anything else reaches the switch and is
        // ignored unless it is JSON.
        if (result == null) {
            return;
        }
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (type) {
            case TaskOrMethod_ApiGetEnrol:
                if (result instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) result;
                    if (jsonObject.optJSONObject("item") != null) {
                        itemJsonObj = jsonObject.optJSONObject("item");
                        // An empty or missing explanation hides the whole explanation block.
                        if (!TextUtils.isEmpty(itemJsonObj.optString("explain"))) {
                            mLlWeb.setVisibility(View.VISIBLE);
                            mTvExplain.setText(itemJsonObj.optString("explain"));
                        } else {
                            mLlWeb.setVisibility(View.GONE);
                        }

                        String status = "";
                        // optInt returns 0 for a missing key, so such an item gets the payment
                        // reminder.
                        int completeStatus = itemJsonObj.optInt("completeStatus");
                        if (completeStatus == 0) {
                            status = "请及时缴费，以确保宿舍安排";
                        } else if (completeStatus == 2) {
                            status = "已为您预留好宿舍，学校正在分配中";
                        } else {
                            // Any other value, such as 1, turns the line green and shows the bed;
                            // e.g. floor "3", room "302" and ch "2" read as 3-302-2 followed by
                            // the bed suffix.
                            mTvStatus.setBackground(mContext.getResources().getDrawable(R.drawable.radius5_green));
                            status = "您宿舍安排在" + itemJsonObj.optString("floor") + "-" + itemJsonObj.optString("room") +
                                    "-" + itemJsonObj.optString("ch") + "床，入学当天请依此办理宿舍入住";
                        }
                        mTvStatus.setText(status);
                    }
                }
                break;
        }
    }
}
