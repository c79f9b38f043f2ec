/*
 * Carries the title, content and optional link that ShareHander puts into its share intent; only
 * the link can change after construction.
 */
package com.common.helper;

/**
 * 分享内容（系统分享只发送文字：标题、内容和链接）
 */
public class ShareItem {

    public enum ShareType {
        Share_AboutHS
    }

    private final String title;
    private final String content;
    /**
     * Stays null until setUrl is called, and then ShareHander sends the content alone.
     */
    private String url;

    /**
     * type和imageUrl不被系统文字分享使用
     */
    public ShareItem(ShareType type, String title, String content, String imageUrl) {
        this.title = title;
        this.content = content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
