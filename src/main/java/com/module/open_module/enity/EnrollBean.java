/*
 * Holds the data for one service tile: an id, an image source, a label and a completion status.
 */
package com.module.open_module.enity;

public class EnrollBean {
    String mId;
    /**
     * Either an Integer drawable id or a String path. EnrollAdapter.setup picks its branch on this
     * type.
     */
    Object mImgPath;
    String mContent ;
    /**
     * Stays at -1 unless setCompleteStatus is called. The constructor sets it to -1 again.
     */
    int mCompleteStatus = -1;


    public EnrollBean(String id, Object imgPath, String content) {
        this.mId = id;
        this.mImgPath = imgPath;
        this.mContent = content;
        mCompleteStatus = -1;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public Object getImgPath() {
        return mImgPath;
    }

    public void setImgPath(Object imgPath) {
        this.mImgPath = imgPath;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public int getCompleteStatus() {
        return mCompleteStatus;
    }

    public void setCompleteStatus(int completeStatus) {
        this.mCompleteStatus = completeStatus;
    }
}
