/*
 * Lists the goods of one category without any network call. loadData parses the Data extra as a
 * JSON array of categories. For a category whose id equals the nativeCode extra, it sets the title
 * from the category name and copies the category's goods into the list that the adapter shows.
 * Each row shows the goods name and a price formatted through store_price, and taps do nothing.
 */
package com.module.store_module;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.common.base.PullRefreshActivity;
import com.common.view.recyclerviewAdapter.CommonAdapter;
import com.common.view.recyclerviewAdapter.MultiItemTypeAdapter;
import com.common.view.recyclerviewAdapter.base.ViewHolder;
import com.zc.bhys.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：预约商品详情，显示 id 为 nativeCode 的分类下的商品（名称、价格）
 * extras: nativeCode(int), Data(goodsType 的 JSON 数组文本)
 */
public class StoreDetailActivity extends PullRefreshActivity {

    private List<JSONObject> goods = new ArrayList<>();
    private CommonAdapter<JSONObject> listAdapter;

    @Override
    protected void loadData() {
        // Cleared before parsing so that a pull to refresh rebuilds the list instead of
        // duplicating rows.
        goods.clear();
        try {
            // A null or malformed Data extra throws here. Any later failure, such as a matched
            // category with no goods array, stops the loop and keeps the goods added so far.
            JSONArray types = new JSONArray(getIntent().getStringExtra("Data"));
            for (int i = 0; i < types.length(); i++) {
                JSONObject type = types.optJSONObject(i);
                // nativeCode defaults to 0. If two categories share the matched id, both add their
                // goods and the title ends up as the later category's name.
                if (type.optInt("id") == getIntent().getIntExtra("nativeCode", 0)) {
                    titleText(type.optString("name"));
                    JSONArray array = type.optJSONArray("goods");
                    for (int j = 0; j < array.length(); j++) {
                        goods.add(array.optJSONObject(j));
                    }
                }
            }
        } catch (Exception e) {
            // 没有 Data 时列表为空
        }
        // Runs after the try block, so the refresh ends and the list redraws whether parsing
        // worked or failed.
        stopLoad();
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected MultiItemTypeAdapter getAdapter() {
        return listAdapter = new CommonAdapter<JSONObject>(this, R.layout.item_store_goods, goods) {
            @Override
            protected void convert(ViewHolder holder, JSONObject item, int position) {
                holder.setText(R.id.tv_goods_name, item.optString("name"));
                holder.setText(R.id.tv_goods_price, String.format(getString(R.string.store_price), item.optString("price")));
            }
        };
    }

    @Override
    protected void itemClick(View v, RecyclerView.ViewHolder holder, int position) {
        // 只展示商品，点击无操作
    }
}
