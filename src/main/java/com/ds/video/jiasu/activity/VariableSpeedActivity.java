/*
 * Plays the input video in a loop and exports it at the chosen speed. setupVideoPlayer wires the
 * VideoView: the first preparation records the duration and starts playback, completion seeks to
 * the start and plays again, and the play button toggles playback. progressHandler drives the time
 * label and play icon and stores currentPosition. onResume seeks back to that position, and
 * onPause pauses through the play button. startProcessing builds an ffmpeg command from the
 * selected speed and the audio flag. It passes that command, with the expected output length, to
 * VideoEditor.execute.
 */
package com.ds.video.jiasu.activity;

import android.annotation.SuppressLint;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.ds.video.jiasu.App;
import com.ds.video.jiasu.R;
import com.ds.video.jiasu.ViewIds;
import com.ds.video.jiasu.base.BaseActivity2;
import com.ds.video.jiasu.util.FileUtils;
import com.ds.video.jiasu.util.MediaUtils;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import java.io.IOException;

import editor.VideoEditor;

/**
 * Plays the picked video and saves it at the speed chosen in the radio group (each button's tag),
 * picture and sound.
 */
public final class VariableSpeedActivity extends BaseActivity2 {
    private String durationText = "00:00";
    /**
     * The video's length in ms from the first onPrepared; 0 until then.
     */
    private int duration;
    /**
     * The last play position in ms, stored on each tick so onResume can show the same frame when
     * the screen returns.
     */
    private int currentPosition;

    /**
     * Refreshes the play button and the time every 50 ms while the video plays, as in ToGifActivity.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper()) {
        // Each tick sends message 0 again, so the loop keeps going only while each handleMessage
        // finds the video playing.
        private final Runnable tickRunnable = new Runnable() {
            @Override
            public final void run() {
                sendEmptyMessage(0);
            }
        };

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoView video_view = (VideoView) findViewCached(ViewIds.video_view);
            // Once playback stops, the loop ends here: no new tick is posted and the icon is set
            // to play. This is also how a pause through the button updates the icon.
            if (video_view.isPlaying()) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.ib_play)).setImageResource(R.mipmap.ic_video_pause);
                currentPosition = video_view.getCurrentPosition();
                TextView tv_time = (TextView) findViewCached(ViewIds.tv_time);
                tv_time.setText(MediaUtils.formatTime(currentPosition) + '/' + durationText);
                postDelayed(tickRunnable, 50);
            } else {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.ib_play)).setImageResource(R.mipmap.ic_video_play);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_variable_speed;
    }

    @Override
    protected void initViews() {
        // Everything is set up only when checkVideoPath returns true; otherwise no listeners,
        // player or ads are set.
        if (checkVideoPath()) {
            ((QMUIAlphaImageButton) findViewCached(ViewIds.ib_back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    finish();
                }
            });
            ((QMUIAlphaImageButton) findViewCached(ViewIds.ib_save)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    saveVideo();
                }
            });
            setupVideoPlayer();
            showFullScreenAd();
            showBannerAd((FrameLayout) findViewCached(ViewIds.fl_banner));
        }
    }

    @SuppressLint("SetTextI18n")
    private void setupVideoPlayer() {
        final VideoView video_view = (VideoView) findViewCached(ViewIds.video_view);
        video_view.setVideoPath(inputPath1);
        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer it) {
                // Only the first prepare sets the time and starts playback.
                if (duration == 0) {
                    duration = it.getDuration();
                    durationText = MediaUtils.formatTime(duration);
                    ((TextView) findViewCached(ViewIds.tv_time)).setText("00:00/" + durationText);
                    video_view.start();
                    // The first message starts the tick loop that keeps the time label current.
                    progressHandler.sendEmptyMessage(0);
                }
            }
        });
        video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer it) {
                video_view.seekTo(0);
                video_view.start();
                // The tick loop may have stopped at the end: restart it, dropping a tick still due.
                progressHandler.removeCallbacksAndMessages(null);
                progressHandler.sendEmptyMessage(0);
            }
        });
        ((QMUIAlphaImageButton) findViewCached(ViewIds.ib_play)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (video_view.isPlaying()) {
                    video_view.pause();
                } else {
                    video_view.start();
                    // A pause needs no message: the running loop sees the paused video on its next
                    // tick and sets the play icon.
                    progressHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoView video_view = (VideoView) findViewCached(ViewIds.video_view);
        if (!video_view.isPlaying()) {
            // Seeking while paused brings back the frame at the stored position when the screen
            // returns.
            video_view.seekTo(currentPosition);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing goes through the play button so there is one path for it; the tick loop then
        // switches the icon to play.
        if (((VideoView) findViewCached(ViewIds.video_view)).isPlaying()) {
            ((QMUIAlphaImageButton) findViewCached(ViewIds.ib_play)).performClick();
        }
    }

    @Override
    protected void startProcessing() {
        showLoading("正在处理变速...");
        RadioGroup rg_speed = (RadioGroup) findViewCached(ViewIds.rg_speed);
        // Each speed button carries its factor as a string tag, for example "2.0", which becomes
        // the speed.
        float speed = Float.parseFloat((String) findViewById(rg_speed.getCheckedRadioButtonId()).getTag());
        final String outputPath = App.getContext().getOutputDir() + "/video_" + FileUtils.getFileName() + ".mp4";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(inputPath1);
        // METADATA_KEY_HAS_AUDIO is "yes" only when the file has an audio track; any other value,
        // including null, means no sound.
        boolean hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        try {
            retriever.release();
        } catch (IOException e) {
            // The audio flag is read; a failed release loses nothing.
        }
        // atempo takes 0.5 to 2.0 per instance: 3x becomes atempo=2.0,atempo=1.5.
        StringBuilder atempo = new StringBuilder();
        float rest = speed;
        // rest is halved until it fits: 5.0 gives atempo=2.0,atempo=2.0,atempo=1.25, while 0.5
        // skips the loop and gives atempo=0.5.
        for (; rest > 2f; rest /= 2f) {
            atempo.append("atempo=2.0,");
        }
        atempo.append("atempo=").append(rest);
        // execute splits on whitespace, so the filter graph has no spaces; no sound, no audio chain.
        String args = "-i " + inputPath1 + " -filter_complex [0:v]setpts=PTS/" + speed + "[v]"
                + (hasAudio ? ";[0:a]" + atempo + "[a] -map [v] -map [a] " : " -map [v] ") + outputPath;
        // The second argument is the source duration divided by the speed; 60000 ms at 2.0 gives
        // 30000.
        VideoEditor.execute(args, (long) (duration / speed), createExportListener(outputPath));
    }
}
