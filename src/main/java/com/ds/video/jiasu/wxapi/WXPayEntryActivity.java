/*
 * Parses WeChat's pay result intent with a freshly made SDK API, passes only the error code to
 * WechatPayTools.onPayResult, and closes.
 */
package com.ds.video.jiasu.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.ds.video.jiasu.loginAndVip.wechatpay.WechatPayTools;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands its pay result to this activity; it passes it on and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike WXEntryActivity, this does not depend on WechatHelper.init having run.
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WechatPayTools.onPayResult(resp.errCode);
    }
}
