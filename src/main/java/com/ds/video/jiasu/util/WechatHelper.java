/*
 * WeChat login flow. init creates and registers the SDK API for the app id, and login sends an
 * auth request and keeps the callback. WXEntryActivity later passes WeChat's response to
 * onAuthResp, which hands it to that callback once.
 */
package com.ds.video.jiasu.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat login through the WeChat SDK; its answer comes back through wxapi.WXEntryActivity.
 */
public class WechatHelper {
    /**
     * Null until init runs; getInstance returns null before then.
     */
    private static WechatHelper instance;
    private final IWXAPI api;
    private WechatCallback callback;

    private WechatHelper(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        api.registerApp(appId);
    }

    public static void init(Context context, String appId) {
        instance = new WechatHelper(context, appId);
    }

    public static WechatHelper getInstance() {
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }

    public void login(WechatCallback callback) {
        if (!api.isWXAppInstalled()) {
            // Without WeChat installed the failure is reported at once and no callback is stored.
            callback.onFailure();
            return;
        }
        // Stored before sendReq so the response can find it; a newer login replaces an older
        // waiting callback.
        this.callback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        if (!api.sendReq(req)) {
            this.callback = null;
            callback.onFailure();
        }
    }

    /**
     * Called by WXEntryActivity with WeChat's answer to the auth request.
     */
    public void onAuthResp(BaseResp resp) {
        WechatCallback cb = callback;
        // Cleared before use so that each request's callback fires at most once.
        callback = null;
        if (cb == null) {
            return;
        }
        // Success needs both ERR_OK and an auth response; the code passed on comes from that
        // response.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            cb.onSuccess(((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            cb.onCancel();
        } else {
            cb.onFailure();
        }
    }

    public interface WechatCallback {
        void onFailure();

        void onCancel();

        void onSuccess(String code);
    }
}
