// Stand-in for the image picker library's picked-image record (com.luck.picture.lib.entity.LocalMedia),
// which Maven Central does not serve with the members the app calls. Own code, written from the callers.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String compressPath;
    private final String pictureType;

    public LocalMedia(String compressPath, String pictureType) {
        this.compressPath = compressPath;
        this.pictureType = pictureType;
    }

    /** 本地可读的图片文件路径 */
    public String getCompressPath() {
        return compressPath;
    }

    /** 图片的 MIME 类型，如 image/png */
    public String getPictureType() {
        return pictureType;
    }
}
