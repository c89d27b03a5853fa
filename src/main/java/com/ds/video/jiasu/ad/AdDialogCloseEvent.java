/*
 * Carries no data; posting it on EventBus signals that the insert-ad step finished, whether or not
 * an ad was shown.
 */
package com.ds.video.jiasu.ad;

/**
 * 广告Dialog关闭事件
 */
public class AdDialogCloseEvent {

    public AdDialogCloseEvent() {}
}
