/*
 * Shows a pull-to-refresh list of scholarship kinds and routes each tap. The first row asks the
 * server for the student's scholarship info; the other rows open a page in WebViewActivity.
 * loadData fills the shared items list from a string array paired by index with fixed path
 * segments, and getAdapter binds that same list. loadData's notifyDataSetChanged therefore needs
 * getAdapter to have run first, since that call assigns listAdapter. The info request reports back
 * through taskStarted and taskFinished, which show and remove a progress dialog and then choose
 * the next screen from the returned status.
 */
package com.module.scholarship_module;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.common.base.PullRefreshActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.JsonUtil;
import com.common.util.Utils;
import com.common.view.recyclerviewAdapter.CommonAdapter;
import com.common.view.recyclerviewAdapter.MultiItemTypeAdapter;
import com.common.view.recyclerviewAdapter.base.ViewHolder;
import com.common.widget.photo.ImageLoad;
import com.elmevia.WebViewActivity;
import com.elmevia.model.Configs;
import com.module.scholarship_module.entity.ScholarshipInfoEntity;
import com.module.scholarship_module.view.ImportanceReminderDialog;
import com.zc.bhys.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能：奖贷助
 */
public class ScholarshipTypeActivity extends PullRefreshActivity {

    /**
     * Rows shared with the adapter; each map holds a title string, an icon drawable id and a path
     * segment for the web page.
     */
    private ArrayList<HashMap<String, Object>> items = new ArrayList<>();
    private ListAdapter listAdapter;

    @Override
    protected void loadData() {
        // Clearing first keeps repeated refreshes from appending duplicate rows.
        items.clear();
        String[] names = getResources().getStringArray(R.array.scholarship_types);
        // Matched to the string array by index, so the i-th name gets the i-th path and both must
        // stay in the same order; the first path is not read, because row 0 makes a server request
        // instead.
        String[] paths = {"local", "motivational", "evaluateHistory", "municipality", "nationalhelp"};
        for (int i = 0; i < names.length; ++i) {
            String name = names[i];
            String path = paths[i];
            HashMap<String, Object> item = new HashMap<>();
            item.put("title", name);
            item.put("icon", R.drawable.scholarship);
            item.put("path", path);
            items.add(item);
        }
        stopLoad();
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected MultiItemTypeAdapter getAdapter() {
        return listAdapter = new ListAdapter(this, items);
    }

    @Override
    protected void itemClick(View v, RecyclerView.ViewHolder viewHolder, int position) {
        // Row 0 goes through the data loader and is answered in taskFinished; passing this
        // registers the activity for that callback.
        if (position == 0) {
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ScholarshipInfo, null, this);
        } else {
            String url = Configs.XGUrl + "/h5/national-grant/index.html#/";
            // Example: tapping row 1 yields XGUrl +
            // "/h5/national-grant/index.html#/motivational?needLogin=1&needClientCode=1&isLogin=1".
            url += (String) items.get(position).get("path") + "?needLogin=1&needClientCode=1&isLogin=1";
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    @Override
    protected void loadView() {
        super.loadView();
        // A title extra that is present and not empty replaces the default title string.
        if (getIntent() != null) {
            if (Utils.isTextEmptyNull(getIntent().getStringExtra("title")))
                titleText(R.string.scholarship_type_title);
            else titleText(getIntent().getStringExtra("title"));
        }
    }

    public class ListAdapter extends CommonAdapter<HashMap<String, Object>> {

        public ListAdapter(Context context, List<HashMap<String, Object>> info) {
            super(context, R.layout.scholarship_type_item, info);
        }

        @Override
        protected void convert(ViewHolder helper, HashMap<String, Object> item, int position) {
            helper.setText(R.id.textView, (String) item.get("title"));
            ImageLoad.dispalyImageResources(mContext, (Integer) item.get("icon"), (ImageView) helper.getView(R.id.imageView));
        }
    }

    @Override
    public void taskStarted(TaskType type) {
        super.taskStarted(type);
        // Dialog id 1001 is shown while the request runs, and taskFinished removes it whatever the
        // outcome.
        showDialogCustom(1001);
    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean isSuccess) {
        super.taskFinished(type, result, isSuccess);
        removeDialogCustom();
        // Only a JSON object from the info request is handled; any other result just closes the
        // dialog.
        if (type == TaskType.TaskOrMethod_ScholarshipInfo && result instanceof JSONObject) {
            ScholarshipInfoEntity.Data data = JsonUtil.GsonToBean(result.toString(), ScholarshipInfoEntity.class).getData();
            // A null status sends the student to a new application. Status "-3" opens the standard
            // screen with the raw JSON, and any other status shows its message in a reminder
            // dialog.
            if (data.getStatus() != null) {
                if (data.getStatus().equals("-3")) {//跳转申请中详情
                    ScholarshipStandardActivity.startActivity(this, result.toString());
                } else {//弹出提示框
                    ImportanceReminderDialog dialog = new ImportanceReminderDialog(this);
                    dialog.setMessage(data.getMsg());
                    dialog.show();
                }
            } else {//申请国家助学金
                startActivity(new Intent(this, ApplyScholarshipActivity.class));
            }
        }
    }
}
