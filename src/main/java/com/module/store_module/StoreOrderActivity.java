/*
 * Shows the signed-in user's store orders in a pull-to-refresh list. loadData requests the order
 * list without parameters. taskFinished either shows an Error as a toast or refills the orders
 * list from the answer's items array, then notifies the adapter built over that list. Each row
 * formats the order number and amount through string resources and maps the status code to a paid
 * or unpaid label.
 */
package com.module.store_module;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.common.base.PullRefreshActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.view.recyclerviewAdapter.CommonAdapter;
import com.common.view.recyclerviewAdapter.MultiItemTypeAdapter;
import com.common.view.recyclerviewAdapter.base.ViewHolder;
import com.zc.bhys.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：我的订单（当前登录用户的订单）
 */
public class StoreOrderActivity extends PullRefreshActivity {

    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place.
     */
    private List<JSONObject> orders = new ArrayList<>();
    private CommonAdapter<JSONObject> listAdapter;

    @Override
    protected void loadView() {
        super.loadView();
        titleText(R.string.store_order_title);
    }

    @Override
    protected MultiItemTypeAdapter getAdapter() {
        return listAdapter = new CommonAdapter<JSONObject>(this, R.layout.item_store_order, orders) {
            @Override
            protected void convert(ViewHolder holder, JSONObject item, int position) {
                holder.setText(R.id.tv_order_num, String.format(getString(R.string.store_order_num), item.optString("orderNum")));
                holder.setText(R.id.tv_name, item.optString("name"));
                holder.setText(R.id.tv_money, String.format(getString(R.string.store_price), item.optString("money")));
                // status "1" 已支付，"0" 未支付
                holder.setText(R.id.tv_status, getString("1".equals(item.optString("status")) ? R.string.store_paid : R.string.store_unpaid));
            }
        };
    }

    @Override
    protected void itemClick(View v, RecyclerView.ViewHolder holder, int position) {
        // 订单信息已全部显示在行内，点击无操作
    }

    @Override
    protected void loadData() {
        // Null params ask for the whole list. StorePayFinishActivity reuses this same task type
        // with a dealNumber parameter to fetch a single order.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_StoreOrderList, null, this);
    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean isSuccess) {
        super.taskFinished(type, result, isSuccess);
        // Ends the refresh on every answer, whether it is an error or not.
        stopLoad();
        if (result instanceof Error) {
            toast(((Error) result).getMessage());
        } else if (type == TaskType.TaskOrMethod_StoreOrderList && result instanceof JSONObject) {
            // Clearing first makes a refresh replace the rows rather than append to them.
            orders.clear();
            JSONArray array = ((JSONObject) result).optJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                orders.add(array.optJSONObject(i));
            }
            listAdapter.notifyDataSetChanged();
        }
    }
}
