/*
 * Collects a phone number, a required reason and any number of award rows, then sends them as one
 * JSON string under the data parameter. Submit walks the awards container, keeping only rows with
 * a non-empty award name. The loading dialog is shown in taskStarted and removed in taskFinished.
 * A successful JSON response shows a toast and closes the screen.
 */
package com.module.scholarship_module;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.common.base.NavbarActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.google.gson.Gson;
import com.module.scholarship_module.entity.AwardsEntity;
import com.module.scholarship_module.view.AwardsInputView;
import com.module.scholarship_module.view.CommonInputItem;
import com.zc.bhys.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：申请国家助学金（联系电话、申请理由、获奖经历）
 */
public class ApplyScholarshipActivity extends NavbarActivity {

    private CommonInputItem mIiPhone;
    private CommonInputItem mIiReason;
    private LinearLayout mLlAwards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_scholarship);
        titleText(R.string.scholarship_apply_title);
        mIiPhone = findViewById(R.id.ii_phone);
        mIiReason = findViewById(R.id.ii_reason);
        mLlAwards = findViewById(R.id.ll_awards);
        // 每点一次多一行获奖经历
        findViewById(R.id.btn_add_award).setOnClickListener(v -> mLlAwards.addView(new AwardsInputView(this)));
        findViewById(R.id.btn_submit).setOnClickListener(v -> applyScholarship());
    }

    private void applyScholarship() {
        String reason = mIiReason.getContent();
        // Only the reason is checked; the phone is sent as typed, even when empty.
        if (reason.isEmpty()) {
            toast(getString(R.string.scholarship_reason_empty));
            return;
        }
        // 只提交填了奖项名称的行
        List<AwardsEntity> awards = new ArrayList<>();
        for (int i = 0; i < mLlAwards.getChildCount(); i++) {
            // The cast holds because the add button is the only code that adds children to this
            // container, and it only adds AwardsInputView rows.
            AwardsInputView row = (AwardsInputView) mLlAwards.getChildAt(i);
            if (!row.getAwardName().isEmpty()) {
                awards.add(new AwardsEntity(row.getAwardDate(), row.getAwardName(), row.getAwardDepartment()));
            }
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("phone", mIiPhone.getContent());
        data.put("reason", reason);
        data.put("awards", awards);
        HashMap<String, Object> params = new HashMap<>();
        // Gson serializes the whole map, award list included, so the server receives one nested
        // text such as {phone, reason, awards:[...]}.
        params.put("data", new Gson().toJson(data));
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ScholarshipApply, params, this);
    }

    @Override
    public void taskStarted(TaskType type) {
        super.taskStarted(type);
        showDialogCustom(1001);
    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean isSuccess) {
        super.taskFinished(type, result, isSuccess);
        removeDialogCustom();
        // Any other result only closes the dialog.
        if (result instanceof Error) {
            toast(((Error) result).getMessage());
        } else if (type == TaskType.TaskOrMethod_ScholarshipApply && result instanceof JSONObject) {
            toast(getString(R.string.submit_success));
            finish();
        }
    }
}
