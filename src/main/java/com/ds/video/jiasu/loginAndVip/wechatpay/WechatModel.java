package com.ds.video.jiasu.loginAndVip.wechatpay;

/**
 * One order: its number, the amount in fen, the body text, the app's package and the notify URL.
 */
public class WechatModel {
    public final String orderNo;
    public final String totalFee;
    public final String body;
    public final String packageName;
    public final String notifyUrl;

    public WechatModel(String orderNo, String totalFee, String body, String packageName, String notifyUrl) {
        this.orderNo = orderNo;
        this.totalFee = totalFee;
        this.body = body;
        this.packageName = packageName;
        this.notifyUrl = notifyUrl;
    }
}
