/*
 * Singleton around the ad SDK's TTAdNative loader that shows insert ads, full-screen ads and
 * banners on a host activity. Callers set the host with withActivity and then call a show method
 * on the returned instance. Outcomes are not returned but posted on EventBus: AdCloseEvent ends a
 * full-screen or VIP-gate flow, and AdDialogCloseEvent ends the insert-ad step; the base screens
 * match each event to the screen that is waiting. A full-screen ad loaded in the background is
 * kept in fullScreenAd, so the next request can show it without a load.
 */
package com.ds.video.jiasu.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ds.video.jiasu.App;
import com.ds.video.jiasu.loginAndVip.ui.RegisterActivity;
import com.ds.video.jiasu.loginAndVip.ui.VipActivity;
import com.ds.video.jiasu.loginAndVip.ui.VipDialog;
import com.ds.video.jiasu.loginAndVip.ui.VipDialogCallback;
import com.ds.video.jiasu.util.UserManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class AdManager {

    /**
     * The static instance keeps hostActivity reachable between calls, which is why the lint
     * warning is suppressed; release drops the instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static AdManager instance;
    /**
     * Full-screen ad preloaded with showImmediately false. It is cleared when it closes, so it is
     * shown at most once.
     */
    private TTFullScreenVideoAd fullScreenAd;
    /**
     * Activity that ads are shown on; each withActivity call replaces it.
     */
    private Activity hostActivity;
    private TTAdNative adNative = AdSdkHolder.getAdManager().createAdNative(App.getContext());

    /*
      发送AdCloseEvent事件
     */
    private void postAdCloseEvent() {
        EventBus.getDefault().post(new AdCloseEvent());
    }

    /*
        发送AdDialogCloseEvent事件
     */
    private void postAdDialogCloseEvent() {
        EventBus.getDefault().post(new AdDialogCloseEvent());
    }

    /**
     * Lazily creates the singleton and rebuilds the loader when release left it null.
     */
    public static AdManager getInstance() {
        if (instance == null) instance = new AdManager();
        if (instance.adNative == null)
            instance.adNative = AdSdkHolder.getAdManager().createAdNative(App.getContext());
        return instance;
    }

    private AdManager() {

    }

    /*
      显示准备好的全屏广告
     */
    private void showCachedFullScreenAd() {
        // With nothing cached, loads an ad and shows it at once. Otherwise shows the cached ad,
        // and on close clears it, posts AdCloseEvent and preloads the next one in the background.
        if (fullScreenAd == null) loadFullScreenAd(true);
        else {
            fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdVideoBarClick() {
                    Log.d("广告TAG", "Callback --> FullVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.d("广告TAG", "Callback --> FullVideoAd close");
                    fullScreenAd = null;
                    postAdCloseEvent();
                    loadFullScreenAd(false);
                }

                @Override
                public void onAdShow() {
                    Log.d("广告TAG", "Callback --> FullVideoAd show");
                }

                @Override
                public void onSkippedVideo() {
                    Log.d("广告TAG", "Callback --> FullVideoAd skipped");
                }

                @Override
                public void onVideoComplete() {
                    Log.d("广告TAG", "Callback --> FullVideoAd complete");
                }
            });
            fullScreenAd.showFullScreenVideoAd(hostActivity);
        }
    }

    /**
     * After this, the next getInstance builds a new instance and loader. Any reference to the old
     * instance keeps its null fields.
     */
    public void release() {
        fullScreenAd = null;
        adNative = null;
        AdManager.instance = null;
    }

    /**
     * Gate for the insert ad. AdDialogCloseEvent is posted when ads are off or there is no loader,
     * when a load fails, when the shown ad closes, and when no ad is due.
     */
    public void showInsertAdIfDue() {
        if (adNative == null || !AdConfig.adsEnabled || AdConfig.adsDisabled) {
            postAdDialogCloseEvent();
        } else if (AdConfig.insertCounter == 0) { //广告计数为0表示应该插入广告
            // The counter advances before loading, so a failed load still starts a new cycle.
            AdConfig.insertCounter++;

            // The insert placement is loaded through the full-screen video API and shown as soon
            // as it arrives, with no caching.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(AdConfig.getInsertCodeId())
                    .setDownloadType(1) //下载APP时的弹框类型
                    .setExpressViewAcceptedSize(500, 500)//期望模板广告view的size
                    .setSupportDeepLink(true)
                    .setOrientation(1)//视频广告的播放方向
                    .build();

            adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.i("广告TAG", "插屏广告，" + code + " : " + message);
                    postAdDialogCloseEvent();
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdVideoBarClick() {
                        }

                        @Override
                        public void onAdClose() {
                            postAdDialogCloseEvent();
                        }

                        @Override
                        public void onAdShow() {
                        }

                        @Override
                        public void onSkippedVideo() {
                        }

                        @Override
                        public void onVideoComplete() {
                        }
                    });
                    ad.showFullScreenVideoAd(hostActivity);
                }

                @Override
                public void onFullScreenVideoCached() {
                }

                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                }
            });
        } else {
            // Cycle with insertFrequency 10: a call at 0 shows the ad and moves the counter to 1;
            // the next ten calls step it to 11, and the eleventh of them resets it to 0, so the ad
            // appears on calls 1, 12, 23 and so on.
            if (++AdConfig.insertCounter == AdConfig.insertFrequency + 1) //AdConfig.insertFrequency + 1 个视频处理后，重置广告计数为0，需要加广告
                AdConfig.insertCounter = 0;
            postAdDialogCloseEvent();//因为不需要做新广告，所以此时Dialog准备完成
        }
    }

    /**
     * 加载全屏广告，
     *
     * @param showImmediately 是否直接显示，false时表示只加载完成缓存
     */
    public void loadFullScreenAd(boolean showImmediately) {
        // The callbacks below read showImmediately. When it is false, the ad is stored in
        // fullScreenAd. When it is true, the ad is shown on hostActivity, and both a load error
        // and the ad's close post AdCloseEvent so the waiting screen continues. adNative must be
        // non-null here; getInstance rebuilds it.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getFullScreenCodeId())
                .setDownloadType(1)
                .build();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("广告TAG", "全屏视频广告，" + code + " : " + message);
                // A failed background preload posts nothing, since no screen is waiting on it.
                if (showImmediately)
                    postAdCloseEvent();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if (!showImmediately) {
                    fullScreenAd = ad;
                } else {
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdVideoBarClick() {
                            Log.d("广告TAG", "Callback --> FullVideoAd bar click");
                        }

                        @Override
                        public void onAdClose() {
                            Log.d("广告TAG", "Callback --> FullVideoAd close");
                            postAdCloseEvent();
                            // Each shown ad triggers a background preload for the next request.
                            loadFullScreenAd(false);
                        }

                        @Override
                        public void onAdShow() {
                            Log.d("广告TAG", "Callback --> FullVideoAd show");
                        }

                        @Override
                        public void onSkippedVideo() {
                            Log.d("广告TAG", "Callback --> FullVideoAd skipped");
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.d("广告TAG", "Callback --> FullVideoAd complete");
                        }
                    });
                    ad.showFullScreenVideoAd(hostActivity);
                }
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            }
        });
    }

    /**
     * Returns this so the base screens can set the host and call a show method in one chain.
     */
    public AdManager withActivity(Activity activity) {
        this.hostActivity = activity;
        return this;
    }

    /**
     * 加载Banner广告
     */
    public void showBannerAd(final ViewGroup lytBannerAd) {
        // The banner is skipped silently, with no event, when ads are off.
        if (!AdConfig.adsEnabled || AdConfig.adsDisabled) return;
        // Requests up to three express ads sized 600 x 90; only the first is used.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerCodeId())
                .setSupportDeepLink(true)
                .setDownloadType(1)
                .setAdCount(3)
                .setExpressViewAcceptedSize(600, 90)
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", "showBannerBottom code==" + code + ", message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null first entry ends the request without showing anything.
                if (ads.get(0) == null) return;
                TTNativeExpressAd ad = ads.get(0);
                ad.setSlideIntervalTime(15000);//设置轮播时间
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The rendered view replaces whatever the container held, so a re-render
                        // swaps banners instead of stacking them.
                        if (lytBannerAd != null) {
                            lytBannerAd.removeAllViews();
                            lytBannerAd.addView(view);
                        }
                    }
                });

                DislikeInfo dislikeInfo = ad.getDislikeInfo();
                // The dislike dialog is attached only when the SDK supplies filter words; choosing
                // a word empties the banner container.
                if (dislikeInfo != null && dislikeInfo.getFilterWords() != null
                        && !dislikeInfo.getFilterWords().isEmpty()) {
                    DislikeDialog dislikeDialog = new DislikeDialog(hostActivity, dislikeInfo);
                    dislikeDialog.setOnDislikeListener(word -> lytBannerAd.removeAllViews());
                    ad.setDislikeDialog(dislikeDialog);
                }
                ad.render();
            }
        });
    }

    /**
     * With ads off, needAdDialog true and adsEnabled true (so adsDisabled is set), the user goes
     * to registration when signed out and to the VIP page otherwise, and no event is posted. With
     * ads off in other cases, AdCloseEvent is posted at once. With ads on, VipDialog is shown: an
     * existing VIP posts AdCloseEvent directly, and dismissing the dialog shows the cached
     * full-screen ad, whose close posts the event.
     */
    public void showAdOrVipPrompt(boolean needAdDialog, boolean needVip) {
        if (!AdConfig.adsEnabled || AdConfig.adsDisabled)
            if (needAdDialog && AdConfig.adsEnabled) { //未登录时跳转注册，否则跳转VIP
                if (!UserManager.getInstance().isLogin()) RegisterActivity.launch(hostActivity, true);
                else hostActivity.startActivity(new Intent(hostActivity, VipActivity.class));
            } else postAdCloseEvent();
        else
            VipDialog.show(hostActivity, new VipDialogCallback() {
                @Override
                public void onAlreadyVip() {
                    postAdCloseEvent();
                }

                @Override
                public void onDismissed() {
                    showCachedFullScreenAd();
                }
            }, needVip);
    }
}
