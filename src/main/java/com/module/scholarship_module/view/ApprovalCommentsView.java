/*
 * Shows one review step of a scholarship application: a title naming the reviewing stage, a pass
 * or refuse result, and the reviewer's remark. setData maps the review process code to a title,
 * and maps the status code to the result text and its color.
 */
package com.module.scholarship_module.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.module.scholarship_module.entity.ScholarshipInfoEntity;
import com.zc.bhys.R;

public class ApprovalCommentsView extends LinearLayout {

    private TextView mTvTitle;
    private CommonTextItem mTiStatue;
    private TextView mTvRemark;

    public ApprovalCommentsView(Context context) {
        this(context, null);
    }

    public ApprovalCommentsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApprovalCommentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View inflate = View.inflate(context, R.layout.view_approval_comments, this);
        mTvTitle = inflate.findViewById(R.id.tv_title);
        mTiStatue = inflate.findViewById(R.id.ti_status);
        mTvRemark = inflate.findViewById(R.id.tv_remark);
    }

    public void setData(ScholarshipInfoEntity.Data.Reviews reviews) {
        String title = "";
        // Process codes "1" to "3" map to counselor, department secretary and student office
        // titles, and any other code leaves the title empty; a null code throws, as any switch on
        // a String does.
        switch (reviews.getReviewProcess()) {
            case "1":
                title = getContext().getString(R.string.scholarship_counselor_approval);
                break;
            case "2":
                title = getContext().getString(R.string.scholarship_department_secretary_approval);
                break;
            case "3":
                title = getContext().getString(R.string.scholarship_student_office_approval);
                break;
        }
        mTvTitle.setText(title);
        // Only status "2" counts as passed; every other status, including null, shows as refused.
        mTiStatue.setContent(TextUtils.equals(reviews.getStatus(), "2") ? getContext().getString(R.string.scholarship_pass) : getContext().getString(R.string.scholarship_refuse));
        // Passed results are shown in gray and refused ones in red, using the same test as the
        // line above.
        mTiStatue.setContentColor(TextUtils.equals(reviews.getStatus(), "2") ? R.color.gray_80 : R.color.red_DD504F);
        mTvRemark.setText(reviews.getRemark());
    }
}
