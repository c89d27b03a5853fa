package com.ds.video.jiasu.loginAndVip.wechatpay;

/**
 * The outcome of a payment: code 0 is paid, any other code carries the reason in msg.
 */
public interface OnRequestListener {
    void onCallback(int code, String msg);
}
