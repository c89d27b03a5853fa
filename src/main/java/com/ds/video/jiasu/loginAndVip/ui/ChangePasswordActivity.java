/*
 * Screen for changing the signed-in user's password. When onItemBtnClick gets the confirm button,
 * it runs checkInput. Only if the old password is filled in, the new one has at least six
 * characters and the repeat matches does changePassword post the encoded old and new passwords,
 * with the current username, to api/updatePsw. A 200 reply saves the returned User, carrying the
 * encoded new password, through UserManager and closes the screen. Other replies and request
 * errors show a tip anchored on the top bar.
 */
package com.ds.video.jiasu.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ds.video.jiasu.R;
import com.ds.video.jiasu.ViewIds;
import com.ds.video.jiasu.base.BaseActivity;
import com.ds.video.jiasu.util.PasswordEncoder;
import com.ds.video.jiasu.util.UserManager;
import com.ds.video.jiasu.loginAndVip.model.ApiModel;
import com.ds.video.jiasu.loginAndVip.model.User;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class ChangePasswordActivity extends BaseActivity {
    /**
     * Created lazily by findCachedView; maps a view id to the view found for this activity
     * instance.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_change_password;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Opts this screen out of swipe-back, while LoginActivity opts in.
        return false;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ChangePasswordActivity.this.finish();
            }
        });
        ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).setBottomDividerAlpha(0);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows one hint: empty old
     * password, empty new password, new password under 6 characters, then no match with the repeat
     * field. For example, old "abc" with new "12345" stops at the length check, and the repeat
     * field is never read.
     */
    private final void checkInput() {
        EditText editText = (EditText)this.findCachedView(ViewIds.et_password);
        String oldps = editText.getText().toString();
        if (oldps.length() == 0) {
            this.showHintTip(((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)), "请输入旧密码");
        } else {
            editText = (EditText)this.findCachedView(ViewIds.et_password1);
            String ps1 = editText.getText().toString();
            if (ps1.length() == 0) {
                this.showHintTip(((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)), "请输入新密码");
            } else if (ps1.length() < 6) {
                this.showHintTip(((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)), "新密码的长度不能少于6个字符");
            } else {
                editText = (EditText)this.findCachedView(ViewIds.et_password2);
                // Exact, case-sensitive comparison with no trimming, so a trailing space in one
                // field makes the entries differ.
                if (editText.getText().toString().equals(ps1)) {
                    this.changePassword(oldps, ps1);
                } else {
                    this.showHintTip(((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)), "密码不一致");
                }
            }
        }

    }

    /**
     * Both passwords go through PasswordEncoder.encode, so the request never carries the typed
     * text. The encoded new value is final so that the success callback can store it.
     */
    private final void changePassword(String oldps, String newPs) {
        this.showLoading("请稍后...");
        final String encodedNewPassword = PasswordEncoder.encode(newPs);
        RxHttpFormParam request = RxHttp.postForm("api/updatePsw");
        request.add("appid", "YOUR_APP_ID");
        UserManager userManager = UserManager.getInstance();
        // Takes the username from UserManager's current user, so this screen relies on someone
        // being signed in.
        User user = userManager.getCurUser();
        request.add("username", user.getUsername());
        request.add("oldPsw", PasswordEncoder.encode(oldps));
        request.add("newPsw", encodedNewPassword);
        // RxLife.toMain delivers the reply on the main thread and ties the subscription to this
        // activity's lifecycle.
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                ChangePasswordActivity.this.hideLoading();
                if (apiModel.getCode() == 200) {
                    Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    // Keeps the server's user object but replaces its password with the encoded
                    // new one before saving.
                    user.setPassword(encodedNewPassword);
                    UserManager.getInstance().saveUser(user);
                    ChangePasswordActivity.this.finish();

                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    ChangePasswordActivity.this.showErrorTip(((QMUITopBarLayout)ChangePasswordActivity.this.findCachedView(ViewIds.topBar)), "网络异常，请重试！");
                } else {
                    ChangePasswordActivity.this.showErrorTip(((QMUITopBarLayout)ChangePasswordActivity.this.findCachedView(ViewIds.topBar)), apiModel.getMsg());
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                // Any thrown error, from the network or from parsing, hides the loading dialog and
                // shows a fixed failure text.
                ChangePasswordActivity.this.hideLoading();
                ChangePasswordActivity.this.showErrorTip(((QMUITopBarLayout)ChangePasswordActivity.this.findCachedView(ViewIds.topBar)), "密码修改失败");
            }
        });
    }

    // Looks up views once and keeps them by id.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // The int id is boxed as the map key. A miss, including a stored null from an id not in
        // this layout, leads to a fresh findViewById on every call.
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public final void onItemBtnClick(View v) {
        // Reacts only to the confirm button; any other view passed in is ignored.
        if (v == (QMUIAlphaImageButton)this.findCachedView(ViewIds.confirmButton)) {
            this.checkInput();
        }

    }
}
