/*
 * Robolectric tests that drive the account screens as a user would, typing into fields and
 * clicking, then check the screens, the login kept by UserManager and the user records held by
 * AccountServer. Each test starts from MainActivity on its 我的 tab, and names built from
 * System.nanoTime keep users apart across tests. Background replies are awaited with
 * TestSupport.waitFor, and tips are read through TestSupport.dialogText.
 */
package com.ds.video.jiasu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ds.video.jiasu.activity.MainActivity;
import com.ds.video.jiasu.loginAndVip.ui.ChangePasswordActivity;
import com.ds.video.jiasu.loginAndVip.ui.LoginActivity;
import com.ds.video.jiasu.loginAndVip.ui.RegisterActivity;
import com.ds.video.jiasu.loginAndVip.ui.UserActivity;
import com.ds.video.jiasu.util.PasswordEncoder;
import com.ds.video.jiasu.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AccountServer;

/**
 * Accounts through the app's screens against the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Gives direct access to stored records, so tests can check password hashes and deletion
     * without going through the screens.
     */
    private AccountServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        main = TestSupport.main();
        ((RadioButton) main.findViewById(R.id.rb_mine)).performClick();
        // Idling the main looper runs the work queued by the tab switch, so the 我的 views are ready
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String newName() {
        // Each call gives a fresh name in practice, and "user" plus digits passes the
        // six-character minimum that the register screen enforces.
        return "user" + System.nanoTime();
    }

    /** The screen `from` started last, created and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the start it returns, so each call uses up one start; a
        // second call for the same click would get null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup takes the screen through create, start, resume and visible, so it is ready for
        // clicks.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Fills RegisterActivity, ticks the agreement and taps 注册; waits until it closes. */
    static void register(RegisterActivity reg, String name, String password) {
        type(reg, R.id.et_account, name);
        type(reg, R.id.et_password, password);
        type(reg, R.id.et_password1, password);
        // One click ticks the agreement, since the screen starts with it unticked.
        reg.findViewById(R.id.agreeLayout).performClick();
        reg.findViewById(R.id.register).performClick();
        // The reply is awaited by polling until the screen finishes, not asserted at once.
        TestSupport.waitFor(reg::isFinishing);
    }

    static void login(LoginActivity login, String name, String password) {
        type(login, R.id.et_account, name);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.agreeLayout).performClick();
        // Unlike register, this returns straight after the click; callers wait for finishing or
        // for an error tip themselves.
        login.findViewById(R.id.loginButton).performClick();
    }

    /** Clicks the view showing exactly `label` in the latest dialog. */
    static boolean clickInDialog(View view, String label) {
        // Depth-first search of the view tree; only an exact text match is clicked, and the first
        // match wins.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickInDialog(((ViewGroup) view).getChildAt(i), label)) return true;
            }
        }
        return false;
    }

    private String mineName() {
        // Idle first so the 我的 tab has rebuilt its name row after any login change.
        shadowOf(Looper.getMainLooper()).idle();
        return text(main, R.id.tv_personal);
    }

    @Test
    public void registerLogoutLoginChangePasswordDeleteRoundTrip() {
        String name = newName();
        // Register, from the name row on 我的
        main.findViewById(R.id.tv_personal).performClick();
        register(next(main, RegisterActivity.class), name, "secret1");
        assertEquals(name, mineName());
        // The server record holds the encoded hash, not the typed password.
        String stored = server.user(name).get("password");
        assertEquals(PasswordEncoder.encode("secret1"), stored);
        assertNotEquals("secret1", stored);

        // Personal center, then log out
        main.findViewById(R.id.tv_personal).performClick();
        UserActivity user = next(main, UserActivity.class);
        assertEquals(name, text(user, R.id.username));
        assertEquals(name, text(user, R.id.nick));
        assertEquals("未开通会员", text(user, R.id.vipState));
        user.findViewById(R.id.logout).performClick();
        // Logout finishes the personal center right away, so no waiting is needed.
        assertTrue(user.isFinishing());
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals("登录/注册", mineName());

        // 密码登录 from the register screen; RESULT_OK closes the register screen
        main.findViewById(R.id.tv_personal).performClick();
        RegisterActivity reg = next(main, RegisterActivity.class);
        reg.findViewById(R.id.top_bar_right_text).performClick();
        // The login screen is started for a result, so it is read from the for-result queue.
        ShadowActivity.IntentForResult forResult = shadowOf(reg).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), forResult.intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forResult.intent).setup().get();
        login(login, name, "secret1");
        TestSupport.waitFor(login::isFinishing);
        // Finishing the login screen does not close the register screen; only delivering RESULT_OK
        // through receiveResult does.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertFalse(reg.isFinishing());
        shadowOf(reg).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertTrue(reg.isFinishing());
        assertEquals(name, mineName());

        // Change password from the personal center
        main.findViewById(R.id.tv_personal).performClick();
        user = next(main, UserActivity.class);
        user.findViewById(R.id.changePassword).performClick();
        ChangePasswordActivity change = next(user, ChangePasswordActivity.class);
        type(change, R.id.et_password, "secret1");
        type(change, R.id.et_password1, "secret2");
        type(change, R.id.et_password2, "secret2");
        change.findViewById(R.id.confirmButton).performClick();
        TestSupport.waitFor(change::isFinishing);
        // The change reached the server, whose record now holds the hash of the new password.
        assertEquals(PasswordEncoder.encode("secret2"), server.user(name).get("password"));
        assertEquals(name, mineName());

        // Delete the account (it needs the new password saved locally)
        user.findViewById(R.id.deleteAccount).performClick();
        // The confirmation is a dialog, so its 注销 button is found by its text in the dialog's
        // decor view.
        assertTrue(clickInDialog(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "注销"));
        TestSupport.waitFor(user::isFinishing);
        // After deletion the server has no record and the local login is cleared.
        assertNull(server.user(name));
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals("登录/注册", mineName());
    }

    @Test
    public void serverErrorsAreShownAsTips() {
        String name = newName();
        // Registering also logs in, so ChangePasswordActivity has a current user to work on.
        register(Robolectric.setupActivity(RegisterActivity.class), name, "secret1");
        ChangePasswordActivity change = Robolectric.setupActivity(ChangePasswordActivity.class);
        type(change, R.id.et_password, "secret9");
        type(change, R.id.et_password1, "secret2");
        type(change, R.id.et_password2, "secret2");
        change.findViewById(R.id.confirmButton).performClick();
        // A wrong old password keeps the screen open and shows the server's message as a tip.
        TestSupport.waitFor(() -> TestSupport.dialogText().equals("旧密码错误"));
        assertFalse(change.isFinishing());

        // Logged out first so that LoginActivity starts signed out.
        UserManager.getInstance().logout();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login(login, name, "secret9");
        TestSupport.waitFor(() -> TestSupport.dialogText().equals("账号或密码错误"));
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void registerChecksRunInOrderAndStopBeforeAnyRequest() {
        String name = newName();
        RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
        // Each row holds account, password, confirmation and the expected tip. The rows break one
        // rule at a time in the order the screen checks them, and the agreement stays unticked
        // throughout.
        String[][] cases = {
                {"", "", "", "请输入账号"},
                {"abcde", "", "", "账号的长度不能少于6个字符"},
                {name, "", "", "请输入密码"},
                {name, "12345", "12345", "密码的长度不能少于6个字符"},
                {name, "123456", "123457", "密码不一致"},
                {name, "123456", "123456", "请阅读并勾选用户协议"}};
        for (String[] c : cases) {
            type(reg, R.id.et_account, c[0]);
            type(reg, R.id.et_password, c[1]);
            type(reg, R.id.et_password1, c[2]);
            reg.findViewById(R.id.register).performClick();
            // A request would have put up the loading dialog instead
            assertEquals(c[3], TestSupport.dialogText());
        }
        // No row reached the server, so the name is still free.
        assertNull(server.user(name));

        // The eye button shows and hides the password
        EditText password = reg.findViewById(R.id.et_password);
        // The eye toggles between plain and masked text; two taps bring it back to masked.
        reg.findViewById(R.id.passwordOp).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        reg.findViewById(R.id.passwordOp).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // With the agreement ticked it registers; a second register of the name is refused
        register(reg, name, "123456");
        // A fresh screen with the same name reaches the server, which refuses the duplicate.
        RegisterActivity again = Robolectric.setupActivity(RegisterActivity.class);
        type(again, R.id.et_account, name);
        type(again, R.id.et_password, "123456");
        type(again, R.id.et_password1, "123456");
        again.findViewById(R.id.agreeLayout).performClick();
        again.findViewById(R.id.register).performClick();
        TestSupport.waitFor(() -> TestSupport.dialogText().equals("账号已存在"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void wechatLoginReportsFailureWithoutWechat() {
        RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
        reg.findViewById(R.id.agreeLayout).performClick();
        reg.findViewById(R.id.wechatLogin).performClick();
        // With no WeChat app present the login fails at once; the result shows as a toast, the
        // screen stays open and nobody is logged in.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
        assertFalse(UserManager.getInstance().isLogin());
    }
}
