/*
 * Runs a sign-up screen with two routes to an account: a form with account, password and
 * confirmation, and a WeChat sign-in. The form route goes validateAndSubmit, then registerAccount;
 * the WeChat route goes requestWechatAuth, requestAccessToken, fetchUserInfo, then
 * registerWechatAccount, which falls back to loginWithPassword when the server reports the account
 * exists. On success, each route saves the returned user and posts a UserEvent. It then opens
 * VipActivity when the screen was launched for buying and the user is not VIP, and finishes. The
 * steps share the buyFlag read from the launch intent in initViews and the lazily built view
 * cache.
 */
package com.ds.video.jiasu.loginAndVip.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.video.jiasu.R;
import com.ds.video.jiasu.ViewIds;
import com.ds.video.jiasu.activity.PrivacyActivity;
import com.ds.video.jiasu.base.BaseActivity;
import com.ds.video.jiasu.entity.UserEvent;
import com.ds.video.jiasu.util.PasswordEncoder;
import com.ds.video.jiasu.util.UserManager;
import com.ds.video.jiasu.util.WechatHelper;
import com.ds.video.jiasu.loginAndVip.model.ApiModel;
import com.ds.video.jiasu.loginAndVip.model.User;
import com.ds.video.jiasu.loginAndVip.wechatpay.WechatLoginModel;
import com.ds.video.jiasu.loginAndVip.wechatpay.WechatUserInfo;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.Arrays;
import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

public final class RegisterActivity extends BaseActivity {

    /**
     * Single instance behind the static launch helper; the private Launcher constructor keeps this
     * the only one.
     */
    public static final Launcher launcher = new Launcher();
    /**
     * Set once in initViews from the "isBuy" intent extra. Read through getBuyFlag by every
     * success path and by the top-bar login button.
     */
    private boolean buyFlag;
    /**
     * Maps boxed view ids to views found by findCachedViewById, so repeated lookups skip
     * findViewById.
     */
    private HashMap viewCache;

