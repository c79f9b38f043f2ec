/*
 * Shows a pull-to-refresh list of reservation entries and opens an order or store-detail screen
 * when one is tapped. OnRefreshListener requests the goods-type list. taskFinished keeps the whole
 * answer in mDataObj and its "items" array in mDataList, then tells the adapter to redraw. The
 * adapter and the click handler both read rows from mDataList, and the click handler also reads
 * "goodsType" from mDataObj. Paging is switched off, so refreshing is the only way data arrives.
 */
package com.module.enter_module;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.common.base.ListViewPullActivity;
import com.common.helper.UIHelper;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.Utils;
import com.common.view.adapter.ContentAdapter;
import com.elmevia.model.DefineHandler;
import com.module.store_module.StoreDetailActivity;
import com.module.store_module.StoreOrderActivity;
import com.zc.bhys.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约列表界面
 */
public class EnrolReservationActivity extends ListViewPullActivity{
    /**
     * The "items" array from the last answer that had one. It stays null until then, which is why
     * getCount and OnItemClickListener check it before reading.
     */
    JSONArray  mDataList;
    /**
     * The whole last JSON answer. OnItemClickListener reads its "goodsType" array when it opens a
     * store detail.
     */
    JSONObject mDataObj;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText(getIntent().getStringExtra("title"));
        // Turning this off matches the empty OnRemoreListener: only the refresh path loads rows.
        mListView.setRemoreable(false);
        mListView.startRefresh();
    }

    @Override
    public void getAdapter() {
        mListAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                // A null or empty list gives zero rows, so getView never reads mDataList before
                // data has come in.
                if(mDataList != null && mDataList.length() > 0) {
                    return mDataList.length();
                }
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // The row is inflated only when no view is recycled, and it gets a fixed
                    // height of 85 dp converted to pixels.
                    convertView = View.inflate(EnrolReservationActivity.this, R.layout.itemcell_newphase_enrol_reservation, null);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPixels(EnrolReservationActivity.this, 85)));
                }
                // optJSONObject returns null for a missing or non-object entry, and such a row is
                // returned without changes.
                JSONObject obj = mDataList.optJSONObject(position);
                if(obj != null) {
                    try {
                        // A missing or unparsable colour gives the layout's own background, not
                        // that of whatever row the reused convertView last showed.
                        convertView.setBackgroundColor(Color.parseColor(obj.optString("color")));
                    } catch (Exception e) {
                        // Color.parseColor throws on an empty or unknown string, for example when
                        // "color" is absent, so those rows fall back to the main tone colour
                        // resource.
                        convertView.setBackgroundResource(R.color.color_main_tone);
                    }
                    ((TextView)convertView.findViewById(R.id.tv_name)).setText(obj.optString("name"));
                    // DefineHandler maps the row's typeCode to the icon drawable.
                    convertView.findViewById(R.id.view_icon).setBackgroundResource(DefineHandler.getEnrolReservationType(obj.optString("typeCode")));
                }
                return convertView;
            }
        };
    }

    @Override
    public void getHeaderView() {

    }

    @Override
    public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        if(mDataList == null || mDataList.length() == 0){
            return;
        }
        // Positions are shifted down by one before indexing. Position 1 reads item 0, and position
        // 0 gives index -1, which optJSONObject turns into null, so that click is ignored.
        JSONObject itemObj = mDataList.optJSONObject(position - 1);
        if(itemObj == null || !itemObj.has("typeCode")){
            return;
        }
        String typeCode = itemObj.optString("typeCode");
        if(Utils.isTextEmpty(typeCode)){
            return;
        }
        Intent intent = null;
        // The match ignores case, so "Order" also opens the order screen. A user who is not logged
        // in gets the login screen instead and nothing else opens.
        if(typeCode.equalsIgnoreCase("order")){
            if(!DataLoader.getInstance().isLogin()){
                UIHelper.presentLoginActivity(EnrolReservationActivity.this);
                return;
            }
            intent = new Intent(EnrolReservationActivity.this,StoreOrderActivity.class);

        }else{
            intent = new Intent(EnrolReservationActivity.this, StoreDetailActivity.class);
            // The item's "id" is passed as nativeCode. A missing id gives 0.
            intent.putExtra("nativeCode", itemObj.optInt("id",0));
            intent.putExtra("storeGoods", 1);
            // If mDataObj has no "goodsType" array, optJSONArray returns null and toString throws.
            // The catch drops that exception, so the detail screen starts without a "Data" extra.
            try{
                intent.putExtra("Data",mDataObj.optJSONArray("goodsType").toString());
            }catch (Exception ex){

            }
        }
        startActivity(intent);

    }

    @Override
    public void OnRefreshListener() {
        // No request parameters are sent. The answer comes back through taskFinished.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GoodsListTypeGoods, null,EnrolReservationActivity.this);
    }

    @Override
    public void OnRemoreListener() {

    }

    @Override
    public void taskFinished(TaskType taskType, Object data, boolean statusOk) {
        super.taskFinished(taskType, data, statusOk);
        if(mListView != null){
            // The pull indicator is stopped for every task type before the result is handled.
            mListView.complete();
        }
        switch (taskType) {
            case TaskOrMethod_GoodsListTypeGoods:{
                removeDialogCustom();
                if(data instanceof JSONObject){
                    mDataObj = (JSONObject) data;
                    // An answer without "items" replaces mDataObj but keeps the previous
                    // mDataList. The adapter is notified in either case.
                    if(mDataObj.has("items")){
                        mDataList = mDataObj.optJSONArray("items");
                    }
                }
                if(mListAdapter != null){
                    mListAdapter.notifyDataSetChanged();
                }
            }break;
            default:
                break;
        }
    }
}
