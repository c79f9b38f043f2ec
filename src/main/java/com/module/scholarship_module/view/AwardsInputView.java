/*
 * Editable form for one award: a date chosen from a picker, an award name and a department. The
 * picker is built once during construction and shown when the date row is tapped, and its
 * selection callback writes the date as yyyy-MM-dd into the date text. The getters read back
 * trimmed text, clear empties all three fields, and setData fills them from an AwardsEntity.
 */
package com.module.scholarship_module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.module.scholarship_module.entity.AwardsEntity;
import com.picker.pickerview.builder.TimePickerBuilder;
import com.picker.pickerview.listener.OnTimeSelectListener;
import com.picker.pickerview.view.TimePickerView;
import com.zc.bhys.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AwardsInputView extends LinearLayout {

    private ImageView mIvClear;
    private TextView mTvDate;
    private EditText mEtAwardsName;
    private EditText mEtDepartment;
    private TimePickerView mEndTimePicker;

    public AwardsInputView(Context context) {
        this(context, null);
    }

    public AwardsInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AwardsInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View inflate = View.inflate(context, R.layout.view_awards, this);
        mTvDate = inflate.findViewById(R.id.tv_date);
        mIvClear = inflate.findViewById(R.id.iv_clear);
        LinearLayout llDate = inflate.findViewById(R.id.ll_date);
        mEtAwardsName = inflate.findViewById(R.id.et_awards_name);
        mEtDepartment = inflate.findViewById(R.id.et_awards_department);
        // The clear icon wipes every field, not just one.
        mIvClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        llDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mEndTimePicker is assigned later in initView, but this only runs on a tap, after
                // construction has finished.
                mEndTimePicker.show();
            }
        });
        //获取时间控件
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Calendar month 0 is January, so the range opens on January 1 of the year ten years
        // before the current one and ends at the current moment.
        startDate.set(endDate.get(Calendar.YEAR) - 10, 0, 1);
        // The boolean array turns on the year, month and day columns and hides hour, minute and
        // second; the picker opens on the current date.
        mEndTimePicker = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                mTvDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
            }
        }).setTitleText("请选择日期")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setRangDate(startDate, endDate)
                .setDate(endDate)
                .build();
    }

    /**
     * Returns what the text view shows, so a date never picked comes back as an empty string.
     */
    public String getAwardDate() {
        return mTvDate.getText().toString().trim();
    }

    public String getAwardName() {
        return mEtAwardsName.getText().toString().trim();
    }

    public String getAwardDepartment() {
        return mEtDepartment.getText().toString().trim();
    }

    public void clear() {
        mTvDate.setText("");
        mEtAwardsName.setText("");
        mEtDepartment.setText("");
    }

    public void setData(AwardsEntity awardsEntity) {
        mTvDate.setText(awardsEntity.getTime());
        mEtAwardsName.setText(awardsEntity.getName());
        mEtDepartment.setText(awardsEntity.getUnit());

    }
}
