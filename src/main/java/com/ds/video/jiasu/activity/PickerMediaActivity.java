/*
 * Builds a video picker around two lists: videos, filled from MediaStore once read permission is
 * granted, and selected, the picks in tap order. Companion stores the listener in a static field
 * and starts the screen with min and max as extras. initViews reads them back, defaulting to 1.
 * Each tap goes through toggle, which adds or removes a pick within max. pick hands a copy of
 * selected to the stored listener, clears the field and closes the screen.
 */
package com.ds.video.jiasu.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ds.video.jiasu.R;
import com.ds.video.jiasu.ViewIds;
import com.ds.video.jiasu.base.BaseActivity;
import com.ds.video.jiasu.entity.MediaModel;
import com.ds.video.jiasu.util.MediaUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;

/**
 * Lists the device's videos, newest first, and hands the chosen ones (between "min" and "max", in
 * the order tapped) to the listener given to Companion. With max 1 a tap picks at once.
 */
public final class PickerMediaActivity extends BaseActivity {
    public static final Companion Companion = new Companion();

    /**
     * A listener cannot travel in an Intent: Companion keeps it here until the pick.
     */
    private static OnPickListener pickListener;

    private final ArrayList<MediaModel> videos = new ArrayList<>();
    private final ArrayList<MediaModel> selected = new ArrayList<>();
    /**
     * min is the fewest picks that enable the confirm button; max is the most allowed, and max 1
     * switches to pick-on-tap.
     */
    private int min;
    private int max;
    private BaseQuickAdapter<MediaModel, BaseViewHolder> adapter;

    public interface OnPickListener {
        void onPicked(ArrayList<MediaModel> list);
    }

    public static final class Companion {
        public void show(Activity activity, int type, OnPickListener listener) {
            showMultiple(activity, type, 1, 1, listener);
        }

        /**
         * show calls this with min and max both 1. The listener replaces any earlier one, so only
         * the latest call's listener hears the result.
         */
        public void showMultiple(Activity activity, int type, int min, int max, OnPickListener listener) {
            pickListener = listener;
            Intent intent = new Intent(activity, PickerMediaActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("min", min);
            intent.putExtra("max", max);
            activity.startActivity(intent);
        }

        private Companion() {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_list;
    }

    @Override
    protected void initViews() {
        min = getIntent().getIntExtra("min", 1);
        max = getIntent().getIntExtra("max", 1);
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("选择视频");
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        adapter = new BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.item_media, videos) {
            @Override
            protected void convert(BaseViewHolder holder, MediaModel item) {
                // indexOf relies on MediaModel's equals. The row number is the video's 1-based
                // place in selected: with A then B picked, A shows 1 and B shows 2, and after A is
                // unpicked the redraw renumbers B to 1.
                int index = selected.indexOf(item);
                holder.setText(ViewIds.tv_num, index < 0 ? "" : String.valueOf(index + 1));
                holder.setText(ViewIds.tv_name, item.getName());
                holder.setText(ViewIds.tv_time, MediaUtils.formatTime(item.getDuration()));
                holder.itemView.setSelected(index >= 0);
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> quickAdapter, View view, int position) {
                toggle(videos.get(position));
            }
        });
        ((RecyclerView) findViewCached(ViewIds.recycler_media)).setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) findViewCached(ViewIds.recycler_media)).setAdapter(adapter);
        ((TextView) findViewCached(ViewIds.tv_empty)).setText("没有找到视频");
        Button confirm = (Button) findViewCached(ViewIds.btn_confirm);
        // With max 1 there is nothing to confirm, because the first tap already picks.
        confirm.setVisibility(max > 1 ? View.VISIBLE : View.GONE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                pick();
            }
        });
        // Videos need READ_MEDIA_VIDEO from Android 13 on, READ_EXTERNAL_STORAGE before.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
        // When the permission is already held, videos load at once; otherwise they load from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadVideos();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, from an interrupted request, counts as refused like a denial: the
        // screen closes without calling the listener.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadVideos();
        } else {
            Toast.makeText(this, "需要读取视频的权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void loadVideos() {
        // DATA is the file path stored in each MediaModel; DATE_ADDED DESC puts the newest videos
        // first.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // A null cursor adds no rows, so the list stays empty and the empty text is shown below.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                videos.add(new MediaModel(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))));
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
        findViewCached(ViewIds.tv_empty).setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void toggle(MediaModel item) {
        int index = selected.indexOf(item);
        if (index >= 0) {
            // Tapping a picked video unpicks it even at the limit, so the limit only blocks
            // adding.
            selected.remove(index);
        } else if (selected.size() >= max) {
            // At the limit a new tap only shows a toast; with max 3 and three picked, a fourth tap
            // changes nothing.
            Toast.makeText(this, "最多选择" + max + "个视频", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(item);
            if (max == 1) {
                // With max 1 the first tap completes the pick, and the list is not redrawn because
                // the screen closes.
                pick();
                return;
            }
        }
        adapter.notifyDataSetChanged();
        // Confirm is enabled once the count reaches min; with min 2, two picks are needed.
        findViewCached(ViewIds.btn_confirm).setEnabled(selected.size() >= min);
    }

    private void pick() {
        // The static field is cleared before the call, so the listener runs at most once per
        // Companion call and is not held after the pick.
        OnPickListener listener = pickListener;
        pickListener = null;
        if (listener != null) {
            // A copy is handed over, so the listener does not share the activity's list.
            listener.onPicked(new ArrayList<>(selected));
        }
        finish();
    }
}
