/*
 * A ListView with a text header for pull-to-refresh and an optional "loading more" footer.
 * dispatchTouchEvent arms a pull only on a press at the top, updates the hint while dragging, and
 * calls startRefresh on release past a 60dp threshold. onScrollStateChanged fires load-more when
 * scrolling stops on the last row. Both stay blocked until the owner calls complete.
 */
package com.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.bhys.R;

/**
 * 下拉刷新 ListView：自带的刷新头是 header 0，所以数据位置从1开始；可选的加载更多 footer
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnRemoreListener {
        void onRemore();
    }

    private final TextView mHeaderText;
    private final TextView mFooter;
    /**
     * The drag distance needed to refresh, in pixels; for example, 60dp at density 3 gives 180px.
     */
    private final int mThreshold;
    private OnRefreshListener mOnRefreshListener;
    private OnRemoreListener mOnRemoreListener;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mRemoreable;
    /**
     * A value of -1 means no pull is in progress; any value of 0 or more is the Y position of the
     * press that armed it.
     */
    private float mDownY = -1;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mThreshold must be set before newHintText runs, since the hint padding is derived from
        // it.
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        // 刷新头：外层容器常在，文字平时隐藏
        LinearLayout header = new LinearLayout(context);
        mHeaderText = newHintText(context);
        mHeaderText.setVisibility(GONE);
        header.addView(mHeaderText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The header is added as not selectable and is never removed, so adapter rows start at
        // list position 1.
        addHeaderView(header, null, false);
        // The footer is built now but is only attached by setRemoreable(true).
        mFooter = newHintText(context);
        mFooter.setText(R.string.common_loading_more);
        setOnScrollListener(this);
    }

    private TextView newHintText(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        // Vertical padding is a quarter of the threshold, e.g. 45px each side at 180px.
        tv.setPadding(0, mThreshold / 4, 0, mThreshold / 4);
        return tv;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnRemoreListener(OnRemoreListener listener) {
        mOnRemoreListener = listener;
    }

    /** 开启/关闭加载更多 */
    public void setRemoreable(boolean remoreable) {
        // Comparing with the current state means the footer is added at most once and only removed
        // if it was added.
        if (remoreable && !mRemoreable) {
            addFooterView(mFooter, null, false);
        } else if (!remoreable && mRemoreable) {
            removeFooterView(mFooter);
        }
        mRemoreable = remoreable;
    }

    /** 显示“正在刷新…”并回调 onRefresh */
    public void startRefresh() {
        mRefreshing = true;
        mHeaderText.setText(R.string.common_refreshing);
        mHeaderText.setVisibility(VISIBLE);
        // Jumps to the top so the header text is on screen.
        setSelection(0);
        if (mOnRefreshListener != null) {
            // The listener runs synchronously here, so complete may be called before this method
            // returns.
            mOnRefreshListener.onRefresh();
        }
    }

    /** 结束刷新和加载更多 */
    public void complete() {
        // Both flags must be cleared here or no further pull or load-more will fire.
        mRefreshing = false;
        mLoadingMore = false;
        mHeaderText.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 只有在顶部按下才算下拉
                mDownY = (!mRefreshing && getFirstVisiblePosition() == 0) ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY >= 0 && !mRefreshing) {
                    float dy = ev.getY() - mDownY;
                    // Dragging up or back to the start point (dy <= 0) hides the hint.
                    mHeaderText.setVisibility(dy > 0 ? VISIBLE : GONE);
                    // With a 180px threshold, a 100px drag shows the pull hint and a 200px drag
                    // shows the release hint.
                    mHeaderText.setText(dy > mThreshold ? R.string.common_release_to_refresh : R.string.common_pull_to_refresh);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDownY >= 0 && !mRefreshing) {
                    // CANCEL never refreshes, even past the threshold; it only hides the hint.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - mDownY > mThreshold) {
                        startRefresh();
                    } else {
                        mHeaderText.setVisibility(GONE);
                    }
                }
                mDownY = -1;
                break;
        }
        // Events are always passed on, so the list still scrolls and handles clicks normally
        // during a pull.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停在最后一项时加载更多
        if (scrollState == SCROLL_STATE_IDLE && mRemoreable && !mLoadingMore && !mRefreshing
                && mOnRemoreListener != null && getLastVisiblePosition() == getCount() - 1) {
            // The flag is set before the callback so another idle scroll cannot fire a second
            // request; only complete clears it.
            mLoadingMore = true;
            mOnRemoreListener.onRemore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