    /**
     * Dispatches clicks by comparing the clicked view by identity with each cached view. A view
     * matching none of the branches is ignored.
     */
    public final void onItemBtnClick(View view) {
        if (view == (QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp)) {
            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp);
            QMUIAlphaImageButton passwordOpBefore = (QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp);
            // Flips the eye button's selected state. Selected means the password is shown as plain
            // text; unselected means it is masked.
            passwordOp.setSelected(!passwordOpBefore.isSelected());
            QMUIAlphaImageButton passwordOpAfter = (QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp);
            if (passwordOpAfter.isSelected()) {
                ((QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                EditText shownInput = (EditText) findCachedViewById(ViewIds.et_password);
                // HideReturnsTransformationMethod displays the characters as typed, undoing the
                // masking.
                shownInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                EditText hiddenInput = (EditText) findCachedViewById(ViewIds.et_password);
                hiddenInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) findCachedViewById(ViewIds.et_password)).setSelection(((EditText) findCachedViewById(ViewIds.et_password)).length());
        } else if (view == (QMUIAlphaImageButton) findCachedViewById(ViewIds.password1Op)) {
            QMUIAlphaImageButton password1Op = (QMUIAlphaImageButton) findCachedViewById(ViewIds.password1Op);
            QMUIAlphaImageButton password1OpBefore = (QMUIAlphaImageButton) findCachedViewById(ViewIds.password1Op);
            // Same toggle as above, applied to the confirmation field and its own eye button, so
            // the two fields are shown or masked independently.
            password1Op.setSelected(!password1OpBefore.isSelected());
            QMUIAlphaImageButton password1OpAfter = (QMUIAlphaImageButton) findCachedViewById(ViewIds.password1Op);
            if (password1OpAfter.isSelected()) {
                ((QMUIAlphaImageButton) findCachedViewById(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_show);
                EditText shownInput = (EditText) findCachedViewById(ViewIds.et_password1);
                shownInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findCachedViewById(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_hide);
                EditText hiddenInput = (EditText) findCachedViewById(ViewIds.et_password1);
                hiddenInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) findCachedViewById(ViewIds.et_password1)).setSelection(((EditText) findCachedViewById(ViewIds.et_password1)).length());
        } else if (view == (QMUIAlphaImageButton) findCachedViewById(ViewIds.register)) {
            // Form registration goes through validation first; nothing is sent until every check
            // passes.
            validateAndSubmit();
        } else if (view == (QMUIAlphaImageButton) findCachedViewById(ViewIds.wechatLogin)) {
            // WeChat sign-in also requires the agreement box, which requestWechatAuth checks
            // before starting.
            requestWechatAuth();
        } else if (view == (LinearLayout) findCachedViewById(ViewIds.agreeLayout)) {
            ImageView agree = (ImageView) findCachedViewById(ViewIds.agree);
            ImageView agreeBefore = (ImageView) findCachedViewById(ViewIds.agree);
            // The agree image's selected state is the single flag validateAndSubmit and
            // requestWechatAuth test to see whether the user accepted the terms.
            agree.setSelected(!agreeBefore.isSelected());
            ImageView agreeAfter = (ImageView) findCachedViewById(ViewIds.agree);
            boolean isSelected = agreeAfter.isSelected();
            ((ImageView) findCachedViewById(ViewIds.agree)).setImageResource(isSelected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (view == (TextView) findCachedViewById(ViewIds.privacyPolicy)) {
            // The int argument tells PrivacyActivity which document was tapped: 0 for the privacy
            // policy link, 1 for the user agreement link below.
            PrivacyActivity.Companion.start(this, 0);
        } else if (view == (TextView) findCachedViewById(ViewIds.userAgreement)) {
            PrivacyActivity.Companion.start(this, 1);
        }
    }

    @Override
    protected boolean isStatusBarLightMode() {
        return true;
    }

    public static final class Launcher {
        private Launcher() {
        }

        public final void open(Context context, boolean isBuy) {
            // A null context is ignored silently, so nothing starts.
            if (context != null) {
                // Passes the buy intent as the "isBuy" extra, which initViews reads back into
                // buyFlag with false as its default.
                AnkoInternals.internalStartActivity(context, com.ds.video.jiasu.loginAndVip.ui.RegisterActivity.class, new Pair[]{TuplesKt.to("isBuy", Boolean.valueOf(isBuy))});
            }
        }
    }

    /**
     * These static call* helpers forward to private methods so the anonymous callbacks below can
     * reach them through the activity instance.
     */
    public static final void callRegisterWechat(RegisterActivity registerActivity, WechatUserInfo wechatUserInfo) {
        registerActivity.registerWechatAccount(wechatUserInfo);
    }


    public static final void callShowTip(RegisterActivity registerActivity, View view, String message) {
        registerActivity.showErrorTip(view, message);
    }

    public static final void launch(Context context, boolean isBuy) {
        launcher.open(context, isBuy);
    }

    public static final void callFetchUserInfo(RegisterActivity registerActivity, String openid, String accessToken) {
        registerActivity.fetchUserInfo(openid, accessToken);
    }

    public static final void callLoginWithPassword(RegisterActivity registerActivity, String username, String password) {
        registerActivity.loginWithPassword(username, password);
    }

    public static final void callRequestAccessToken(RegisterActivity registerActivity, String code) {
        registerActivity.requestAccessToken(code);
    }

    /**
     * Asks WeChat for the profile of the authorized user, using the openid and access token from
     * requestAccessToken. The loading indicator shown in requestAccessToken stays up on the
     * success route, where registerWechatAccount or loginWithPassword dismisses it.
     */
    private final void fetchUserInfo(String openid, String accessToken) {
        String format = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN", Arrays.copyOf(new Object[]{accessToken, openid}, 2));
        // RxLife.toMain delivers results on the main thread and ties the subscription to this
        // activity's lifecycle, so the toasts and view calls in the callbacks run on the UI
        // thread.
        RxHttp.get(format).asClass(WechatUserInfo.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatUserInfo>() {
            @Override
            public final void accept(WechatUserInfo wechatUserInfo) {
                // A non-empty errcode means WeChat rejected the request
                CharSequence errcode = wechatUserInfo.errcode;
                // Null or "" counts as success and continues to registration; any non-empty code,
                // such as "40001", shows a failure toast and hides the loading indicator.
                if (errcode == null || errcode.length() == 0) {
                    RegisterActivity.callRegisterWechat(RegisterActivity.this, wechatUserInfo);
                } else {
                    Toast.makeText(RegisterActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                    RegisterActivity.dismissLoading(RegisterActivity.this);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                RegisterActivity.dismissLoading(RegisterActivity.this);
                Toast.makeText(RegisterActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Registers the WeChat user with the openid as username and the encoded openid as password,
     * using loginType "2" to mark the WeChat route instead of "1" for the form.
     */
    private final void registerWechatAccount(WechatUserInfo wechatUserInfo) {
        String openid = wechatUserInfo.openid;

        // Kept in a local so the success callback can store the same encoded value on the saved
        // user.
        String openid1 = PasswordEncoder.encode(openid);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", wechatUserInfo.openid);
        request.add("pwd", openid1);
        request.add("loginType", "2");
        request.add("nickName", wechatUserInfo.nickname);
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                // Code 200 means a new account was created. Code 1 means it already exists. Any
                // other code is shown as an error.
                if (apiModel.getCode() == 200) {
                    RegisterActivity.dismissLoading(RegisterActivity.this);
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    // The saved user carries the encoded password, the same form that was sent to
                    // the server.
                    user.setPassword(openid1);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    // Only a buy launch with a non-VIP user (isVip 0) is sent on to VipActivity.
                    // Either way, the screen finishes next.
                    if (getBuyFlag(RegisterActivity.this) && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }
                    RegisterActivity.this.finish();
                } else if (apiModel.getCode() == 1) {
                    // Account already registered: log in with the openid as username and password
                    RegisterActivity registerActivity = RegisterActivity.this;
                    String username = wechatUserInfo.openid;
                    String password = wechatUserInfo.openid;
                    // Passes the raw openid; loginWithPassword encodes it with the same
                    // PasswordEncoder, so the pwd it sends equals the one registered above.
                    // Loading stays up until the login response arrives.
                    RegisterActivity.callLoginWithPassword(registerActivity, username, password);
                } else {
                    RegisterActivity.dismissLoading(RegisterActivity.this);
                    // An empty server message falls back to a generic network-error tip anchored
                    // at the agreement row.
                    if (TextUtils.isEmpty(apiModel.getMsg())) {
                        RegisterActivity registerActivity = RegisterActivity.this;
                        RegisterActivity.callShowTip(registerActivity, (LinearLayout) registerActivity.findCachedViewById(ViewIds.agreeLayout), "网络异常，请重试！");
                        return;
                    }
                    RegisterActivity registerActivity = RegisterActivity.this;
                    RegisterActivity.callShowTip(registerActivity, (LinearLayout) registerActivity.findCachedViewById(ViewIds.agreeLayout), apiModel.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                RegisterActivity.dismissLoading(RegisterActivity.this);
                RegisterActivity registerActivity = RegisterActivity.this;
                RegisterActivity.callShowTip(registerActivity, (LinearLayout) registerActivity.findCachedViewById(ViewIds.agreeLayout), "网络异常，请重试！");
            }
        });
    }

    /**
     * Runs the checks in order and stops at the first failure, showing a tip anchored at the
     * agreement row. For example, account "abc12" (5 chars) fails the length check, and "abc123"
     * passes on to the password checks.
     */
    private final void validateAndSubmit() {
        EditText accountInput = (EditText) findCachedViewById(ViewIds.et_account);
        String account = accountInput.getText().toString();
        if (account.length() == 0) {
            showWarningTip((LinearLayout) findCachedViewById(ViewIds.agreeLayout), "请输入账号");
        } else if (account.length() < 6) {
            showWarningTip((LinearLayout) findCachedViewById(ViewIds.agreeLayout), "账号的长度不能少于6个字符");
        } else {
            EditText passwordInput = (EditText) findCachedViewById(ViewIds.et_password);
            String password = passwordInput.getText().toString();
            if (password.length() == 0) {
                showWarningTip((LinearLayout) findCachedViewById(ViewIds.agreeLayout), "请输入密码");
            } else if (password.length() < 6) {
                showWarningTip((LinearLayout) findCachedViewById(ViewIds.agreeLayout), "密码的长度不能少于6个字符");
            } else {
                EditText confirmInput = (EditText) findCachedViewById(ViewIds.et_password1);
                // The confirmation must match the password exactly, character for character. No
                // trimming is applied to either value.
                if (!password.equals(confirmInput.getText().toString())) {
                    showWarningTip((LinearLayout) findCachedViewById(ViewIds.agreeLayout), "密码不一致");
                    return;
                }
                ImageView imageView = (ImageView) findCachedViewById(ViewIds.agree);
                // The agreement is checked last, so every field error is reported before the terms
                // reminder.
                if (imageView.isSelected()) {
                    registerAccount(account, password);
                } else {
                    showWarningTip((LinearLayout) findCachedViewById(ViewIds.agreeLayout), "请阅读并勾选用户协议");
                }
            }
        }
    }

    /**
     * Exchanges the authorization code from the WeChat SDK for an openid and access token, then
     * hands both to fetchUserInfo. The loading indicator starts here and spans all the later
     * network steps of the WeChat route.
     */
    private final void requestAccessToken(String code) {
        showLoading("正在登录...");
        // Arrays.copyOf only builds the three-element varargs array for String.format, filling
        // appid, secret and code in that order.
        String format = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", Arrays.copyOf(new Object[]{"YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code}, 3));
        RxHttp.get(format).asClass(WechatLoginModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatLoginModel>() {
            @Override
            public final void accept(WechatLoginModel wechatLoginModel) {
                RegisterActivity registerActivity = RegisterActivity.this;
                String openid = wechatLoginModel.openid;
                String accessToken = wechatLoginModel.access_token;
                RegisterActivity.callFetchUserInfo(registerActivity, openid, accessToken);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                RegisterActivity.dismissLoading(RegisterActivity.this);
                Toast.makeText(RegisterActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Encodes the password before sending it and sends loginType "1" for form registration.
     * Validation is already done by validateAndSubmit.
     */
    private final void registerAccount(String account, String password) {
        showLoading("请稍后...");
        String passwords = PasswordEncoder.encode(password);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", account);
        request.add("pwd", passwords);
        request.add("loginType", "1");
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                LinearLayout linearLayout;
                String message;
                // Loading is hidden first, so every response branch below starts without the
                // indicator.
                RegisterActivity.dismissLoading(RegisterActivity.this);
                if (apiModel.getCode() == 200) {
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    // Stores the encoded password on the saved user, matching what the server
                    // received.
                    user.setPassword(passwords);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (getBuyFlag(RegisterActivity.this) && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }
                    RegisterActivity.this.finish();
                    return;
                } else if (apiModel.getCode() == 1) {
                    linearLayout = (LinearLayout) RegisterActivity.this.findCachedViewById(ViewIds.agreeLayout);
                    message = "账号已存在";
                } else if (!TextUtils.isEmpty(apiModel.getMsg())) {
                    RegisterActivity registerActivity = RegisterActivity.this;
                    RegisterActivity.callShowTip(registerActivity, (LinearLayout) registerActivity.findCachedViewById(ViewIds.agreeLayout), apiModel.getMsg());
                    return;
                } else {
                    linearLayout = (LinearLayout) RegisterActivity.this.findCachedViewById(ViewIds.agreeLayout);
                    message = "网络异常，请重试！";
                }
                RegisterActivity.callShowTip(RegisterActivity.this, linearLayout, message);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                RegisterActivity.dismissLoading(RegisterActivity.this);
                RegisterActivity registerActivity = RegisterActivity.this;
                RegisterActivity.callShowTip(registerActivity, (LinearLayout) registerActivity.findCachedViewById(ViewIds.agreeLayout), "网络异常，请重试！");
            }
        });
    }

    /**
     * Logs in against the login endpoint; here it is reached only when WeChat registration finds
     * the account already exists. It encodes the given password itself, so callers pass it
     * unencoded.
     */
    private final void loginWithPassword(String username, String password) {
        String encodedPassword = PasswordEncoder.encode(password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", username);
        request.add("pwd", encodedPassword);
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                // Hiding loading first also ends the indicator started back in requestAccessToken.
                RegisterActivity.dismissLoading(RegisterActivity.this);
                if (apiModel.getCode() == 200) {
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    user.setPassword(encodedPassword);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    // Same post-success rule as registration: go to VipActivity only for a buy
                    // launch with a non-VIP user, then finish.
                    if (getBuyFlag(RegisterActivity.this) && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }
                    RegisterActivity.this.finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    RegisterActivity registerActivity = RegisterActivity.this;
                    RegisterActivity.callShowTip(registerActivity, (LinearLayout) registerActivity.findCachedViewById(ViewIds.agreeLayout), "网络异常，请重试！");
                } else {
                    RegisterActivity registerActivity = RegisterActivity.this;
                    RegisterActivity.callShowTip(registerActivity, (LinearLayout) registerActivity.findCachedViewById(ViewIds.agreeLayout), apiModel.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                RegisterActivity.dismissLoading(RegisterActivity.this);
                RegisterActivity registerActivity = RegisterActivity.this;
                // A transport failure shows a fixed "login failed" tip, unlike the network-error
                // text used by the register calls.
                RegisterActivity.callShowTip(registerActivity, (LinearLayout) registerActivity.findCachedViewById(ViewIds.agreeLayout), "登录失败");
            }
        });
    }

    /**
     * Static accessor used by the anonymous callbacks to read buyFlag.
     */
    public static final boolean getBuyFlag(RegisterActivity registerActivity) {
        return registerActivity.buyFlag;
    }

    private final void requestWechatAuth() {
        ImageView imageView = (ImageView) findCachedViewById(ViewIds.agree);
        // Without the agreement box selected, WeChat sign-in does not start and a reminder tip is
        // shown instead.
        if (!imageView.isSelected()) {
            showWarningTip((LinearLayout) findCachedViewById(ViewIds.agreeLayout), "请阅读并勾选用户协议");
            return;
        }
        // The helper is initialized with the app id on each tap, before getInstance is used.
        WechatHelper.init(this, "YOUR_WECHAT_APP_ID");
        WechatHelper.getInstance().login(new WechatHelper.WechatCallback() {
            @Override
            public void onFailure() {
                // Failure and cancel only show a toast; no loading indicator is up yet at this
                // point, so there is none to hide.
                Toast.makeText(RegisterActivity.this, "登录失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(RegisterActivity.this, "用户取消", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String code) {
                // The authorization code starts the token exchange, which also shows the loading
                // indicator.
                RegisterActivity.callRequestAccessToken(RegisterActivity.this, code);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_register;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RegisterActivity.this.finish();
            }
        });
        Button rightButton = ((QMUITopBarLayout) findCachedViewById(ViewIds.topBar)).addRightTextButton("密码登录", R.id.top_bar_right_text);
        rightButton.setTextColor(Color.parseColor("#212832"));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Opens the password login screen, forwarding the same buy intent. This screen is
                // not finished, so it stays on the back stack.
                LoginActivity.Companion.start(RegisterActivity.this, getBuyFlag(RegisterActivity.this));
            }
        });
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBar)).setBottomDividerAlpha(0);
        // Registers the app id with the WeChat API.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).registerApp("YOUR_WECHAT_APP_ID");
        // Read after the views are set up; the click handlers that use buyFlag can only fire once
        // the screen is shown.
        this.buyFlag = getIntent().getBooleanExtra("isBuy", false);
    }

    /**
     * Static wrapper so the callbacks can call the base class's hideLoading on the activity.
     */
    public static final void dismissLoading(RegisterActivity registerActivity) {
        registerActivity.hideLoading();
    }

    /**
     * Builds the map on first use. On a cache hit, the stored view is returned; on a miss,
     * findViewById runs and its result is stored. A null result is stored too, but because get
     * then returns null, that id is looked up again on the next call.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view != null) {
            return view;
        }
        View foundView = findViewById(id);
        this.viewCache.put(id, foundView);
        return foundView;
    }
}
