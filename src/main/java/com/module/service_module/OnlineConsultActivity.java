/*
 * Shows a pull-to-refresh list of consultation questions with their answers. loadData sends the
 * launching intent's typeNum and resourceType extras as request parameters. taskFinished turns an
 * Error into a toast; otherwise it replaces the items list with the answer's items array and
 * notifies the adapter, which getAdapter built over that same list. Each row shows the title and
 * answer of one JSON object, and taps do nothing.
 */
package com.module.service_module;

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
import java.util.HashMap;
import java.util.List;

/**
 * 功能：在线咨询，按 resourceType / typeNum 列出问题和回答
 */
public class OnlineConsultActivity extends PullRefreshActivity {

    /**
     * The adapter keeps a reference to this list, so it must be cleared and refilled in place,
     * never replaced with a new list.
     */
    private List<JSONObject> items = new ArrayList<>();
    private CommonAdapter<JSONObject> listAdapter;

    @Override
    protected void loadView() {
        super.loadView();
        titleText(R.string.enrol_enroll_onlineconsultant);
    }

    @Override
    protected MultiItemTypeAdapter getAdapter() {
        return listAdapter = new CommonAdapter<JSONObject>(this, R.layout.item_online_consult, items) {
            @Override
            protected void convert(ViewHolder holder, JSONObject item, int position) {
                // optString gives an empty string for a missing key, so a row without a title or
                // answer shows blank text instead of failing.
                holder.setText(R.id.tv_consult_title, item.optString("title"));
                holder.setText(R.id.tv_consult_answer, item.optString("answer"));
            }
        };
    }

    @Override
    protected void itemClick(View v, RecyclerView.ViewHolder holder, int position) {
        // 问题和回答已全部显示在行内，点击无操作
    }

    @Override
    protected void loadData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("typeNum", getIntent().getStringExtra("typeNum"));
        // resourceType is read as an int and defaults to 0 when the extra is absent, while typeNum
        // stays null if it was not passed.
        params.put("resourceType", getIntent().getIntExtra("resourceType", 0));
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OnlineConsultList, params, this);
    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean isSuccess) {
        super.taskFinished(type, result, isSuccess);
        // Runs before the result is checked, so the refresh indicator ends on errors as well as on
        // success.
        stopLoad();
        if (result instanceof Error) {
            toast(((Error) result).getMessage());
        } else if (type == TaskType.TaskOrMethod_OnlineConsultList && result instanceof JSONObject) {
            // Clearing first makes each refresh replace the rows instead of appending to them.
            items.clear();
            JSONArray array = ((JSONObject) result).optJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                items.add(array.optJSONObject(i));
            }
            listAdapter.notifyDataSetChanged();
        }
    }
}
