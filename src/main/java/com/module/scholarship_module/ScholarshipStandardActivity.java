/*
 * Renders a scholarship application from the full info JSON passed as an extra. onCreate parses it
 * once and fills the status, time, phone and reason items. It then appends one view for each
 * concluded review and one for each award.
 */
package com.module.scholarship_module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.common.base.NavbarActivity;
import com.common.util.JsonUtil;
import com.module.scholarship_module.entity.AwardsEntity;
import com.module.scholarship_module.entity.ScholarshipInfoEntity;
import com.module.scholarship_module.view.ApplyStatueItem;
import com.module.scholarship_module.view.ApprovalCommentsView;
import com.module.scholarship_module.view.AwardsDetailsView;
import com.module.scholarship_module.view.CommonTextItem;
import com.zc.bhys.R;

import java.util.List;

/**
 * 功能：申请中的助学金详情（状态、审批意见、获奖经历）
 */
public class ScholarshipStandardActivity extends NavbarActivity {

    /**
     * json 是 TaskOrMethod_ScholarshipInfo 返回的全文
     */
    public static void startActivity(Context context, String json) {
        Intent intent = new Intent(context, ScholarshipStandardActivity.class);
        intent.putExtra("json", json);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scholarship_standard);
        titleText(R.string.scholarship_standard_title);
        // The json extra must contain data with reviews and awards lists, which the code below
        // uses directly.
        ScholarshipInfoEntity.Data data = JsonUtil.GsonToBean(getIntent().getStringExtra("json"), ScholarshipInfoEntity.class).getData();
        List<ScholarshipInfoEntity.Data.Reviews> reviews = data.getReviews();
        ApplyStatueItem statueItem = findViewById(R.id.asi_statue);
        statueItem.setNumber(data.getSerialNumber());
        // 申请中("-3")显示最后一级审批的状态
        statueItem.setStatue(reviews.isEmpty() ? data.getStatus() : reviews.get(reviews.size() - 1).getStatus());
        ((CommonTextItem) findViewById(R.id.ti_apply_time)).setContent(data.getApplyTime());
        ((CommonTextItem) findViewById(R.id.ti_phone)).setContent(data.getPhone());
        ((CommonTextItem) findViewById(R.id.ti_reason)).setContent(data.getReason());
        LinearLayout llReviews = findViewById(R.id.ll_reviews);
        // 只列出已有结论的审批："0" 待审、"1" 审核中的还没有意见
        for (ScholarshipInfoEntity.Data.Reviews review : reviews) {
            // Comparing through the literal gives false, not an exception, when a review's status
            // is null.
            if ("0".equals(review.getStatus()) || "1".equals(review.getStatus())) {
                continue;
            }
            ApprovalCommentsView view = new ApprovalCommentsView(this);
            view.setData(review);
            llReviews.addView(view);
        }
        LinearLayout llAwards = findViewById(R.id.ll_awards);
        // Awards appear in JSON order, each in its own detail view.
        for (AwardsEntity award : data.getAwards()) {
            AwardsDetailsView view = new AwardsDetailsView(this);
            view.setData(award);
            llAwards.addView(view);
        }
    }
}
