/*
 * Lists the regular files in App's output folder. initViews collects them once and sorts them by
 * last-modified time. Each row is bound to its name and a formatted time, and a tap opens
 * PreviewVideoActivity with that file's path. The empty text shows when no file was found. The
 * list is built only when the screen is created, so files written later appear only after it is
 * reopened.
 */
package com.ds.video.jiasu.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ds.video.jiasu.App;
import com.ds.video.jiasu.R;
import com.ds.video.jiasu.ViewIds;
import com.ds.video.jiasu.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * What the tools wrote into the output folder, newest first; a tap opens the preview.
 */
public final class MyVideoActivity extends BaseActivity {
    private final ArrayList<File> files = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_list;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("我的视频");
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        // listFiles returns null when the folder cannot be read; the null check then leaves the
        // list empty instead of failing.
        File[] list = new File(App.getContext().getOutputDir()).listFiles();
        if (list != null) {
            for (File file : list) {
                // Subfolders are skipped; only files are listed.
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped (b before a) to give descending order: a file modified
                // at 2000 ms sorts before one modified at 1000 ms.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // One formatter serves all rows; times show as year-month-day hour:minute in the device's
        // default time zone.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        BaseQuickAdapter<File, BaseViewHolder> adapter = new BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_media, files) {
            @Override
            protected void convert(BaseViewHolder holder, File item) {
                holder.setText(ViewIds.tv_name, item.getName());
                holder.setText(ViewIds.tv_time, format.format(new Date(item.lastModified())));
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> quickAdapter, View view, int position) {
                // position indexes files directly, because the adapter was built on the same list.
                PreviewVideoActivity.Companion.start(context, files.get(position).getPath());
            }
        });
        ((RecyclerView) findViewCached(ViewIds.recycler_media)).setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) findViewCached(ViewIds.recycler_media)).setAdapter(adapter);
        ((TextView) findViewCached(ViewIds.tv_empty)).setText("还没有作品");
        findViewCached(ViewIds.tv_empty).setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
