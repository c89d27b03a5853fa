/*
 * Login screen. Companion.start opens it through the caller's activity result registry with an
 * isBuy flag, which initViews reads into buyFlag. onItemBtnClick toggles password visibility or
 * the agreement checkbox, opens the privacy or agreement page, or runs checkAndLogin for the login
 * button. checkAndLogin needs an account, a password and a ticked agreement before login posts to
 * api/dologin. On a 200 reply the user is saved with the encoded password and a UserEvent goes out
 * on EventBus. The VIP screen may then open, and the activity finishes with RESULT_OK so that
 * ResultCallback also closes the launching screen.
 */
package com.ds.video.jiasu.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.ds.video.jiasu.R;
import com.ds.video.jiasu.ViewIds;
import com.ds.video.jiasu.activity.PrivacyActivity;
import com.ds.video.jiasu.base.BaseActivity;
import com.ds.video.jiasu.entity.UserEvent;
import com.ds.video.jiasu.util.PasswordEncoder;
import com.ds.video.jiasu.util.UserManager;
import com.ds.video.jiasu.loginAndVip.model.ApiModel;
import com.ds.video.jiasu.loginAndVip.model.User;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;
import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class LoginActivity extends BaseActivity {
    /**
     * Set from the isBuy extra in initViews. It defaults to false, so a plain launch never leads
     * on to the VIP screen.
     */
    private boolean buyFlag;
    private HashMap viewCache;
    /**
     * Static holder for start; callers use LoginActivity.Companion.start(activity, isBuy).
     */
    public static final LoginActivity.Companion Companion = new LoginActivity.Companion();

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Opts into swipe-back, unlike the change-password screen.
        return true;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                LoginActivity.this.finish();
            }
        });
        ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).setBottomDividerAlpha(0);
        // Read here rather than at login time, so the flag is fixed for the life of this screen.
        this.buyFlag = this.getIntent().getBooleanExtra("isBuy", false);
    }

    /**
     * Checks run in order and stop at the first failure, each showing a hint above agreeLayout:
     * empty account, empty password, then the agreement not ticked. For example, a filled account
     * and password with the box unticked shows only the agreement hint and sends nothing.
     */
    private final void checkAndLogin() {
        EditText editText = (EditText)this.findCachedView(ViewIds.et_account);
        String account = editText.getText().toString();
        if (account.length() == 0) {
            this.showHintTip(((LinearLayout)this.findCachedView(ViewIds.agreeLayout)), "请输入账号");
        } else {
            editText = (EditText)this.findCachedView(ViewIds.et_password);
            String password = editText.getText().toString();
            if (password.length() == 0) {
                this.showHintTip(((LinearLayout)this.findCachedView(ViewIds.agreeLayout)), "请输入密码");
            } else {
                ImageView agree = (ImageView)this.findCachedView(ViewIds.agree);
                // The tick lives in the ImageView's selected flag, which onItemBtnClick flips. It
                // starts unselected unless the layout sets it.
                if (agree.isSelected()) {
                    this.login(account, password);
                } else {
                    this.showHintTip(((LinearLayout)this.findCachedView(ViewIds.agreeLayout)), "请阅读并勾选用户协议");
                }
            }
        }

    }

    private final void login(String account, String password) {
        this.showLoading("正在登录...");
        // Encoded once and reused, so the value posted as pwd is the same string later stored on
        // the user.
        final String encodedPassword = PasswordEncoder.encode(password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", account);
        request.add("pwd", encodedPassword);
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                LoginActivity.this.hideLoading();
                if (apiModel.getCode() == 200) {
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    // Overwrites the password with the encoded value, so the saved user keeps the
                    // encoded form rather than the typed text.
                    user.setPassword(encodedPassword);
                    UserManager.getInstance().saveUser(user);
                    // Posted after saveUser, so subscribers that read UserManager on this event
                    // see the new user.
                    EventBus.getDefault().post(new UserEvent());
                    // Opens the VIP screen only when login came from a purchase flow and the
                    // account has isVip 0. For example, isBuy true with isVip 1 skips it and just
                    // closes.
                    if (LoginActivity.this.buyFlag && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(LoginActivity.this, VipActivity.class, new Pair[0]);
                    }
                    // ResultCallback finishes the launching screen on RESULT_OK.
                    LoginActivity.this.setResult(RESULT_OK);
                    LoginActivity.this.finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    LoginActivity.this.showErrorTip(((LinearLayout)LoginActivity.this.findCachedView(ViewIds.agreeLayout)), "网络异常，请重试！");
                } else {
                    LoginActivity.this.showErrorTip(((LinearLayout)LoginActivity.this.findCachedView(ViewIds.agreeLayout)), apiModel.getMsg());
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                // Any thrown error hides the loading dialog and shows a fixed login-failed text;
                // the screen stays open.
                LoginActivity.this.hideLoading();
                LoginActivity.this.showErrorTip(((LinearLayout)LoginActivity.this.findCachedView(ViewIds.agreeLayout)), "登录失败");
            }
        });
    }

    // Looks up views once and keeps them by id.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // The int id is boxed as the map key. A null result is stored too, so ids missing from
        // this layout are searched again on each call.
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public final void onItemBtnClick(View v) {
        // The password toggle button's selected flag records whether the text is shown. Flipping
        // it swaps the icon and the transformation, and the cursor is then moved to the end
        // because changing the transformation resets the selection.
        if (v == (QMUIAlphaImageButton)this.findCachedView(ViewIds.passwordOp)) {
            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton)this.findCachedView(ViewIds.passwordOp);
            QMUIAlphaImageButton passwordOpButton = (QMUIAlphaImageButton)this.findCachedView(ViewIds.passwordOp);
            passwordOp.setSelected(!passwordOpButton.isSelected());
            QMUIAlphaImageButton psBtn = (QMUIAlphaImageButton)this.findCachedView(ViewIds.passwordOp);
            if (psBtn.isSelected()) {
                ((QMUIAlphaImageButton)this.findCachedView(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                ((EditText)this.findCachedView(ViewIds.et_password)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton)this.findCachedView(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                ((EditText)this.findCachedView(ViewIds.et_password)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            ((EditText)this.findCachedView(ViewIds.et_password)).setSelection(((EditText)this.findCachedView(ViewIds.et_password)).length());
        } else {
            if (v == (QMUIAlphaImageButton)this.findCachedView(ViewIds.loginButton)) {
                this.checkAndLogin();
            } else {
                // The whole agreement row acts as the checkbox: a tap flips the ImageView's
                // selected flag and picks the icon to match.
                boolean isAgreeLayout = v == (LinearLayout)this.findCachedView(ViewIds.agreeLayout);
                if (isAgreeLayout) {
                    ImageView agree = (ImageView)this.findCachedView(ViewIds.agree);
                    ImageView agreeView = (ImageView)this.findCachedView(ViewIds.agree);
                    agree.setSelected(!agreeView.isSelected());
                    agreeView = (ImageView)this.findCachedView(ViewIds.agree);
                    boolean selected = agreeView.isSelected();
                    ((ImageView)this.findCachedView(ViewIds.agree)).setImageResource(selected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
                } else if (v == (TextView)this.findCachedView(ViewIds.privacyPolicy)) {
                    // The privacy-policy link passes 0 to PrivacyActivity.start and the
                    // user-agreement link passes 1.
                    PrivacyActivity.Companion.start(this, 0);
                } else if (v == (TextView)this.findCachedView(ViewIds.userAgreement)) {
                    PrivacyActivity.Companion.start(this, 1);
                }
            }
        }

    }

    public static final class Companion {
        /**
         * Each call registers a fresh callback under the key "login" on the caller's registry and
         * launches straight away. When the login screen returns RESULT_OK, ResultCallback finishes
         * the caller.
         */
        public final void start(ComponentActivity context, boolean isBuy) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("isBuy", isBuy);
            // Calling register on the registry without a LifecycleOwner works at any time.
            // registerForActivityResult, by contrast, must run before the caller is started.
            ActivityResultLauncher<Intent> resultLauncher = context.getActivityResultRegistry().register("login", new ActivityResultContracts.StartActivityForResult(), new ResultCallback(context));
            resultLauncher.launch(new Intent(intent));
        }

        /**
         * Private, so the static Companion field is the only instance.
         */
        private Companion() {
        }
    }
}
