/*
 * A list fragment base whose view is built once in onCreate and returned again by every
 * onCreateView. onCreate routes the list's pull-to-refresh, load-more and item-click callbacks to
 * abstract methods, asks the subclass for an adapter and header, and subscribes to both the local
 * "LoginStateChange" broadcast and EventManager. onDestroy removes both subscriptions.
 * EventManager messages reach eventHandle on the main thread.
 */
package com.common.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.common.base.BaseFragment;
import com.common.view.adapter.ContentAdapter;
import com.elmevia.model.EventManager;
import com.elmevia.model.EventMessage;
import com.zc.bhys.R;

import org.json.JSONObject;

/**
 * 下拉刷新列表 Fragment 基类：布局在 onCreate 里建好，本身不发起刷新
 */
public abstract class PageListViewPullFragment extends BaseFragment {

    protected ViewGroup mMainLayout;
    protected PullToRefreshListView mListView;
    protected ContentAdapter mListAdapter;
    protected JSONObject mDataObj;
    /** 是否需要填充数据，由子类设置 */
    protected boolean mIsNeedRefresh;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PageListViewPullFragment.this.onReceive(intent.getAction());
        }
    };

    private final Handler mEventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each message's what and obj are rewrapped as an EventMessage before being passed to
            // the subclass.
            eventHandle(new EventMessage(msg.what, msg.obj));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent because onCreate runs before any container exists;
        // onCreateView attaches it later.
        mMainLayout = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.common_page_list_fragment, null);
        mListView = mMainLayout.findViewById(R.id.common_list);
        mListView.setOnRefreshListener(() -> OnRefreshListener());
        mListView.setOnRemoreListener(() -> OnReMoreListener());
        mListView.setOnItemClickListener((parent, view, position, id) -> OnItemClickListener(parent, view, position, id));
        // Subclasses must assign mListAdapter here, because the next line hands that field to the
        // list.
        getAdapter();
        mListView.setAdapter(mListAdapter);
        getHeaderView();
        // Only the action string reaches the subclass through onReceive; the receiver is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, new IntentFilter("LoginStateChange"));
        // The handler is bound to the main looper, so eventHandle runs on the UI thread no matter
        // which thread calls EventManager.sendMessage.
        EventManager.getInstance().setHandlerListenner(mEventHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 视图重建时先从旧父布局上取下
        if (mMainLayout.getParent() != null) {
            ((ViewGroup) mMainLayout.getParent()).removeView(mMainLayout);
        }
        // Returning the same instance keeps the list, adapter and scroll state across view
        // recreation.
        return mMainLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
        // Without this removal, EventManager's static list would keep delivering to this handler,
        // and so keep this fragment reachable, after destroy.
        EventManager.getInstance().removeHandlerListenner(mEventHandler);
    }

    /** 收到广播（如 "LoginStateChange"），子类按需处理 */
    protected void onReceive(String action) {
    }

    protected abstract void eventHandle(EventMessage msg);

    public abstract void getHeaderView();

    public abstract void getAdapter();

    public abstract void OnItemClickListener(AdapterView<?> parent, View view, int position, long id);

    public abstract void OnRefreshListener();

    public abstract void OnReMoreListener();
}
