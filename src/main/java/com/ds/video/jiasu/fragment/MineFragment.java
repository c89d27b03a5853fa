/*
 * Screen with a user name label, a VIP image and a five-row menu, each leading to another
 * activity. initViews sets the title, fills in the name and the VIP state from UserManager, then
 * wires the clicks. The name and menu row 0 open the user page and the VIP image opens the VIP
 * page. Rows 1 and 2 open PrivacyActivity with 0 or 1, and rows 3 and 4 open the feedback and
 * about screens. The user and VIP pages open only for a logged-in user; otherwise RegisterActivity
 * is launched. A UserEvent delivered on the main thread refreshes only the name.
 */
package com.ds.video.jiasu.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ds.video.jiasu.R;
import com.ds.video.jiasu.ViewIds;
import com.ds.video.jiasu.activity.AboutUsActivity;
import com.ds.video.jiasu.activity.FeedbackActivity;
import com.ds.video.jiasu.activity.PrivacyActivity;
import com.ds.video.jiasu.adapter.MineMenuAdapter;
import com.ds.video.jiasu.base.BaseEventFragment;
import com.ds.video.jiasu.entity.UserEvent;
import com.ds.video.jiasu.util.UserManager;
import com.ds.video.jiasu.loginAndVip.model.User;
import com.ds.video.jiasu.loginAndVip.ui.RegisterActivity;
import com.ds.video.jiasu.loginAndVip.ui.UserActivity;
import com.ds.video.jiasu.loginAndVip.ui.VipActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MineFragment extends BaseEventFragment {

    /**
     * Maps a view id to the view found under the root view; created on the first lookup and
     * emptied in onDestroyView.
     */
    private HashMap viewCache;

    /**
     * Static bridges that let the anonymous click listeners reach the private open methods.
     */
    public static final void onUserClick(MineFragment mineFragment) {
        mineFragment.openUserPage();
    }

    public static final void onVipClick(MineFragment mineFragment) {
        mineFragment.openVipPage();
    }

    private final void openUserPage() {
        if (UserManager.getInstance().isLogin()) {
            Pair[] pairs = new Pair[0];
            FragmentActivity activity = this.requireActivity();
            AnkoInternals.internalStartActivity(activity, UserActivity.class, pairs);
        } else {
            // When logged out, RegisterActivity gets false here and true from openVipPage; that
            // flag is the only difference between the two fallbacks.
            RegisterActivity.launch(this.getContext(), false);
        }
    }

    private final void openVipPage() {
        if (UserManager.getInstance().isLogin()) {
            Pair[] pairs = new Pair[0];
            FragmentActivity activity = this.requireActivity();
            AnkoInternals.internalStartActivity(activity, VipActivity.class, pairs);
        } else {
            RegisterActivity.launch(this.getContext(), true);
        }
    }

    // The VIP image shows as selected for a VIP.
    private final void refreshVipInfoPlaceholder() {
        ((ImageView)this.findViewCached(ViewIds.iv_vip)).setSelected(UserManager.getInstance().isVip());
    }

    /**
     * Called from initViews and on each UserEvent, so the label follows login and logout without
     * rebuilding the view.
     */
    private final void refreshUserName() {
        if (UserManager.getInstance().isLogin()) {
            // getCurUser is read only after isLogin() returned true.
            User user = UserManager.getInstance().getCurUser();
            TextView textView = (TextView)this.findViewCached(ViewIds.tv_personal);
            // Login type "1" shows the account name, otherwise the nickname
            String string = "1".equals(user.getLoginType()) ? user.getUsername() : user.getNickName();
            textView.setText(string);
        } else {
            TextView textView = (TextView)this.findViewCached(ViewIds.tv_personal);
            // Logged out: shows a fixed prompt instead of a name.
            textView.setText("\u767b\u5f55/\u6ce8\u518c");
        }
    }

    /**
     * EventBus delivers UserEvent on the main thread here, which allows the TextView to be updated
     * directly; the VIP image is not refreshed by this event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void doEventMessage(UserEvent userEvent) {
        this.refreshUserName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout)this.findViewCached(ViewIds.top_bar)).setTitle("\u6211\u7684");
        // VIP state is read once here; doEventMessage does not update it.
        this.refreshVipInfoPlaceholder();
        this.refreshUserName();
        ((TextView)this.findViewCached(ViewIds.tv_personal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MineFragment.onUserClick(MineFragment.this);
            }
        });
        ((ImageView)this.findViewCached(ViewIds.iv_vip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MineFragment.onVipClick(MineFragment.this);
            }
        });
        // Icon order fixes the row positions handled by the click listener below; moving an icon
        // changes which screen its row opens.
        BaseQuickAdapter<Integer, BaseViewHolder> adapter = new MineMenuAdapter(kotlin.collections.CollectionsKt.arrayListOf(new Integer[]{R.mipmap.icon_set_usercenter, R.mipmap.icon_set_privacy_policy, R.mipmap.icon_set_user_agreement, R.mipmap.icon_set_feedback, R.mipmap.icon_set_about_us}));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> quickAdapter, View view, int n) {
                // Row 0 behaves like tapping the name label; positions beyond 4 do nothing.
                if (n != 0) {
                    if (n != 1) {
                        if (n != 2) {
                            if (n != 3) {
                                if (n == 4) {
                                    Fragment fragment = MineFragment.this;
                                    Pair[] pair = new Pair[0];
                                    FragmentActivity activity = fragment.requireActivity();
                                    AnkoInternals.internalStartActivity(activity, AboutUsActivity.class, pair);
                                }
                            } else {
                                Fragment fragment = MineFragment.this;
                                Pair[] pair2 = new Pair[0];
                                FragmentActivity activity = fragment.requireActivity();
                                AnkoInternals.internalStartActivity(activity, FeedbackActivity.class, pair2);
                            }
                        } else {
                            // Rows 1 and 2 start the same PrivacyActivity, told apart only by the
                            // int argument: 1 for row 2 here, 0 for row 1.
                            PrivacyActivity.Companion.start(MineFragment.this.getContext(), 1);
                        }
                    } else {
                        PrivacyActivity.Companion.start(MineFragment.this.getContext(), 0);
                    }
                } else {
                    MineFragment.onUserClick(MineFragment.this);
                }
            }
        });
        Object object = this.findViewCached(ViewIds.recycler_mine);
        ((RecyclerView)object).setLayoutManager(new LinearLayoutManager(this.getContext()));
        // Served from viewCache after the lookup just above.
        object = this.findViewCached(ViewIds.recycler_mine);
        ((RecyclerView)object).setAdapter(adapter);
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * A miss searches getView(); a null root returns null without caching, and a stored null is
     * searched again on the next call.
     */
    public View findViewCached(int n) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(n);
        View view2 = view;
        if (view == null) {
            view = this.getView();
            if (view == null) {
                return null;
            }
            view2 = view.findViewById(n);
            this.viewCache.put(n, view2);
        }
        return view2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after super prevents views of the destroyed layout from being returned when the
        // view is rebuilt.
        this.clearViewCache();
    }
}
