package com.ds.video.jiasu.loginAndVip.wechatpay;

/**
 * WeChat's answer to the user-info request.
 */
public class WechatUserInfo {
    public String errcode;
    public String openid;
    public String nickname;
}
