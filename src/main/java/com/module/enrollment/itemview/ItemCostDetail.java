/*
 * Cost detail row that reuses the payment row's label-and-value layout unchanged.
 */
package com.module.enrollment.itemview;

import android.content.Context;

/**
 * 费用明细一行，与缴费项目行相同
 */
public class ItemCostDetail extends ItemFinancePay {

    public ItemCostDetail(Context context, String label, String value) {
        super(context, label, value);
    }
}
