/*
 * Hosts two fragments in one container and switches between them with the bottom radio group. Both
 * are added at start with the mine fragment hidden. Each tab change shows the chosen fragment and
 * hides the other, so neither is recreated and each keeps its state.
 */
package com.ds.video.jiasu.activity;

import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.ds.video.jiasu.R;
import com.ds.video.jiasu.base.BaseActivity;
import com.ds.video.jiasu.fragment.HomeFragment;
import com.ds.video.jiasu.fragment.MineFragment;

/**
 * The start: 首页 and 我的 in two bottom tabs.
 */
public final class MainActivity extends BaseActivity {
    private final Fragment homeFragment = new HomeFragment();
    private final Fragment mineFragment = new MineFragment();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // commitNow attaches both fragments before the listener is set, so the first tab change
        // already finds them added.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, homeFragment)
                .add(R.id.fl_container, mineFragment).hide(mineFragment)
                .commitNow();
        ((RadioGroup) findViewById(R.id.rg_tab)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rb_home selects the mine fragment.
                boolean home = checkedId == R.id.rb_home;
                getSupportFragmentManager().beginTransaction()
                        .show(home ? homeFragment : mineFragment)
                        .hide(home ? mineFragment : homeFragment)
                        .commit();
            }
        });
    }
}
