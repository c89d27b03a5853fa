/*
 * Screen that shows five tool tiles in a three-column grid plus two buttons, and routes a chosen
 * tool through gateWithAd and a media picker into that tool's activity. A grid tap or the speed
 * button stores the tile position in toolIndex and calls gateWithAd. onAdClosed later reads
 * toolIndex, opens the picker and starts the matching activity, passing the picked paths as extras
 * named paramsPath1 and paramsPath2. The pick listener reads toolIndex when the pick arrives, so
 * toolIndex must still hold the chosen tool then. Views are looked up through findViewCached,
 * whose map is emptied in onDestroyView.
 */
package com.ds.video.jiasu.fragment;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ds.video.jiasu.R;
import com.ds.video.jiasu.ViewIds;
import com.ds.video.jiasu.activity.ClippingSizeActivity;
import com.ds.video.jiasu.activity.ClippingTimeActivity;
import com.ds.video.jiasu.activity.JoinerActivity;
import com.ds.video.jiasu.activity.MyVideoActivity;
import com.ds.video.jiasu.activity.PickerMediaActivity;
import com.ds.video.jiasu.activity.ToGifActivity;
import com.ds.video.jiasu.activity.VariableSpeedActivity;
import com.ds.video.jiasu.adapter.ImgTitleAdapter;
import com.ds.video.jiasu.ad.BaseVipActivity;
import com.ds.video.jiasu.entity.ImgTitleModel;
import com.ds.video.jiasu.entity.MediaModel;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.HashMap;

public final class HomeFragment extends BaseVipActivity {

    /**
     * Position of the last selected tool, 0 to 4 for the grid tiles and 0 for the speed button;
     * onAdClosed and the pick listener branch on it.
     */
    private int toolIndex;
    /**
     * Maps a view id to the view found under the root view; created on the first lookup and
     * emptied in onDestroyView.
     */
    private HashMap viewCache;

    /**
     * Static accessor that lets the anonymous pick listener read toolIndex at pick time instead of
     * capturing a value.
     */
    public static final int getToolIndex(HomeFragment homeFragment) {
        return homeFragment.toolIndex;
    }

    /**
     * Shared entry point for the speed button and the grid taps, both of which pass a tile
     * position.
     */
    public static final void onToolSelected(final HomeFragment homeFragment, int n) {
        homeFragment.setToolIndex(n);
    }

