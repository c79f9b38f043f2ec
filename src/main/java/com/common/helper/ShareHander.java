/*
 * Sends a ShareItem's text to the system share sheet. openShare only wraps the activity and item,
 * openSharboard builds the intent from them, and releaseHander drops both, so it must come last.
 */
package com.common.helper;

import android.app.Activity;
import android.content.Intent;

/**
 * 通过系统分享面板分享文字
 */
public class ShareHander {

    private Activity activity;
    private ShareItem item;

    private ShareHander(Activity activity, ShareItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * listener不使用：系统分享面板不返回分享结果
     */
    public static ShareHander openShare(Activity activity, ShareItem item, Object listener) {
        return new ShareHander(activity, item);
    }

    /**
     * 打开系统分享面板（text/plain：标题、内容和链接）
     */
    public void openSharboard() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
        // With no link the content goes as is; with one it is trimmed and the link follows on a
        // new line, e.g. content " Hi " and link "u" give "Hi\nu". A null content with a link
        // throws here.
        send.putExtra(Intent.EXTRA_TEXT, item.getUrl() == null ? item.getContent()
                : item.getContent().trim() + "\n" + item.getUrl());
        activity.startActivity(Intent.createChooser(send, item.getTitle()));
    }

    /**
     * 系统分享面板用startActivity打开，没有要处理的返回结果
     */
    public void shareResultWithActivity(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 释放对Activity和分享内容的引用
     */
    public void releaseHander() {
        activity = null;
        item = null;
    }
}
