/*
 * Fills the about screen: a top bar whose back button closes the screen, then the icon from the
 * app's own application info, the name from the app_name string, and a version line.
 */
package com.ds.video.jiasu.activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.video.jiasu.R;
import com.ds.video.jiasu.ViewIds;
import com.ds.video.jiasu.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * The app's icon, name and version.
 */
public final class AboutUsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("关于我们");
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        ((ImageView) findViewCached(ViewIds.iv_icon)).setImageResource(getApplicationInfo().icon);
        ((TextView) findViewCached(ViewIds.tv_title)).setText(R.string.app_name);
        try {
            // Reads versionName for this package from the package manager, so the text follows the
            // installed build; version 1.2 shows as "版本 1.2".
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewCached(ViewIds.tv_version)).setText("版本 " + version);
        } catch (PackageManager.NameNotFoundException e) {
            // The app always finds its own package.
        }
    }
}
