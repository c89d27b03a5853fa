/*
 * Fragment counterpart of BaseAdActivity. gateWithAd lets the caller through at once, sends the
 * user to the registration or VIP page, or hands off to AdManager and waits for EventBus events,
 * which it turns into onAdClosed and onAdDialogClosed. The fragment is registered from onCreate to
 * onDestroy.
 */
package com.ds.video.jiasu.ad;

import android.content.Intent;
import android.os.Bundle;

import com.ds.video.jiasu.base.BaseEventFragment;
import com.ds.video.jiasu.loginAndVip.ui.RegisterActivity;
import com.ds.video.jiasu.loginAndVip.ui.VipActivity;
import com.ds.video.jiasu.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 注册EventBus，接收广告事件并在广告关闭后回调
 */
public abstract class BaseVipActivity extends BaseEventFragment {

    private boolean adDialogPending = false; //表示在等待广告Dialog关闭

    /**
     * 接收AdCloseEvent事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent ad) {
        // Compares against the same static as BaseAdActivity, so the subscriber whose class name
        // was stored last claims the event and clears it.
        if (getClass().getName().equals(BaseAdActivity.pendingAdActivity)) {
            BaseAdActivity.pendingAdActivity = null;
            onAdClosed();
        }
    }

    /**
     * 接收AdDialogCloseEvent事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogCloseEvent event) {
        if (adDialogPending) {
            adDialogPending = false;
            onAdDialogClosed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //回调
    protected void onAdClosed() {

    }

    //回调
    protected void onAdDialogClosed() {

    }

    /**
     * 显示广告或进行VIP验证，完成后回调onAdClosed
     */
    protected void gateWithAd(boolean needAdDialog, boolean needVip) {
        // Ads unavailable: with needVip, a signed-out user goes to registration and a signed-in
        // non-VIP user to the VIP page, and neither path calls onAdClosed; every other case gets
        // onAdClosed at once.
        if (AdConfig.adsDisabled) { //若广告不可用
            if (needVip) {//需同时需要VIP验证
                if (!UserManager.getInstance().isLogin()) {
                    RegisterActivity.launch(getActivity(), true);
                } else if (!UserManager.getInstance().isVip()) {
                    getActivity().startActivity(new Intent(getActivity(), VipActivity.class));
                } else onAdClosed();
            } else {//无需VIP验证
                onAdClosed();
            }
        } else { //若广告可用
            // The name is stored before the request because AdManager may post AdCloseEvent during
            // the call itself, and a MAIN-mode subscriber on the main thread then receives it
            // right away.
            BaseAdActivity.pendingAdActivity = getClass().getName(); //需播放广告才能进行视频处理
            adDialogPending = needAdDialog;
            AdManager adManager = AdManager.getInstance();
            adManager.withActivity(getActivity()).showAdOrVipPrompt(needAdDialog, needVip);
        }
    }
}
