/*
 * Base for screens built on a PullToRefreshListView. onCreate loads the shared list layout and
 * forwards refresh, load-more and item-click events to abstract hooks, then asks the subclass for
 * its adapter and header.
 */
package com.common.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.common.view.PullToRefreshListView;
import com.common.view.adapter.ContentAdapter;
import com.zc.bhys.R;

/**
 * 下拉刷新列表界面基类：列表第0项是刷新头，数据从位置1开始
 */
public abstract class ListViewPullActivity extends NavbarActivity {

    protected PullToRefreshListView mListView;
    protected ContentAdapter mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_pull_activity);
        mListView = findViewById(R.id.common_list);
        mListView.setOnRefreshListener(() -> OnRefreshListener());
        mListView.setOnRemoreListener(() -> OnRemoreListener());
        mListView.setOnItemClickListener((parent, view, position, id) -> OnItemClickListener(parent, view, position, id));
        // getAdapter returns nothing, so it must assign mListAdapter here; the next line installs
        // whatever the field holds.
        getAdapter();
        mListView.setAdapter(mListAdapter);
        // Runs after the adapter is set, so the header hook can use both mListView and
        // mListAdapter.
        getHeaderView();
    }

    public abstract void getAdapter();

    public abstract void getHeaderView();

    public abstract void OnItemClickListener(AdapterView<?> parent, View view, int position, long id);

    public abstract void OnRefreshListener();

    public abstract void OnRemoreListener();
}
