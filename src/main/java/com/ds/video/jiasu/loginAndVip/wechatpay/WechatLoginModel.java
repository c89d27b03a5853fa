package com.ds.video.jiasu.loginAndVip.wechatpay;

/**
 * WeChat's answer to the access-token request.
 */
public class WechatLoginModel {
    public String openid;
    public String access_token;
}
