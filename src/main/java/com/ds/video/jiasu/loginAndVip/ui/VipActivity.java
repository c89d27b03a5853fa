/*
 * Shows three VIP tiers, lets the user pick one and pay for it through WeChat Pay, then records
 * the purchase on the server. initViews marks the default tier and calls loadVipPrices, whose
 * response fills vipList and, through refreshPriceViews, the price labels. viewClick changes
 * curVipType and, from the pay button, calls startWechatPay for the selected tier. The pay result
 * comes back on the UI thread and, on code 0, calls updateVipOnServer, whose callbacks retry while
 * retryCount allows and finally call onVipOpened to save the user and close the screen.
 * curVipType, vipList and retryCount are shared by these steps, so prices must load before a
 * payment can start.
 */
package com.ds.video.jiasu.loginAndVip.ui;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.video.jiasu.App;
import com.ds.video.jiasu.R;
import com.ds.video.jiasu.ViewIds;
import com.ds.video.jiasu.activity.PrivacyActivity;
import com.ds.video.jiasu.ad.AdConfig;
import com.ds.video.jiasu.base.BaseActivity;
import com.ds.video.jiasu.util.UserManager;
import com.ds.video.jiasu.util.VipTypeUtils;
import com.ds.video.jiasu.loginAndVip.model.ApiModel;
import com.ds.video.jiasu.loginAndVip.model.User;
import com.ds.video.jiasu.loginAndVip.model.VipConfigModel;
import com.ds.video.jiasu.loginAndVip.model.VipGoodsModel;
import com.ds.video.jiasu.loginAndVip.wechatpay.OnRequestListener;
import com.ds.video.jiasu.loginAndVip.wechatpay.WechatModel;
import com.ds.video.jiasu.loginAndVip.wechatpay.WechatPayTools;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * VIP中心
 */
