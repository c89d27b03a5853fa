/*
 * Robolectric tests that drive the VIP center, the WeChat Pay result path, the VIP/ad gate on the
 * home screen, and the banner and insert ads. They run against the local AccountServer from
 * TestSupport and the offline ad SDK classes. setUp puts the static AdConfig switches, the insert
 * counter and BaseAdActivity.pendingAdActivity back to a known start, since tests here change
 * them. AccountsTest supplies text, next, register and clickInDialog. The insert-ad test registers
 * this instance with EventBus so that onDialogClose can count AdDialogCloseEvents.
 */
package com.ds.video.jiasu;

import static com.ds.video.jiasu.AccountsTest.next;
import static com.ds.video.jiasu.AccountsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.video.jiasu.activity.MainActivity;
import com.ds.video.jiasu.activity.PickerMediaActivity;
import com.ds.video.jiasu.ad.AdConfig;
import com.ds.video.jiasu.ad.AdDialogCloseEvent;
import com.ds.video.jiasu.ad.AdManager;
import com.ds.video.jiasu.ad.BaseAdActivity;
import com.ds.video.jiasu.fragment.HomeFragment;
import com.ds.video.jiasu.loginAndVip.model.User;
import com.ds.video.jiasu.loginAndVip.ui.RegisterActivity;
import com.ds.video.jiasu.loginAndVip.ui.UserActivity;
import com.ds.video.jiasu.loginAndVip.ui.VipActivity;
import com.ds.video.jiasu.loginAndVip.ui.VipDialog;
import com.ds.video.jiasu.loginAndVip.wechatpay.OnRequestListener;
import com.ds.video.jiasu.loginAndVip.wechatpay.WechatPayTools;
import com.ds.video.jiasu.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import server.AccountServer;

