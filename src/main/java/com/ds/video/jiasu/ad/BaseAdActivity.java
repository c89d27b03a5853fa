/*
 * Base screen that starts ad requests through AdManager and turns the EventBus close events into
 * the onAdClosed and onAdDialogClosed hooks. It registers for events in onCreate. Each handler
 * fires its hook only when this screen is waiting and then clears the wait, so a repeated event
 * does nothing.
 */
package com.ds.video.jiasu.ad;

import android.os.Bundle;
import android.view.ViewGroup;

import com.ds.video.jiasu.base.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseAdActivity extends BaseActivity {

    /**
     * Shared by all screens and by BaseVipActivity: the class name of the one screen that should
     * react to the next AdCloseEvent.
     */
    public static String pendingAdActivity; //表示在等待全屏广告显示的界面，以界面名标识
    protected boolean awaitingAdDialog = false; //表示在等待广告Dialog显示的界面

    //回调
    protected void onAdClosed() {

    }

    //回调
    protected void onAdDialogClosed() {

    }

    /**
     * 显示插屏广告
     */
    protected void showFullScreenAd() {
        // With ads unavailable, the hook runs at once, with no flag set and no event posted.
        if (AdConfig.adsDisabled) { //若广告不可用
            onAdDialogClosed();
        } else { //若广告可用
            awaitingAdDialog = true;
            AdManager adManager = AdManager.getInstance();
            adManager.withActivity(this).showInsertAdIfDue();
        }
    }

    /**
     * 显示Banner广告
     */
    protected void showBannerAd(ViewGroup lytBannerAd) {
        if (AdConfig.adsDisabled) { //广告不可用
            return;
        } else { //广告可用
            AdManager.getInstance().withActivity(this).showBannerAd(lytBannerAd);
        }
    }

    /**
     * 接收AdCloseEvent事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent ad) {
        if (getClass().getName().equals(pendingAdActivity)) {
            pendingAdActivity = null;
            onAdClosed();
        }
    }

    /**
     * 接收AdDialogCloseEvent事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogCloseEvent event) {
        if (awaitingAdDialog) {
            awaitingAdDialog = false;
            onAdDialogClosed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }
}
