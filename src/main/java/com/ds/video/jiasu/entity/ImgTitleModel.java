/*
 * Immutable holder pairing an int image resource id with a title string; HomeFragment builds its
 * grid tiles from these.
 */
package com.ds.video.jiasu.entity;

public final class ImgTitleModel {
    private final int img;
    private final String title;

    public ImgTitleModel(int img, String title) {
        this.img = img;
        this.title = title;
    }

    public final int getImg() {
        return img;
    }

    public final String getTitle() {
        return title;
    }
}
