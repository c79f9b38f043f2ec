/*
 * Compound view that shows an application number and a colored status label. It inflates its own
 * layout into itself during construction, and afterwards setNumber and setStatue update the two
 * text views.
 */
package com.module.scholarship_module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.bhys.R;

public class ApplyStatueItem extends LinearLayout {

    private TextView mTvNumber;
    private TextView mTvStatue;

    public ApplyStatueItem(Context context) {
        this(context, null);
    }

    public ApplyStatueItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApplyStatueItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View inflate = View.inflate(context, R.layout.view_apply_statue, this);
        mTvNumber = inflate.findViewById(R.id.tv_apply_number);
        mTvStatue = inflate.findViewById(R.id.tv_statue_statue);
    }

    /**
     * The number is inserted into a format string resource, so the surrounding wording comes from
     * resources.
     */
    public void setNumber(String applyNumber) {
        mTvNumber.setText(String.format(getContext().getString(R.string.scholarship_apply_number_2), applyNumber));
    }

    /**
     * Takes the status as a string code; example: "2" shows the pass string in blue.
     */
    public void setStatue(String statue) {
        String statueText = "";
        // Code "0" and any unknown code keep this yellow; unknown codes also leave the text empty.
        int statueColor = R.color.yellow_FD8000;
        // A switch on a String throws NullPointerException when statue is null, so callers must
        // pass a code.
        switch (statue) {
            case "0":
                statueText = getContext().getString(R.string.scholarship_pending_review);
                break;
            case "1":
                statueText = getContext().getString(R.string.scholarship_reviewing);
                statueColor = R.color.green_40C150;
                break;
            case "2":
                statueText = getContext().getString(R.string.scholarship_pass);
                statueColor = R.color.blue_FF01A3FF;
                break;
            case "3":
                statueText = getContext().getString(R.string.scholarship_refuse);
                statueColor = R.color.red_DD504F;
                break;
            case "4":
                statueText = "驳回";
                statueColor = R.color.red_DD504F;
                break;
        }
        mTvStatue.setText(statueText);
        mTvStatue.setTextColor(getResources().getColor(statueColor));
    }
}
