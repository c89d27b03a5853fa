/*
 * Previews one file given by the "path" extra. A name ending in .gif, in any letter case, hides
 * the player and play button and decodes the file into the image view. Any other file goes to the
 * VideoView. Its play button toggles between pause and play and swaps its icon, and completion
 * resets the icon to play.
 */
package com.ds.video.jiasu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.ds.video.jiasu.R;
import com.ds.video.jiasu.ViewIds;
import com.ds.video.jiasu.base.BaseActivity;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Shows a saved result ("path"): a GIF as an image (its first frame), anything else in a VideoView
 * with a play / pause button.
 */
public final class PreviewVideoActivity extends BaseActivity {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public void start(Context context, String path) {
            Intent intent = new Intent(context, PreviewVideoActivity.class);
            intent.putExtra("path", path);
            context.startActivity(intent);
        }

        private Companion() {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_video;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("预览");
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        String path = getIntent().getStringExtra("path");
        final VideoView videoView = (VideoView) findViewCached(ViewIds.video_view);
        final QMUIAlphaImageButton play = (QMUIAlphaImageButton) findViewCached(ViewIds.ib_play);
        // The test runs on the lowercased name, so "CLIP.GIF" is also previewed as an image.
        if (path.toLowerCase().endsWith(".gif")) {
            videoView.setVisibility(View.GONE);
            play.setVisibility(View.GONE);
            findViewCached(ViewIds.iv_gif).setVisibility(View.VISIBLE);
            ((ImageView) findViewCached(ViewIds.iv_gif)).setImageBitmap(BitmapFactory.decodeFile(path));
            return;
        }
        videoView.setVideoPath(path);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer mp) {
                // Completion stops playback, so the icon goes back to play and the next tap calls
                // start again.
                play.setImageResource(R.mipmap.ic_video_play);
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The icon is set from the state the tap leaves, so it shows the action the next
                // tap will take.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    play.setImageResource(R.mipmap.ic_video_play);
                } else {
                    videoView.start();
                    play.setImageResource(R.mipmap.ic_video_pause);
                }
            }
        });
        // Plays once prepared.
        play.performClick();
    }
}
