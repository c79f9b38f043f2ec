/*
 * Read-only view of one award, laying out its time, name and issuing unit as three CommonTextItem
 * rows inflated from its own layout.
 */
package com.module.scholarship_module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.module.scholarship_module.entity.AwardsEntity;
import com.zc.bhys.R;

public class AwardsDetailsView extends LinearLayout {

    private CommonTextItem mTiTime;
    private CommonTextItem mTiName;
    private CommonTextItem mTiUnit;


    public AwardsDetailsView(Context context) {
        this(context, null);
    }

    public AwardsDetailsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AwardsDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View inflate = View.inflate(context, R.layout.view_awards_details, this);
        mTiTime = inflate.findViewById(R.id.ti_time);
        mTiName = inflate.findViewById(R.id.ti_name);
        mTiUnit = inflate.findViewById(R.id.ti_unit);
    }

    /**
     * Copies the entity's three fields into the rows as text; later changes to the entity are not
     * shown until setData is called again.
     */
    public void setData(AwardsEntity awardsEntity) {
        mTiTime.setContent(awardsEntity.getTime());
        mTiName.setContent(awardsEntity.getName());
        mTiUnit.setContent(awardsEntity.getUnit());
    }
}