    private final void setToolIndex(int n) {
        // Stored before gateWithAd runs, because onAdClosed reads it to choose its branch.
        this.toolIndex = n;
        // Collapses the position to 0 for the first tool and to 1 for any other. For example,
        // position 3 gives 1 and gateWithAd(true, true), while position 0 gives gateWithAd(false,
        // false).
        n = n == 0 ? 0 : 1;
        this.gateWithAd(n != 0, n != 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViews() {
        ((QMUIAlphaImageButton)this.findViewCached(ViewIds.ib_speed)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Same effect as tapping grid position 0.
                HomeFragment.onToolSelected(HomeFragment.this, 0);
            }
        });
        ((QMUIAlphaImageButton)this.findViewCached(ViewIds.ib_my_video)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                HomeFragment homeFragment = HomeFragment.this;
                Pair[] arrPair = new Pair[0];
                FragmentActivity fragmentActivity = homeFragment.requireActivity();
                // Starts the activity with no extras; this button does not go through gateWithAd.
                AnkoInternals.internalStartActivity(fragmentActivity, MyVideoActivity.class, arrPair);
            }
        });
        // List order sets the positions that onAdClosed dispatches on: 0 leads to
        // VariableSpeedActivity, 1 to JoinerActivity, 2 to ToGifActivity, 3 to
        // ClippingSizeActivity and 4 to ClippingTimeActivity. Reordering the list without changing
        // onAdClosed sends taps to the wrong screen.
        BaseQuickAdapter<ImgTitleModel, BaseViewHolder> adapter = new ImgTitleAdapter(kotlin.collections.CollectionsKt.arrayListOf(new ImgTitleModel[]{new ImgTitleModel(R.mipmap.ic_home_item01, "\u89c6\u9891\u53d8\u901f"), new ImgTitleModel(R.mipmap.ic_home_item02, "\u89c6\u9891\u62fc\u63a5"), new ImgTitleModel(R.mipmap.ic_home_item03, "\u89c6\u9891\u8f6cGIF"), new ImgTitleModel(R.mipmap.ic_home_item04, "\u89c6\u9891\u5c3a\u5bf8\u88c1\u526a"), new ImgTitleModel(R.mipmap.ic_home_item05, "\u89c6\u9891\u65f6\u957f\u88c1\u526a")}));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> quickAdapter, View view, int n) {
                // n is the tapped tile's adapter position and is used directly as toolIndex.
                HomeFragment.onToolSelected(HomeFragment.this, n);
            }
        });
        Object object2 = this.findViewCached(ViewIds.recycler_home);
        ((RecyclerView)object2).setLayoutManager(new GridLayoutManager(this.getContext(), 3));
        // This second lookup of the same id is served from viewCache.
        object2 = this.findViewCached(ViewIds.recycler_home);
        ((RecyclerView)object2).setAdapter(adapter);
    }

    @Override
    protected void onAdClosed() {
        // Position 1 is the only tool that uses the multiple picker; every other position shares
        // the single picker in the else branch.
        if (this.toolIndex == 1) {
            // Joining needs exactly two videos
            PickerMediaActivity.Companion.showMultiple(this.getActivity(), 2, 2, 2, new PickerMediaActivity.OnPickListener() {
                @Override
                public void onPicked(ArrayList<MediaModel> arrayList) {
                    HomeFragment homeFragment = HomeFragment.this;
                    // Relies on the picked list holding at least two entries; the first and second
                    // paths become paramsPath1 and paramsPath2.
                    MediaModel mediaModel = arrayList.get(0);
                    Pair first = TuplesKt.to("paramsPath1", mediaModel.getPath());
                    MediaModel mediaModel2 = arrayList.get(1);
                    Pair[] arrPair = new Pair[]{first, TuplesKt.to("paramsPath2", mediaModel2.getPath())};
                    FragmentActivity fragmentActivity = homeFragment.requireActivity();
                    AnkoInternals.internalStartActivity(fragmentActivity, JoinerActivity.class, arrPair);
                }
            });
        } else {
            PickerMediaActivity.Companion.show(this.getActivity(), 2, new PickerMediaActivity.OnPickListener() {
                @Override
                public void onPicked(ArrayList<MediaModel> arrayList) {
                    // Reads toolIndex when the pick arrives, not when the picker opened; any value
                    // other than 0, 2, 3 or 4 starts nothing.
                    int toolIndex = HomeFragment.getToolIndex(HomeFragment.this);
                    if (toolIndex != 0) {
                        if (toolIndex != 2) {
                            if (toolIndex != 3) {
                                if (toolIndex == 4) {
                                    HomeFragment homeFragment = HomeFragment.this;
                                    // Only the first picked item is used; each single-input tool
                                    // receives its path as paramsPath1.
                                    MediaModel mediaModel = arrayList.get(0);
                                    Pair[] arrPair = new Pair[]{TuplesKt.to("paramsPath1", mediaModel.getPath())};
                                    FragmentActivity fragmentActivity = homeFragment.requireActivity();
                                    AnkoInternals.internalStartActivity(fragmentActivity, ClippingTimeActivity.class, arrPair);
                                }
                            } else {
                                HomeFragment homeFragment = HomeFragment.this;
                                MediaModel mediaModel = arrayList.get(0);
                                Pair[] arrPair = new Pair[]{TuplesKt.to("paramsPath1", mediaModel.getPath())};
                                FragmentActivity fragmentActivity = homeFragment.requireActivity();
                                AnkoInternals.internalStartActivity(fragmentActivity, ClippingSizeActivity.class, arrPair);
                            }
                        } else {
                            HomeFragment homeFragment = HomeFragment.this;
                            MediaModel mediaModel = arrayList.get(0);
                            Pair[] arrPair = new Pair[]{TuplesKt.to("paramsPath1", mediaModel.getPath())};
                            FragmentActivity fragmentActivity = homeFragment.requireActivity();
                            AnkoInternals.internalStartActivity(fragmentActivity, ToGifActivity.class, arrPair);
                        }
                    } else {
                        HomeFragment homeFragment = HomeFragment.this;
                        MediaModel mediaModel = arrayList.get(0);
                        Pair[] arrPair = new Pair[]{TuplesKt.to("paramsPath1", mediaModel.getPath())};
                        FragmentActivity fragmentActivity = homeFragment.requireActivity();
                        AnkoInternals.internalStartActivity(fragmentActivity, VariableSpeedActivity.class, arrPair);
                    }
                }
            });
        }
    }

    public void clearViewCache() {
        // Does nothing if no lookup has created the map yet.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the cached views once the view hierarchy is destroyed stops findViewCached from
        // returning views of the old layout after the view is recreated.
        this.clearViewCache();
    }

    /**
     * Returns the cached view for id n, or searches the root view and caches the result. While
     * getView() is null it returns null and caches nothing.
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
            // A null result is stored too, but a stored null reads as a miss, so a missing id is
            // searched again on every call.
            this.viewCache.put(n, view2);
        }
        return view2;
    }
}
