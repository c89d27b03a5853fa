/*
 * Shows the signed-in user's profile and membership status and handles the actions on that screen.
 * initViews sets up the top bar, then refreshUserInfo and refreshVipInfo read the current user
 * from UserManager and set text and visibility on views found through the id cache. btnClick
 * routes taps to changing the password, buying membership through vipLauncher, logging out, or a
 * confirm dialog that leads to deleteAccount. Logout and a successful deletion both clear
 * UserManager, post a UserEvent and finish the activity. The purchase result and the network reply
 * come back through callbacks that reach private members via the static access$ methods.
 */
package com.ds.video.jiasu.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.ds.video.jiasu.R;
import com.ds.video.jiasu.ViewIds;
import com.ds.video.jiasu.base.BaseActivity;
import com.ds.video.jiasu.entity.UserEvent;
import com.ds.video.jiasu.util.UserManager;
import com.ds.video.jiasu.util.VipTypeUtils;
import com.ds.video.jiasu.loginAndVip.model.AdConfigModel;
import com.ds.video.jiasu.loginAndVip.model.User;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class UserActivity extends BaseActivity {
    /**
     * Maps a view id (boxed Integer) to its View; created on first lookup by
     * _$_findCachedViewById.
     */
    private HashMap viewCache;

    // Must be registered before the activity is started
    private final ActivityResultLauncher<Intent> vipLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // Registered as a field initializer so the launcher exists before the activity
                // reaches STARTED, which registerForActivityResult requires.
                @Override
                public final void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK refreshes the membership section; a cancelled purchase leaves
                    // it as it was.
                    if (result.getResultCode() == RESULT_OK) {
                        UserActivity.access$refreshVipAfterPurchase(UserActivity.this);
                    }
                }
            });

    /**
     * Compares the tapped view with each cached view in turn; a view matching none of the four ids
     * does nothing.
     */
    public final void btnClick(View view) {
        if (Intrinsics.areEqual(view, (RelativeLayout) _$_findCachedViewById(ViewIds.changePassword))) {
            AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, new Pair[0]);
        } else if (Intrinsics.areEqual(view, (TextView) _$_findCachedViewById(ViewIds.continueVip))) {
            vipLauncher.launch(new Intent(this, VipActivity.class));
        } else if (Intrinsics.areEqual(view, (TextView) _$_findCachedViewById(ViewIds.logout))) {
            // UserManager is cleared before the UserEvent is posted, so subscribers run after the
            // logout has happened.
            UserManager.getInstance().logout();
            org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
            finish();
        } else if (Intrinsics.areEqual(view, (TextView) _$_findCachedViewById(ViewIds.deleteAccount))) {
            showDeleteAccountDialog();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    /**
     * Both refresh calls dereference getCurUser() with no null check, so this screen expects a
     * signed-in user.
     */
    @Override
    protected void initViews() {
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar)).setTitle("个人中心");
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UserActivity.this.finish();
            }
        });
        refreshUserInfo();
        refreshVipInfo();
    }

    /**
     * Static bridges that let the anonymous listeners and callbacks in this class call its private
     * methods.
     */
    public static final void access$deleteAccount(UserActivity userActivity) {
        userActivity.deleteAccount();
    }

    public static final void access$hideProgress(UserActivity userActivity) {
        userActivity.hideLoading();
    }

    public static final void access$refreshVipAfterPurchase(UserActivity userActivity) {
        userActivity.refreshVipInfo();
    }

    /**
     * Looks the id up in the cache first and falls back to findViewById. A null result is stored
     * as well, but get returns null for it, so the next call searches again.
     */
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View found = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), found);
        return found;
    }

    /**
     * Shows the loading indicator, sends the current user's username and password with the app id
     * as a form post, and hides the indicator on both the success path and the error path.
     */
    private final void deleteAccount() {
        showLoading("");
        RxHttpFormParam request = RxHttp.postForm("api/delAccount");
        UserManager instance = UserManager.getInstance();
        User curUser = instance.getCurUser();
        request.add("username", curUser.getUsername());
        request.add("appid", "YOUR_APP_ID");
        UserManager instance2 = UserManager.getInstance();
        User curUser2 = instance2.getCurUser();
        request.add("password", curUser2.getPassword());
        // RxLife.toMain delivers the reply on the main thread and ties the subscription to this
        // activity's lifecycle, so the toasts and finish() run on the UI thread.
        request.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<AdConfigModel>() {
            @Override
            public final void accept(AdConfigModel model) {
                UserActivity.access$hideProgress(UserActivity.this);
                // Only a code equal to SUCCESSCODE counts as a deletion. Any other code leaves the
                // user logged in and shows the retry toast, the same as a network error.
                if (model.getCode() == AdConfigModel.SUCCESSCODE) {
                    UserManager.getInstance().logout();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                    Toast.makeText(UserActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                    UserActivity.this.finish();
                } else {
                    Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                UserActivity.access$hideProgress(UserActivity.this);
                Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The whole warning text is set as the title. Cancel uses the shared dismiss listener, and
     * only the second action deletes the account.
     */
    private final void showDeleteAccountDialog() {
        com.qmuiteam.qmui.widget.dialog.QMUIDialogBuilder<QMUIDialog.MessageDialogBuilder> builder = new QMUIDialog.MessageDialogBuilder(context);
        builder.setTitle("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。");
        builder.addAction("取消", DismissClickListener.INSTANCE);
        builder.addAction("注销", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                // The dialog is dismissed before deleteAccount shows its loading indicator.
                dialog.dismiss();
                UserActivity.access$deleteAccount(UserActivity.this);
            }
        });
        ((QMUIDialog.MessageDialogBuilder) builder).show();
    }

    /**
     * When loginType equals "1", both labels show the username and the change-password row is
     * visible. Any other value, including null, shows the nick name and hides that row.
     */
    private final void refreshUserInfo() {
        UserManager instance = UserManager.getInstance();
        User curUser = instance.getCurUser();
        if (Intrinsics.areEqual("1", curUser.getLoginType())) {
            TextView textView = (TextView) _$_findCachedViewById(ViewIds.username);
            textView.setText(curUser.getUsername());
            TextView textView2 = (TextView) _$_findCachedViewById(ViewIds.nick);
            textView2.setText(curUser.getUsername());
            RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.changePassword);
            relativeLayout.setVisibility(View.VISIBLE);
            return;
        }
        TextView textView3 = (TextView) _$_findCachedViewById(ViewIds.username);
        textView3.setText(curUser.getNickName());
        TextView textView4 = (TextView) _$_findCachedViewById(ViewIds.nick);
        textView4.setText(curUser.getNickName());
        RelativeLayout relativeLayout2 = (RelativeLayout) _$_findCachedViewById(ViewIds.changePassword);
        relativeLayout2.setVisibility(View.GONE);
    }

    /**
     * Fills the membership section from isVip() and the current user's vipType and vipDay.
     */
    private final void refreshVipInfo() {
        UserManager instance = UserManager.getInstance();
        User curUser = instance.getCurUser();
        UserManager instance2 = UserManager.getInstance();
        if (instance2.isVip()) {
            TextView textView = (TextView) _$_findCachedViewById(ViewIds.continueVip);
            textView.setVisibility(View.GONE);
            TextView textView2 = (TextView) _$_findCachedViewById(ViewIds.vipState);
            textView2.setText("已开通会员");
            TextView textView3 = (TextView) _$_findCachedViewById(ViewIds.vipType);
            textView3.setText(VipTypeUtils.getVipTypeName(curUser.getVipType()));
            // A vipType of "0" shows "长期" and returns without changing limitDayLayout's
            // visibility.
            if (Intrinsics.areEqual("0", curUser.getVipType())) {
                TextView textView4 = (TextView) _$_findCachedViewById(ViewIds.vipAvailableDays);
                textView4.setText("长期");
                return;
            } else if (TextUtils.isEmpty(curUser.getVipDay())) {
                RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.limitDayLayout);
                relativeLayout.setVisibility(View.GONE);
                return;
            } else {
                RelativeLayout relativeLayout2 = (RelativeLayout) _$_findCachedViewById(ViewIds.limitDayLayout);
                relativeLayout2.setVisibility(View.VISIBLE);
                TextView textView5 = (TextView) _$_findCachedViewById(ViewIds.vipAvailableDays);
                textView5.setText(curUser.getVipDay());
                return;
            }
        } else {
            // For a non-member the buy button is shown again and the days text is reset to "0";
            // limitDayLayout keeps whatever visibility it had before.
            TextView textView6 = (TextView) _$_findCachedViewById(ViewIds.continueVip);
            textView6.setVisibility(View.VISIBLE);
            TextView textView7 = (TextView) _$_findCachedViewById(ViewIds.vipState);
            textView7.setText("未开通会员");
            TextView textView8 = (TextView) _$_findCachedViewById(ViewIds.vipType);
            textView8.setText("普通用户");
            TextView textView9 = (TextView) _$_findCachedViewById(ViewIds.vipAvailableDays);
            textView9.setText("0");
        }
    }
}
