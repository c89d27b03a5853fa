/*
 * Drives the rows of the mine menu: each tap must start an activity of the expected class, which
 * is then built from that same intent so the screen sees the extras the menu put in. Rows 1 and 2
 * open one document screen with different text, row 3 opens the feedback form and row 4 the about
 * screen. Feedback is checked against the account server from TestSupport, and a failed send is
 * forced by pointing RxHttp at a local port where nothing listens.
 */
package com.ds.video.jiasu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.video.jiasu.activity.AboutUsActivity;
import com.ds.video.jiasu.activity.FeedbackActivity;
import com.ds.video.jiasu.activity.MainActivity;
import com.ds.video.jiasu.activity.PrivacyActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import server.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class MineRowsTest {

    /** 我的 tab of a started MainActivity. */
    private static MainActivity mineTab() {
        // Each call starts a new MainActivity through TestSupport, which first unregisters the
        // fragments of the previous one from the EventBus.
        MainActivity main = TestSupport.main();
        ((RadioButton) main.findViewById(R.id.rb_mine)).performClick();
        // Without idling, the mine list may not be in place when tapRow looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the menu row and starts the screen it asks for, which must be of the given type. */
    private static <T extends Activity> T tapRow(MainActivity main, int position, Class<T> type) {
        RecyclerView menu = main.findViewById(R.id.recycler_mine);
        menu.measure(0, 0);
        menu.layout(0, 0, 1080, 1920);
        // The position is a child index, which matches the menu row because all five rows fit in
        // the 1920 px layout.
        menu.getChildAt(position).performClick();
        return started(main, type);
    }

    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // Each call takes the next recorded start, so calling started twice on one host reads
        // successive starts; with no start the intent is null and the getComponent call throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the views are inflated and filled before the
        // test reads them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String title(Activity activity) {
        return ((QMUITopBarLayout) activity.findViewById(R.id.topBar)).getTitleView().getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachDocumentOpensWithItsOwnTitleAndText() {
        MainActivity main = mineTab();
        PrivacyActivity privacy = tapRow(main, 1, PrivacyActivity.class);
        assertEquals("隐私政策", title(privacy));
        assertTrue(text(privacy, R.id.tv_content).startsWith("本应用重视您的隐私。"));
        PrivacyActivity agreement = tapRow(main, 2, PrivacyActivity.class);
        assertEquals("用户协议", title(agreement));
        assertTrue(text(agreement, R.id.tv_content).startsWith("欢迎使用本应用。"));
        // 会员服务协议 is VipActivity's link.
        PrivacyActivity.Companion.start(main, 2);
        PrivacyActivity vip = started(main, PrivacyActivity.class);
        assertEquals("会员服务协议", title(vip));
        assertTrue(text(vip, R.id.tv_content).startsWith("开通会员后"));
    }

    @Test
    public void feedbackWithTextReachesTheServer() throws Exception {
        AccountServer server = TestSupport.server();
        FeedbackActivity feedback = tapRow(mineTab(), 3, FeedbackActivity.class);
        assertEquals("意见反馈", title(feedback));
        // nanoTime makes the text unique, so the search below finds this test's entry even if the
        // shared server kept feedback from earlier tests in the same JVM.
        String content = "导出的视频能不能更清楚 " + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.et_content)).setText(content);
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("qq 10001");
        feedback.findViewById(R.id.btn_confirm).performClick();
        // The send runs in the background; waitFor keeps idling the main looper until its result
        // has closed the form.
        TestSupport.waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = null;
        // The loop keeps the last match; with none, sent stays null and the next assertion throws.
        for (Map<String, String> f : server.feedback()) {
            if (content.equals(f.get("content"))) {
                sent = f;
            }
        }
        assertEquals("qq 10001", sent.get("contact"));
        // The request carries an appid field with the value YOUR_APP_ID.
        assertEquals("YOUR_APP_ID", sent.get("appid"));
    }

    @Test
    public void emptyFeedbackSendsNothingAndAFailedSendKeepsTheText() {
        // Built on its own: the feedback form needs nothing from the main screen.
        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        feedback.findViewById(R.id.btn_confirm).performClick();
        assertTrue(TestSupport.dialogText().contains("请输入反馈内容"));
        // Only the tip: a request would have shown the loading dialog first.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(feedback.isFinishing());

        // Nothing listens there: the request fails.
        RxHttp.setBaseUrl("http://127.0.0.1:1/");
        ((EditText) feedback.findViewById(R.id.et_content)).setText("有个建议");
        feedback.findViewById(R.id.btn_confirm).performClick();
        // The failure shows in a dialog, not a toast, so the test reads the dialog text until it
        // appears.
        TestSupport.waitFor(() -> TestSupport.dialogText().contains("提交失败，请重试"));
        assertEquals("有个建议", text(feedback, R.id.et_content));
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void aboutShowsTheIconNameAndVersion() {
        AboutUsActivity about = tapRow(mineTab(), 4, AboutUsActivity.class);
        // The about screen shows the launcher icon resource.
        assertEquals(R.mipmap.ic_launcher, shadowOf(((ImageView) about.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("视频加速", text(about, R.id.tv_title));
        assertEquals("版本 1.0", text(about, R.id.tv_version));
    }
}
