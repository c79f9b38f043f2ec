/*
 * Base for a refreshable RecyclerView list. onCreate finds the views, installs the subclass
 * adapter with item clicks routed to itemClick, then starts the first load; each pull gesture
 * calls loadData again.
 */
package com.common.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.common.view.recyclerviewAdapter.MultiItemTypeAdapter;
import com.zc.bhys.R;

/**
 * SwipeRefreshLayout + RecyclerView 界面基类：onCreate 依次 loadView、getAdapter、loadData，下拉再次 loadData
 */
public abstract class PullRefreshActivity extends NavbarActivity {

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before loadView, which looks up its views in this layout.
        setContentView(R.layout.common_pull_refresh_activity);
        loadView();
        MultiItemTypeAdapter adapter = getAdapter();
        // getAdapter must not return null, since the click listener is set on it here.
        adapter.setOnItemClickListener((v, holder, position) -> itemClick(v, holder, position));
        mRecyclerView.setAdapter(adapter);
        loadData();
    }

    protected void loadView() {
        mRefreshLayout = findViewById(R.id.common_refresh_layout);
        mRecyclerView = findViewById(R.id.common_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The spinner keeps turning until the subclass calls stopLoad when its load ends.
        mRefreshLayout.setOnRefreshListener(() -> loadData());
    }

    /** 结束下拉刷新 */
    protected void stopLoad() {
        mRefreshLayout.setRefreshing(false);
    }

    protected abstract void loadData();

    protected abstract MultiItemTypeAdapter getAdapter();

    protected abstract void itemClick(View v, RecyclerView.ViewHolder holder, int position);
}