public final class VipActivity extends BaseActivity {
    /**
     * Name of the selected tier. It is compared with each product name from the server and passed
     * to VipTypeUtils, so it must match those names exactly. initViews sets it to the first tier
     * and viewClick changes it.
     */
    private String curVipType;
    /**
     * Products from the price query, appended in loadVipPrices. The screen renders prices only
     * when it holds exactly three entries. getCurrentVipPrice and refreshPriceViews both look
     * entries up by product name, so their order does not matter.
     */
    private final ArrayList<VipGoodsModel> vipList = new ArrayList();
    /**
     * Map from view id to the view found for it, created lazily and filled by
     * _$_findCachedViewById.
     */
    private HashMap viewCache;
    /**
     * Server-update attempts left after a failed or rejected call. Both update callbacks share it,
     * and it is reset to 3 before each payment, so one payment gets at most four update calls.
     */
    private int retryCount = 3;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vip;
    }

    /**
     * Sets up the back button and selects the first tier as the default. It then strikes through
     * the three original-price labels and requests prices. The tier labels hold no server prices
     * until that request succeeds.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar)).setBottomDividerAlpha(0);
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                VipActivity.this.finish();
            }
        });
        curVipType = "永久会员";
        LinearLayout vipLayout1 = (LinearLayout) _$_findCachedViewById(ViewIds.vipLayout1);
        vipLayout1.setSelected(true);
        TextView originalPrice1 = (TextView) _$_findCachedViewById(ViewIds.originalPrice1);
        // OR-ing the flag adds the strike-through while keeping any paint flags the label already
        // has.
        originalPrice1.setPaintFlags(originalPrice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        originalPrice1 = (TextView) _$_findCachedViewById(ViewIds.originalPrice2);
        originalPrice1.setPaintFlags(originalPrice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        originalPrice1 = (TextView) _$_findCachedViewById(ViewIds.originalPrice3);
        originalPrice1.setPaintFlags(originalPrice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        this.loadVipPrices();
    }

    /**
     * Returns the view for an id, looking it up once and reusing it afterwards. A null result is
     * stored too, but a null from the map counts as a miss, so a missing view is searched for
     * again on every call.
     */
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cachedView = (View) this.viewCache.get(id);
        View view;
        if (cachedView == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        } else {
            view = cachedView;
        }
        return view;
    }

    /**
     * Dispatches a click by comparing the clicked view with the cached tier rows, the pay button
     * and the agreement link. A tier click stores its name in curVipType and copies that tier's
     * price label, followed by a fixed suffix, into the pay button. It also marks only that row as
     * selected, with the checked background.
     */
    @SuppressLint("SetTextI18n")
    public final void viewClick(View view) {
        // Views are compared by identity, so the cached lookups must return the same objects the
        // click passes in.
        if (view == (LinearLayout) _$_findCachedViewById(ViewIds.vipLayout1)) {
            this.curVipType = "永久会员";
            TextView openVip = (TextView) _$_findCachedViewById(ViewIds.openVip);
            StringBuilder builder = new StringBuilder();
            String text = builder.append(((TextView) _$_findCachedViewById(ViewIds.price1)).getText()).append("  开通VIP").toString();
            openVip.setText(text);
            LinearLayout vipLayout1 = (LinearLayout) _$_findCachedViewById(ViewIds.vipLayout1);
            vipLayout1.setSelected(true);
            vipLayout1 = (LinearLayout) _$_findCachedViewById(ViewIds.vipLayout2);
            vipLayout1.setSelected(false);
            vipLayout1 = (LinearLayout) _$_findCachedViewById(ViewIds.vipLayout3);
            vipLayout1.setSelected(false);
            ((LinearLayout) _$_findCachedViewById(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_check1);
            ((LinearLayout) _$_findCachedViewById(ViewIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            ((LinearLayout) _$_findCachedViewById(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (view == (LinearLayout) _$_findCachedViewById(ViewIds.vipLayout2)) {
            this.curVipType = "年度会员";
            TextView openVip = (TextView) _$_findCachedViewById(ViewIds.openVip);
            StringBuilder builder = new StringBuilder();
            String text = builder.append(((TextView) _$_findCachedViewById(ViewIds.price2)).getText()).append("  开通VIP").toString();
            openVip.setText(text);
            LinearLayout vipLayout1 = (LinearLayout) _$_findCachedViewById(ViewIds.vipLayout1);
            vipLayout1.setSelected(false);
            vipLayout1 = (LinearLayout) _$_findCachedViewById(ViewIds.vipLayout2);
            vipLayout1.setSelected(true);
            vipLayout1 = (LinearLayout) _$_findCachedViewById(ViewIds.vipLayout3);
            vipLayout1.setSelected(false);
            ((LinearLayout) _$_findCachedViewById(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) _$_findCachedViewById(ViewIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_check);
            ((LinearLayout) _$_findCachedViewById(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (view == (LinearLayout) _$_findCachedViewById(ViewIds.vipLayout3)) {
            this.curVipType = "月度会员";
            TextView openVip = (TextView) _$_findCachedViewById(ViewIds.openVip);
            StringBuilder builder = new StringBuilder();
            String text = builder.append(((TextView) _$_findCachedViewById(ViewIds.price3)).getText()).append("  开通VIP").toString();
            openVip.setText(text);
            LinearLayout vipLayout1 = (LinearLayout) _$_findCachedViewById(ViewIds.vipLayout1);
            vipLayout1.setSelected(false);
            vipLayout1 = (LinearLayout) _$_findCachedViewById(ViewIds.vipLayout2);
            vipLayout1.setSelected(false);
            vipLayout1 = (LinearLayout) _$_findCachedViewById(ViewIds.vipLayout3);
            vipLayout1.setSelected(true);
            ((LinearLayout) _$_findCachedViewById(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) _$_findCachedViewById(ViewIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            ((LinearLayout) _$_findCachedViewById(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_check);
        } else if (view == (TextView) _$_findCachedViewById(ViewIds.openVip)) {
            // Users who are already VIP only get a notice; no order is created.
            UserManager userManager = UserManager.getInstance();
            if (userManager.isVip()) {
                this.showInfoTip((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar), "您已经是会员了");
            } else {
                // Null when prices have not loaded or no product carries the selected name; that
                // case shows the load-failure tip instead of paying.
                String price = this.getCurrentVipPrice();
                boolean isEmpty;
                if (price != null && price.length() != 0) {
                    isEmpty = false;
                } else {
                    isEmpty = true;
                }

                // The price must be a whole-number string: "30" gives an order amount of 3000,
                // while a value such as "29.9" makes Integer.parseInt throw.
                if (isEmpty) {
                    this.showErrorTip((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar), "会员数据加载失败");
                } else {
                    // price is in yuan, the order amount in fen
                    this.startWechatPay(Integer.parseInt(price) * 100);
                }
            }
        } else if (view == (TextView) _$_findCachedViewById(ViewIds.agreement)) {
            PrivacyActivity.Companion.start(this, 2);
        }

    }

    /**
     * Builds an order number from the current time in milliseconds, a four-digit random part and
     * the channel string, joined by underscores, such as <millis>_5500_<channel>.
     */
    private final String generateOrderNo() {
        // Math.random() lies in [0, 1), so (r * 9 + 1) * 1000 lies in [1000, 10000) and the cast
        // gives 1000 to 9999. For example, r = 0.5 gives 5500.
        int randomPart = (int) ((Math.random() * (double) 9 + (double) 1) * (double) 1000);
        String orderNo = new StringBuilder().append(System.currentTimeMillis()).append('_').append(randomPart).append('_').append(this.getString(R.string.channel)).toString();
        return orderNo;
    }

    /**
     * Reads the app's package name through PackageManager for the pay order. Any exception is
     * printed and yields null, which is then passed into WechatModel as is.
     */
    private final String getAppPackageName() {
        Object value;
        String pName;
        try {
            PackageManager packageManager = App.getContext().getPackageManager();
            value = App.getContext();
            value = packageManager.getPackageInfo(((Application) value).getPackageName(), 0).packageName;
            pName = (String) value;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return pName;
    }

    /**
     * Linear search of vipList for the product whose name equals curVipType. It returns the price
     * string of the first match, or null when nothing matches, including when the list is empty.
     */
    private final String getCurrentVipPrice() {
        int i = 0;

        for (int size = this.vipList.size(); i < size; ++i) {
            VipGoodsModel vipGoodsModel = (VipGoodsModel) this.vipList.get(i);
            if (TextUtils.equals(this.curVipType, vipGoodsModel.getProductName())) {
                return vipGoodsModel.getProductPrice();
            }
        }

        return null;
    }

    /**
     * Shows a loading indicator and posts the price query. RxLife delivers the result on the main
     * thread, tied to this activity's lifecycle; the first consumer gets parsed responses and the
     * second gets network or parse errors.
     */
    private final void loadVipPrices() {
        showLoading("请稍后...");
        RxHttpFormParam request = RxHttp.postForm("api/queryVipPriceByKey");
        request.add("key", "YOUR_WECHAT_APP_ID");
        request.asClass(VipConfigModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<VipConfigModel>() {
            @Override
            public final void accept(VipConfigModel apiModel) {
                int code = apiModel.getCode();
                // Only code 200 is handled; other codes change nothing here.
                if (code == 200) {
                    Collection tmpList = (Collection) apiModel.getObj();
                    // An empty product list is a load failure, and so is any count other than
                    // three after adding. The screen has three fixed tier rows, which
                    // refreshPriceViews fills by name.
                    if (!tmpList.isEmpty()) {
                        vipList.addAll(tmpList);
                        if (vipList.size() == 3) {
                            VipActivity.this.refreshPriceViews();
                        } else {
                            VipActivity.this.showLoadFailedDialog();
                        }
                    } else {
                        VipActivity.this.showLoadFailedDialog();
                    }

                    VipActivity.this.hideLoading();
                }

            }
        }, new Consumer<Throwable>() {
            // Errors close the indicator and offer the same exit-or-retry dialog as a bad
            // response.
            @Override
            public final void accept(Throwable throwable) {
                VipActivity.this.hideLoading();
                VipActivity.this.showLoadFailedDialog();
            }
        });
    }

    /**
     * Tells the server which tier the current user bought and under which order number, sending
     * the stored username and password. Responses go to VipUpdateCallback and errors to
     * VipUpdateErrorCallback. Either may call this method again one second later while retryCount
     * allows.
     */
    private final void updateVipOnServer(final String orderNo) {
        RxHttpFormParam request = RxHttp.postForm("api/updateVip");
        request.add("appid", "YOUR_APP_ID");
        UserManager userManager = UserManager.getInstance();
        User curUser = userManager.getCurUser();
        request.add("username", curUser.getUsername());
        userManager = UserManager.getInstance();
        curUser = userManager.getCurUser();
        request.add("psw", curUser.getPassword());
        // VipTypeUtils maps the tier name in curVipType to the value sent to the server.
        request.add("vipType", VipTypeUtils.getVipType(curVipType));
        request.add("orderNo", orderNo);
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new VipUpdateCallback(this, orderNo), new VipUpdateErrorCallback(this, orderNo));
    }

    /**
     * The dialog cannot be cancelled, so the user must either leave the screen or run
     * loadVipPrices again.
     */
    private final void showLoadFailedDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setTitle("提示");
        builder.setMessage("会员数据加载失败");
        builder.setCancelable(false);
        builder.addAction("退出", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                VipActivity.this.finish();
            }
        });
        builder.addAction(0, "重试", 0, new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                VipActivity.this.loadVipPrices();
            }
        });
        builder.create(R.style.QMUI_Dialog).show();
    }

    /**
     * Builds a WechatModel for the selected tier and starts the unified order through
     * WechatPayTools. currentPrice is in fen and is sent as a decimal string, so 3000 becomes
     * "3000". The order body is the tier's name label, a hyphen and the app name.
     */
    private final void startWechatPay(int currentPrice) {
        final String orderNo = this.generateOrderNo();
        if (TextUtils.isEmpty(orderNo)) {
            this.finish();
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
        } else {
            WechatModel wechatModel = null;
            String vipType = this.curVipType;
            TextView product;
            String notifyUrl;
            String body;
            String totalFee;
            String packageName;
            // Picks the name label that matches curVipType: the hashCode switch chooses a case and
            // the equals check confirms the exact string. A name that matches no tier leaves
            // wechatModel null.
            switch (vipType.hashCode()) {
                case 744280752:
                    if (vipType.equals("年度会员")) {
                        product = (TextView) _$_findCachedViewById(ViewIds.name2);
                        body = new StringBuilder(product.getText().toString()).append('-').append(this.getString(R.string.app_name)).toString();
                        totalFee = String.valueOf(currentPrice);
                        notifyUrl = "https://www.baidu.com/";
                        packageName = this.getAppPackageName();
                        wechatModel = new WechatModel(orderNo, totalFee, body, packageName, notifyUrl);
                    }
                    break;
                case 809701788:
                    if (vipType.equals("月度会员")) {
                        product = (TextView) _$_findCachedViewById(ViewIds.name3);
                        body = new StringBuilder(product.getText().toString()).append('-').append(this.getString(R.string.app_name)).toString();
                        totalFee = String.valueOf(currentPrice);
                        notifyUrl = "https://www.baidu.com/";
                        packageName = this.getAppPackageName();
                        wechatModel = new WechatModel(orderNo, totalFee, body, packageName, notifyUrl);
                    }
                    break;
                case 845234763:
                    if (vipType.equals("永久会员")) {
                        product = (TextView) _$_findCachedViewById(ViewIds.name1);
                        body = new StringBuilder(product.getText().toString()).append('-').append(this.getString(R.string.app_name)).toString();
                        totalFee = String.valueOf(currentPrice);
                        notifyUrl = "https://www.baidu.com/";
                        packageName = this.getAppPackageName();
                        wechatModel = new WechatModel(orderNo, totalFee, body, packageName, notifyUrl);
                    }
            }

            // Reached when curVipType matched none of the three tiers; the screen closes with a
            // toast.
            if (wechatModel == null) {
                this.finish();
                Toast.makeText(this, "会员信息获取失败", Toast.LENGTH_SHORT).show();
            } else {
                this.showLoading("正在支付，请稍后...");
                // Resetting here gives each new payment a full set of server-update retries,
                // however many earlier payments used.
                this.retryCount = 3;
                // The result arrives through WechatPayCallback, which carries this order number so
                // the later server update refers to this payment.
                WechatPayTools.wechatPayUnifyOrder(this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_MCH_ID", "YOUR_WECHAT_API_KEY",
                        wechatModel, new WechatPayCallback(this, orderNo));
            }

        }
    }

    /**
     * Last step of a purchase, reached both on server success and after retries run out. It saves
     * the given user, turns off ads through the global AdConfig flag, and closes the screen with
     * RESULT_OK for the caller.
     */
    private final void onVipOpened(User user) {
        Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show();
        UserManager.getInstance().saveUser(user);
        AdConfig.adsEnabled = false;
        this.setResult(RESULT_OK);
        this.finish();
    }

    /**
     * Writes each loaded product's name, price and original price into its tier's labels, putting
     * '¥' before prices, so "30" shows as ¥30. It then refreshes the pay button for the selected
     * tier. Products with a null or unknown name are skipped, and their labels keep the layout's
     * text.
     */
    @SuppressLint("SetTextI18n")
    private final void refreshPriceViews() {
        int i = 0;

        for (int size = this.vipList.size(); i < size; ++i) {
            VipGoodsModel vipGoodsModel = (VipGoodsModel) this.vipList.get(i);
            String productName = vipGoodsModel.getProductName();
            if (productName != null) {
                switch (productName.hashCode()) {
                    case 744280752:
                        if (productName.equals("年度会员")) {
                            TextView textView = (TextView) _$_findCachedViewById(ViewIds.name2);
                            textView.setText(vipGoodsModel.getProductName());
                            textView = (TextView) _$_findCachedViewById(ViewIds.price2);
                            StringBuilder builder = (new StringBuilder()).append('¥');
                            String value = vipGoodsModel.getProductPrice();
                            textView.setText(builder.append(value).toString());
                            textView = (TextView) _$_findCachedViewById(ViewIds.originalPrice2);
                            builder = (new StringBuilder()).append('¥');
                            value = vipGoodsModel.getProductOriginalPrice();
                            textView.setText(builder.append(value).toString());
                        }
                        break;
                    case 809701788:
                        if (productName.equals("月度会员")) {
                            TextView textView = (TextView) _$_findCachedViewById(ViewIds.name3);
                            textView.setText(vipGoodsModel.getProductName());
                            textView = (TextView) _$_findCachedViewById(ViewIds.price3);
                            StringBuilder builder = (new StringBuilder()).append('¥');
                            String value = vipGoodsModel.getProductPrice();
                            textView.setText(builder.append(value).toString());
                            textView = (TextView) _$_findCachedViewById(ViewIds.originalPrice3);
                            builder = (new StringBuilder()).append('¥');
                            value = vipGoodsModel.getProductOriginalPrice();
                            textView.setText(builder.append(value).toString());
                        }
                        break;
                    case 845234763:
                        if (productName.equals("永久会员")) {
                            TextView textView = (TextView) _$_findCachedViewById(ViewIds.name1);
                            textView.setText(vipGoodsModel.getProductName());
                            textView = (TextView) _$_findCachedViewById(ViewIds.price1);
                            StringBuilder builder = (new StringBuilder()).append('¥');
                            String value = vipGoodsModel.getProductPrice();
                            textView.setText(builder.append(value).toString());
                            textView = (TextView) _$_findCachedViewById(ViewIds.originalPrice1);
                            builder = (new StringBuilder()).append('¥');
                            value = vipGoodsModel.getProductOriginalPrice();
                            textView.setText(builder.append(value).toString());
                        }
                }
            }
        }

        // Runs after the labels are filled, so the pay button shows the price just loaded for the
        // selected tier.
        String vipType = this.curVipType;
        TextView openVip;
        StringBuilder builder;
        CharSequence price;
        String text;
        switch (vipType.hashCode()) {
            case 744280752:
                if (vipType.equals("年度会员")) {
                    openVip = (TextView) _$_findCachedViewById(ViewIds.openVip);
                    builder = new StringBuilder();
                    price = ((TextView) _$_findCachedViewById(ViewIds.price2)).getText();
                    text = builder.append(price).append("  开通VIP").toString();
                    openVip.setText(text);
                }
                break;
            case 809701788:
                if (vipType.equals("月度会员")) {
                    openVip = (TextView) _$_findCachedViewById(ViewIds.openVip);
                    builder = new StringBuilder();
                    price = ((TextView) _$_findCachedViewById(ViewIds.price3)).getText();
                    text = builder.append(price).append("  开通VIP").toString();
                    openVip.setText(text);
                }
                break;
            case 845234763:
                if (vipType.equals("永久会员")) {
                    openVip = (TextView) _$_findCachedViewById(ViewIds.openVip);
                    builder = new StringBuilder();
                    price = ((TextView) _$_findCachedViewById(ViewIds.price1)).getText();
                    text = builder.append(price).append("  开通VIP").toString();
                    openVip.setText(text);
                }
        }

    }

    /**
     * Delayed retry posted by VipUpdateErrorCallback; it repeats the server update with the same
     * order number.
     */
    static final class RetryAfterErrorTask implements Runnable {
        private final VipUpdateErrorCallback callback;

        @Override
        public final void run() {
            this.callback.activity.updateVipOnServer(this.callback.orderNo);
        }

        RetryAfterErrorTask(VipUpdateErrorCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Error path of updateVipOnServer. Each error uses one unit of retryCount and schedules
     * another update one second later through the top bar's postDelayed. Once none are left, the
     * current user is updated locally with the tier, the order number and a failure flag, then
     * handed to onVipOpened.
     */
    static final class VipUpdateErrorCallback implements Consumer<Throwable> {
        final VipActivity activity;
        final String orderNo;

        @Override
        public final void accept(Throwable throwable) {
            this.activity.hideLoading();
            // Starting from 3, the first three errors in a row leave 2, 1 and 0 and each schedules
            // a retry. The fourth error finds 0 and takes the local path.
            if (this.activity.retryCount > 0) {
                this.activity.retryCount = this.activity.retryCount - 1;
                ((QMUITopBarLayout) this.activity._$_findCachedViewById(ViewIds.topBar)).postDelayed(new RetryAfterErrorTask(this), 1000L);
            } else {
                this.activity.hideLoading();
                UserManager userManager = UserManager.getInstance();
                User user = userManager.getCurUser();
                // mark the user as VIP locally even though the server update failed
                user.setIsVip(1);
                user.setVipType(VipTypeUtils.getVipType(this.activity.curVipType));
                // The order number and the failure flag are stored on the user that onVipOpened
                // saves.
                user.setOrderNo(this.orderNo);
                user.setOpenVipFaild(true);
                this.activity.onVipOpened(user);
            }

        }

        VipUpdateErrorCallback(VipActivity activity, String orderNo) {
            this.activity = activity;
            this.orderNo = orderNo;
        }
    }

    /**
     * Delayed retry posted by VipUpdateCallback when the server answers with a code other than
     * 200.
     */
    static final class RetryVipUpdateTask implements Runnable {
        private final VipUpdateCallback callback;

        @Override
        public final void run() {
            this.callback.activity.updateVipOnServer(this.callback.orderNo);
        }

        RetryVipUpdateTask(VipUpdateCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Response path of updateVipOnServer. A 200 code carries the updated user from the server. Any
     * other code uses the same retry budget and local fallback as VipUpdateErrorCallback, so
     * errors and rejections together are limited by retryCount.
     */
    static final class VipUpdateCallback implements Consumer<ApiModel> {
        final VipActivity activity;
        final String orderNo;

        @Override
        public final void accept(ApiModel apiModel) {
            this.activity.hideLoading();
            User user;
            if (apiModel.getCode() == 200) {
                user = (User) apiModel.getObj();
                UserManager userManager = UserManager.getInstance();
                User curUser = userManager.getCurUser();
                // The locally held password is copied onto the returned user before onVipOpened
                // saves it.
                user.setPassword(curUser.getPassword());
                this.activity.onVipOpened(user);
            } else if (this.activity.retryCount > 0) {
                this.activity.retryCount = this.activity.retryCount - 1;
                ((QMUITopBarLayout) this.activity._$_findCachedViewById(ViewIds.topBar)).postDelayed(new RetryVipUpdateTask(this), 1000L);
            } else {
                this.activity.hideLoading();
                UserManager userManager = UserManager.getInstance();
                user = userManager.getCurUser();
                // mark the user as VIP locally even though the server update failed
                user.setIsVip(1);
                user.setVipType(VipTypeUtils.getVipType(this.activity.curVipType));
                user.setOrderNo(this.orderNo);
                user.setOpenVipFaild(true);
                this.activity.onVipOpened(user);
            }

        }

        VipUpdateCallback(VipActivity activity, String orderNo) {
            this.activity = activity;
            this.orderNo = orderNo;
        }
    }

    /**
     * Handles the pay result on the UI thread. Code 0 starts the server update for the order; any
     * other code hides the loading indicator and shows the message passed back with the result.
     */
    static final class WechatPayResultTask implements Runnable {
        private final WechatPayCallback callback;
        final int resultCode;
        final String message;

        @Override
        public final void run() {
            if (this.resultCode == 0) {
                this.callback.activity.updateVipOnServer(this.callback.orderNo);
            } else {
                this.callback.activity.hideLoading();
                this.callback.activity.showErrorTip((QMUITopBarLayout) this.callback.activity._$_findCachedViewById(ViewIds.topBar), this.message);
            }

        }

        WechatPayResultTask(WechatPayCallback callback, int resultCode, String message) {
            this.callback = callback;
            this.resultCode = resultCode;
            this.message = message;
        }
    }

    /**
     * Receives the WeChat Pay result and hands it to WechatPayResultTask through runOnUiThread, so
     * views are touched on the main thread whichever thread calls onCallback.
     */
    static final class WechatPayCallback implements OnRequestListener {
        final VipActivity activity;
        final String orderNo;

        @Override
        public final void onCallback(int resultCode, String message) {
            this.activity.runOnUiThread(new WechatPayResultTask(this, resultCode, message));
        }

        WechatPayCallback(VipActivity activity, String orderNo) {
            this.activity = activity;
            this.orderNo = orderNo;
        }
    }
}
