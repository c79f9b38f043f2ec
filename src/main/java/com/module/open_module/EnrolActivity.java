/*
 * Builds an enrollment-services screen with two four-column grids of tiles. The first grid is
 * fixed and made from a string array paired with local icons. The second grid starts with fixed
 * entries, and a swipe-to-refresh appends server entries after them. The swipe calls loadData,
 * which starts a DataLoader task with this activity as the callback; taskFinished then stops the
 * spinner, rebuilds the tail of userServers and notifies the adapter. loadData runs only from the
 * swipe listener.
 */
package com.module.open_module;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.ButterKnife;

import com.common.base.NavbarActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.OnRecyclerViewItemClickListener;
import com.module.open_module.enity.EnrollBean;
import com.module.open_module.view.EnrolHeadView;
import com.module.open_module.view.EnrollAdapter;
import com.zc.bhys.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 报名服务
 */

public class EnrolActivity extends NavbarActivity {

    SwipeRefreshLayout refreshView;
    EnrolHeadView headView;
    RecyclerView mustServerView, userServerView;
    /**
     * The second adapter holds this same list. The first entries are the fixed ones from
     * enrol_user_server, and any entries after them come from the server.
     */
    private List<EnrollBean> userServers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrol);
        // Fills refreshView, headView and both RecyclerViews from the layout. It must run after
        // setContentView and before setMustServer, which uses the views straight away.
        ButterKnife.bind(this);
        titleText(getIntent().getStringExtra("title"));
        setMustServer();
        setLocalServer();
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

    }

    private void loadData(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", 2);
        // The result comes back asynchronously through taskFinished on this activity.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiEnrollist, params, this);
    }

    private void setMustServer() {
        String[] title = getResources().getStringArray(R.array.enrol_must_server);
        // Icons are paired with titles by index. The string array must not have more entries than
        // this icon array, or the loop throws ArrayIndexOutOfBoundsException.
        int[] icons = {R.drawable.icon_zhinan, R.drawable.icon_liucheng, R.drawable.icon_ditu};

        ArrayList<EnrollBean> items = new ArrayList<>();
        for (int i = 0; i < title.length; i++) {
            // The image is an Integer resource id, so EnrollAdapter draws the drawable directly
            // instead of loading a path.
            EnrollBean enrollBean = new EnrollBean("", icons[i], title[i]);
            items.add(enrollBean);
        }

        EnrollAdapter enrollAdapter = new EnrollAdapter(context, items);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4, LinearLayoutManager.VERTICAL, false);
        mustServerView.setLayoutManager(gridLayoutManager);
        mustServerView.setAdapter(enrollAdapter);
        mustServerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position, RecyclerView.ViewHolder vh) {

            }
        });
        String[] titles = getResources().getStringArray(R.array.enrol_user_server);
        icons=new int[]{R.drawable.icon_zixun, R.drawable.icon_yanchi, R.drawable.icon_yiban} ;

        // Clearing leaves only the fixed entries. taskFinished depends on this when it trims back
        // to the length of the fixed array.
        userServers.clear();
        for (int i = 0; i < titles.length; i++) {
            EnrollBean enrollBean = new EnrollBean("", icons[i], titles[i]);
            userServers.add(enrollBean);
        }

        // The adapter keeps this list reference rather than a copy, so edits made later in
        // taskFinished appear after notifyDataSetChanged.
        EnrollAdapter enrollAdapter_1 = new EnrollAdapter(context, userServers);
        GridLayoutManager gridLayoutManager_1 = new GridLayoutManager(context, 4, LinearLayoutManager.VERTICAL, false);
        userServerView.setLayoutManager(gridLayoutManager_1);
        userServerView.setAdapter(enrollAdapter_1);
        userServerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position, RecyclerView.ViewHolder vh) {

            }
        });
    }

    private void setLocalServer() {

    }

    @Override
    public void taskFinished(TaskType task, Object obj, boolean isSuccess) {
        super.taskFinished(task, obj, isSuccess);
        // The spinner is stopped before any checks, so it ends on failure and on unexpected
        // results too.
        refreshView.setRefreshing(false);
        // The server's self services follow the fixed user services, replaced on each refresh.
        JSONArray services = obj instanceof JSONObject ? ((JSONObject) obj).optJSONArray("selfservices") : null;
        // When obj is not a JSONObject or has no "selfservices" array, the list and grid stay as
        // they are.
        if (services != null) {
            // Example: with 3 fixed titles and 5 entries in the list, subList(3, 5).clear() drops
            // the 2 old server entries and keeps the first 3.
            userServers.subList(getResources().getStringArray(R.array.enrol_user_server).length, userServers.size()).clear();
            for (int i = 0; i < services.length(); i++) {
                JSONObject service = services.optJSONObject(i);
                // The empty String image sends this tile down ImageLoad's path branch in the
                // adapter. A missing "completeStatus" gives 0 from optInt, not the bean's default
                // of -1.
                EnrollBean enrollBean = new EnrollBean(service.optString("code"), "", service.optString("name"));
                enrollBean.setCompleteStatus(service.optInt("completeStatus"));
                userServers.add(enrollBean);
            }
            userServerView.getAdapter().notifyDataSetChanged();
        }
    }

}
