/*
 * Carries no data; posting it on EventBus signals that a full-screen ad or VIP-gate flow ended.
 */
package com.ds.video.jiasu.ad;

/**
 * 广告关闭事件
 */
public class AdCloseEvent {

    public AdCloseEvent() {}
}
