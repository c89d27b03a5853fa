/*
 * Takes WeChat's callback intent, lets the SDK parse it and call onResp, which forwards the answer
 * to WechatHelper, then closes without showing anything.
 */
package com.ds.video.jiasu.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.ds.video.jiasu.util.WechatHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat hands its answer to a login request to this activity; it passes it on and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatHelper helper = WechatHelper.getInstance();
        // Without WechatHelper.init there is no API to parse the intent, so the screen just
        // closes.
        if (helper != null) {
            helper.getApi().handleIntent(getIntent(), this);
        }
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WechatHelper.getInstance().onAuthResp(resp);
    }
}