/**
 * The VIP center, WeChat Pay and the ad / VIP gate on 首页.
 */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    /**
     * Test account server; server.user(name) reads a registered user's stored fields as strings,
     * such as isVip, vipType and orderNo.
     */
    private AccountServer server;
    /**
     * Counts the AdDialogCloseEvents seen by onDialogClose, but only while the insert-ad test has
     * this instance registered.
     */
    private int dialogCloses;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        AdConfig.adsEnabled = true;
        AdConfig.adsDisabled = false;
        // The insert-ad test expects an ad on its very first call, so the counter starts at 0
        // here.
        AdConfig.insertCounter = 0;
        BaseAdActivity.pendingAdActivity = null;
    }

    /**
     * Blocks until price3 shows ¥18, the sign that the server's prices reached the cards. It
     * returns the same activity so that it can wrap setup calls.
     */
    private static VipActivity loaded(VipActivity vip) {
        TestSupport.waitFor(() -> text(vip, R.id.price3).equals("¥18"));
        return vip;
    }

    /**
     * Returns the newest dialog only if it is a VipDialog still on screen, otherwise null;
     * assertNull(vipDialog()) therefore means no gate appeared.
     */
    private static VipDialog vipDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof VipDialog && dialog.isShowing() ? (VipDialog) dialog : null;
    }

    @Test
    public void pricesLoadIntoTheCardsAndTheOpenButtonFollowsTheCard() {
        VipActivity vip = loaded(Robolectric.setupActivity(VipActivity.class));
        // Rows are the three cards and columns are name, price and original price, in the same
        // order as ids, so cards[i][j] is the text expected in ids[i][j].
        String[][] cards = {{"永久会员", "¥98", "¥198"}, {"年度会员", "¥68", "¥128"}, {"月度会员", "¥18", "¥30"}};
        int[][] ids = {{R.id.name1, R.id.price1, R.id.originalPrice1}, {R.id.name2, R.id.price2, R.id.originalPrice2},
                {R.id.name3, R.id.price3, R.id.originalPrice3}};
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                assertEquals(cards[i][j], text(vip, ids[i][j]));
            }
            TextView original = vip.findViewById(ids[i][2]);
            assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        }
        // Card 1 starts selected, so the button shows its ¥98. Clicking card 2 moves both the
        // selection and the button text to ¥68.
        assertEquals("¥98  开通VIP", text(vip, R.id.openVip));
        vip.findViewById(R.id.vipLayout2).performClick();
        assertEquals("¥68  开通VIP", text(vip, R.id.openVip));
        assertTrue(vip.findViewById(R.id.vipLayout2).isSelected());
        assertFalse(vip.findViewById(R.id.vipLayout1).isSelected());
        vip.findViewById(R.id.vipLayout3).performClick();
        assertEquals("¥18  开通VIP", text(vip, R.id.openVip));
    }

    @Test
    public void aLoadFailureOffersRetryWhichLoadsAgain() {
        String url = App.getContext().getString(R.string.server_url);
        // Nothing listens on port 1 of localhost, so the price request fails and the failure
        // dialog appears.
        RxHttp.setBaseUrl("http://127.0.0.1:1/");
        VipActivity vip;
        try {
            vip = Robolectric.setupActivity(VipActivity.class);
            TestSupport.waitFor(() -> TestSupport.dialogText().contains("会员数据加载失败"));
        } finally {
            // Restored in finally so that the retry, and every later test, reaches the test server
            // even if the wait above throws.
            RxHttp.setBaseUrl(url);
        }
        // Pressing 重试 reloads with the restored URL. Card 1 filling in while the activity stays
        // open shows that the retry worked.
        assertTrue(AccountsTest.clickInDialog(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重试"));
        TestSupport.waitFor(() -> text(vip, R.id.price1).equals("¥98"));
        assertFalse(vip.isFinishing());
    }

    @Test
    public void payingAnswersUnpaidAndATestsPaidCallbackMakesTheUserVip() throws Exception {
        // 我的 → VIP image → register (for buying) → VIP center
        MainActivity main = TestSupport.main();
        ((RadioButton) main.findViewById(R.id.rb_mine)).performClick();
        // Runs the queued main-looper work so the 我的 tab is shown before its VIP image is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_vip).performClick();
        String name = AccountsTest.newName();
        RegisterActivity reg = next(main, RegisterActivity.class);
        AccountsTest.register(reg, name, "secret1");
        VipActivity vip = loaded(next(reg, VipActivity.class));

        vip.findViewById(R.id.openVip).performClick();
        // Robolectric has no WeChat app installed, so paying stops at this dialog and neither the
        // server nor the local user becomes VIP.
        assertEquals("未安装微信，无法支付", TestSupport.dialogText());
        assertEquals("0", server.user(name).get("isVip"));
        assertFalse(UserManager.getInstance().isVip());

        // WeChat's pay result as WXPayEntryActivity hands it on, for VipActivity's own listener
        Constructor<?> callback = Class.forName(VipActivity.class.getName() + "$WechatPayCallback")
                .getDeclaredConstructor(VipActivity.class, String.class);
        callback.setAccessible(true);
        // Builds VipActivity's private WechatPayCallback for this order and stores it in
        // WechatPayTools' static pending field, so that onPayResult(0) reaches it.
        Field pending = WechatPayTools.class.getDeclaredField("pending");
        pending.setAccessible(true);
        pending.set(null, (OnRequestListener) callback.newInstance(vip, "order-" + name));
        WechatPayTools.onPayResult(0);
        // The activity finishes once the callback has marked the user VIP. The server then holds
        // isVip 1, vipType 0 and the order number, ads are switched off, and the result is
        // RESULT_OK.
        TestSupport.waitFor(vip::isFinishing);
        Map<String, String> onServer = server.user(name);
        assertEquals("1", onServer.get("isVip"));
        assertEquals("0", onServer.get("vipType"));
        assertEquals("order-" + name, onServer.get("orderNo"));
        assertTrue(UserManager.getInstance().isVip());
        assertFalse(AdConfig.adsEnabled);
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());

        // With vipType 0, the user page shows 永久会员 with 长期 as the remaining time.
        UserActivity user = Robolectric.setupActivity(UserActivity.class);
        assertEquals("已开通会员", text(user, R.id.vipState));
        assertEquals("永久会员", text(user, R.id.vipType));
        assertEquals("长期", text(user, R.id.vipAvailableDays));
        VipActivity again = loaded(Robolectric.setupActivity(VipActivity.class));
        // A user who is already VIP is stopped by a dialog before any payment starts.
        again.findViewById(R.id.openVip).performClick();
        assertEquals("您已经是会员了", TestSupport.dialogText());
    }

    @Test
    public void speedToolGatesANonVipWithTheAdAndAVipGoesStraightOn() {
        MainActivity main = TestSupport.main();
        // A non-VIP user tapping the speed tool gets the VipDialog with its ad option visible, and
        // HomeFragment is recorded as the screen waiting for the ad.
        main.findViewById(R.id.ib_speed).performClick();
        VipDialog dialog = vipDialog();
        View showAd = dialog.findViewById(R.id.showAd);
        assertEquals(View.VISIBLE, showAd.getVisibility());
        assertEquals(HomeFragment.class.getName(), BaseAdActivity.pendingAdActivity);
        showAd.performClick();
        // The ad SDK here posts its load to the main looper, and its full-screen ad reports show
        // and close at once, so idling plays the whole ad.
        shadowOf(Looper.getMainLooper()).idle();
        // The full-screen ad closed: HomeFragment took the AdCloseEvent and went on to the picker
        assertNull(BaseAdActivity.pendingAdActivity);
        assertFalse(dialog.isShowing());
        assertEquals(PickerMediaActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        User vip = new User();
        vip.setIsVip(1);
        // A saved user with isVip 1 skips both the dialog and the ad.
        UserManager.getInstance().saveUser(vip);
        main.findViewById(R.id.ib_speed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(vipDialog());
        assertNull(BaseAdActivity.pendingAdActivity);
        // getNextStartedActivity removes each intent it returns, so this checks a second start of
        // the picker, not the first one again.
        assertEquals(PickerMediaActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void joinerOffersANonVipNoAdAndItsBuyButtonOpensRegister() {
        MainActivity main = TestSupport.main();
        RecyclerView home = main.findViewById(R.id.recycler_home);
        // Measuring and laying out at 1080x1920 makes the RecyclerView create its child views;
        // without this, getChildAt(1) has no view to return.
        home.measure(0, 0);
        home.layout(0, 0, 1080, 1920);
        home.getChildAt(1).performClick();
        VipDialog dialog = vipDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.showAd).getVisibility());
        dialog.findViewById(R.id.buy).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        // Buy opens registration with isBuy set, closes the dialog, and leaves HomeFragment as the
        // pending screen.
        assertTrue(intent.getBooleanExtra("isBuy", false));
        assertFalse(dialog.isShowing());
        assertEquals(HomeFragment.class.getName(), BaseAdActivity.pendingAdActivity);
    }

    @Test
    public void bannerFillsTheFrameAndADislikedWordRemovesIt() {
        Activity screen = TestSupport.main();
        FrameLayout banner = new FrameLayout(screen);
        // Idling runs the posted banner load, so the fresh frame ends up with exactly one ad view.
        AdManager.getInstance().withActivity(screen).showBannerAd(banner);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, banner.getChildCount());
        // Clicking the banner opens the dislike dialog listing the filter words; picking 重复出现 must
        // take the banner out of the frame.
        banner.getChildAt(0).performClick();
        assertTrue(TestSupport.dialogText().contains("不感兴趣"));
        assertTrue(AccountsTest.clickInDialog(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重复出现"));
        assertEquals(0, banner.getChildCount());
    }

    @Subscribe
    public void onDialogClose(AdDialogCloseEvent event) {
        dialogCloses++;
    }

    @Test
    public void insertAdShowsOnceInEveryFrequencyPlusOneCalls() {
        Activity screen = TestSupport.main();
        StringBuilder shown = new StringBuilder();
        StringBuilder expected = new StringBuilder();
        EventBus.getDefault().register(this);
        try {
            // Runs two full cycles of insertFrequency + 1 calls. With a frequency of 2, that is 6
            // calls and the expected pattern A--A--, with an ad on calls 0 and 3.
            for (int i = 0; i < 2 * (AdConfig.insertFrequency + 1); i++) {
                int before = dialogCloses;
                AdManager.getInstance().withActivity(screen).showInsertAdIfDue();
                // A call that shows no ad releases the waiting screen at once
                shown.append(dialogCloses == before ? 'A' : '-');
                expected.append(i % (AdConfig.insertFrequency + 1) == 0 ? 'A' : '-');
            }
            // A shown ad releases it once the user closes it
            shadowOf(Looper.getMainLooper()).idle();
            // After idling, every call has sent exactly one close event: calls with no ad send it
            // at once, and shown ads send it when they close. The count therefore equals the
            // number of calls.
            assertEquals(2 * (AdConfig.insertFrequency + 1), dialogCloses);
        } finally {
            // Unregistered in finally so that a failing assertion doesn't leave this instance
            // subscribed.
            EventBus.getDefault().unregister(this);
        }
        assertEquals(expected.toString(), shown.toString());
    }
}
