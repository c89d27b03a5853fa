/*
 * Holds the ad SDK placement IDs and the process-wide ad switches as static state that AdManager
 * and the base screens read. The IDs are assigned once in the static initializer, which runs on
 * first use of the class and calls App.getContext(), so the application object must exist by then.
 */
package com.ds.video.jiasu.ad;

import com.ds.video.jiasu.App;

//各广告位配置
public class AdConfig {

    private static String appId;
    private static String fullScreenCodeId;
    private static String insertCodeId;
    private static String bannerCodeId;
    private static String reserveCodeId;

    public static boolean adsEnabled = true;//广告是否开启
    public static boolean adsDisabled = false;//广告不可用
    public static int sessionCount;

    /**
     * With frequency 10, AdManager shows an insert ad on the 1st, 12th, 23rd and later due checks.
     */
    public static int insertFrequency = 10;//插屏广告频率
    public static int insertCounter = 0;//广告计数

    static {
        String useRecordName = App.getContext().getPackageName() + ".UseRecord";

        appId = "YOUR_APP_ID";

        bannerCodeId = "YOUR_BANNER_CODE_ID";
        insertCodeId = "YOUR_INSERT_CODE_ID";
        fullScreenCodeId = "YOUR_FULL_SCREEN_CODE_ID";
        reserveCodeId = "YOUR_RESERVE_CODE_ID";
    }

    public static String getAppId() {
        return appId;
    }

    public static String getFullScreenCodeId() {
        return fullScreenCodeId;
    }

    public static String getInsertCodeId() {
        return insertCodeId;
    }

    public static String getBannerCodeId() {
        return bannerCodeId;
    }

    public static String getReserveCodeId() {
        return reserveCodeId;
    }
}
