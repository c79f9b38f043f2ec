/*
 * Fills the pull-refresh base through its overrides. getAdapter binds NoticeAdapter to the shared
 * items list, and loadData requests the notice list. taskFinished replaces the list contents and
 * refreshes the adapter. A tap opens the tapped notice's URL in WebViewActivity.
 */
package com.module.scholarship_module;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.common.base.PullRefreshActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.JsonUtil;
import com.common.view.recyclerviewAdapter.MultiItemTypeAdapter;
import com.elmevia.WebViewActivity;
import com.module.scholarship_module.adapter.NoticeAdapter;
import com.module.scholarship_module.entity.NoticeEntity;
import com.zc.bhys.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：通知公告列表，点击打开公告网页
 */
public class NoticeActivity extends PullRefreshActivity {

    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place, never
     * reassigned.
     */
    private List<NoticeEntity.ItemsBean> items = new ArrayList<>();
    private NoticeAdapter noticeAdapter;

    @Override
    protected void loadView() {
        super.loadView();
        titleText(R.string.scholarship_notice_title);
    }

    @Override
    protected MultiItemTypeAdapter getAdapter() {
        // Keeps the returned adapter in a field so taskFinished can notify it later.
        return noticeAdapter = new NoticeAdapter(this, R.layout.item_notice, items);
    }

    @Override
    protected void itemClick(View v, RecyclerView.ViewHolder holder, int position) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The position indexes items directly, so it relies on the adapter showing them in list
        // order.
        intent.putExtra("url", items.get(position).getUrl());
        startActivity(intent);
    }

    @Override
    protected void loadData() {
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_NoticeList, null, this);
    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean isSuccess) {
        super.taskFinished(type, result, isSuccess);
        // The refresh indicator is stopped on every result, errors included.
        stopLoad();
        if (result instanceof Error) {
            toast(((Error) result).getMessage());
        } else if (type == TaskType.TaskOrMethod_NoticeList && result instanceof JSONObject) {
            items.clear();
            items.addAll(JsonUtil.GsonToBean(result.toString(), NoticeEntity.class).getItems());
            noticeAdapter.notifyDataSetChanged();
        }
    }
}
