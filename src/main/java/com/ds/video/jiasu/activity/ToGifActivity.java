/*
 * Lets the user trim a video to a time range with a two-thumb slider and exports that range as a
 * GIF. setupVideoPlayer prepares the VideoView once, sizes the slider in milliseconds, starts
 * playback and starts PlaybackProgressHandler, a main-thread loop that refreshes the time text
 * every 50 ms until playback stops. Slider moves store startTime and endTime in seconds, and
 * startProcessing turns them into an ffmpeg-style command for VideoEditor. Every view lookup goes
 * through findViewCached, and onResume seeks back to currentPosition, which only the tick loop
 * writes.
 */
package com.ds.video.jiasu.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ds.video.jiasu.App;
import com.ds.video.jiasu.R;
import com.ds.video.jiasu.ViewIds;
import com.ds.video.jiasu.base.BaseActivity2;
import com.ds.video.jiasu.util.FileUtils;
import com.ds.video.jiasu.util.MediaUtils;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import editor.VideoEditor;

import kotlin.jvm.internal.Ref;

import java.util.HashMap;

public class ToGifActivity extends BaseActivity2 {

    private String durationText = "00:00";
    /**
     * Last playback position in ms, written only by the tick loop while the video plays; onResume
     * seeks back to it, so it stays 0 if no tick ever ran.
     */
    private int currentPosition;
    /**
     * Start of the clip in seconds, taken from the slider's left thumb in ms divided by 1000, and
     * passed to -ss in startProcessing.
     */
    protected float startTime;
    /**
     * End of the clip in seconds; endTime - startTime becomes the GIF duration.
     */
    protected float endTime;
    /**
     * One loop driver shared by the prepare, completion and play-button handlers.
     */
    private final PlaybackProgressHandler progressHandler = new PlaybackProgressHandler();

    /**
     * Raw map from view id to view, created lazily by findViewCached.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clipping_time;
    }

    protected String getTitleText() {
        return "转GIF";
    }

    // Refreshes the play button and the time text every 50 ms while the video plays
    private final class PlaybackProgressHandler extends Handler {
        /**
         * Re-enters the loop by sending message 0; it is posted 50 ms after each tick that found
         * the video playing.
         */
        private final Runnable tickRunnable = new Runnable() {
            @Override
            public final void run() {
                scheduleTick();
            }
        };

        PlaybackProgressHandler() {
            // Bound to the main looper so handleMessage runs on the UI thread and may touch views.
            super(Looper.getMainLooper());
        }

        public final void scheduleTick() {
            sendEmptyMessage(0);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            VideoView video_view = (VideoView) findViewCached(ViewIds.video_view);
            if (video_view.isPlaying()) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.ib_play)).setImageResource(R.mipmap.ic_video_pause);
                VideoView video_view1 = (VideoView) findViewCached(ViewIds.video_view);
                ToGifActivity.this.currentPosition = video_view1.getCurrentPosition();
                TextView tv_time = (TextView) findViewCached(ViewIds.tv_time);
                tv_time.setText(MediaUtils.formatTime(ToGifActivity.this.currentPosition) + '/' + durationText);

                postDelayed(tickRunnable, 50);
            } else {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.ib_play)).setImageResource(R.mipmap.ic_video_play);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        TextView tv_title = (TextView) findViewCached(ViewIds.tv_title);
        tv_title.setText(getTitleText());
        // Apart from the title, nothing is wired unless checkVideoPath succeeds. The player and
        // slider are set up before the full-screen and banner ads are requested.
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
            setupRangeSlider();
            showFullScreenAd();
            FrameLayout lytBannerAd = (FrameLayout) findViewCached(ViewIds.fl_banner);
            showBannerAd(lytBannerAd);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setupVideoPlayer() {
        // Lets onPrepared do its setup once; a later prepare callback on the same view is ignored
        // instead of resetting the slider to the full length and restarting playback.
        final Ref.BooleanRef preparedState = new Ref.BooleanRef();
        preparedState.element = false;
        ((VideoView) findViewCached(ViewIds.video_view)).setVideoPath(inputPath1);
        ((VideoView) findViewCached(ViewIds.video_view)).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer it) {
                Ref.BooleanRef prepared = preparedState;
                if (!prepared.element) {
                    prepared.element = true;
                    // The slider uses the player's duration in ms: it spans 0 to duration with
                    // both thumbs at the ends, so a 3 s video gives range 0..3000 with the whole
                    // clip selected until the user drags. The third setRange argument, 1000, is in
                    // the same millisecond units.
                    durationText = MediaUtils.formatTime((long) it.getDuration());
                    TextView tv_time1 = (TextView) findViewCached(ViewIds.tv_time);
                    tv_time1.setText("00:00/" + durationText);
                    TextView tv_clipping_time1 = (TextView) findViewCached(ViewIds.tv_clipping_time);
                    tv_clipping_time1.setText("调整后时长：" + durationText);
                    ((RangeSeekBar) findViewCached(ViewIds.sb_range_time)).setRange(0f, (float) it.getDuration(), 1000f);
                    ((RangeSeekBar) findViewCached(ViewIds.sb_range_time)).setProgress(0f, (float) it.getDuration());
                    ((VideoView) findViewCached(ViewIds.video_view)).start();
                    // Queued after start(), so the first tick, handled later on the main thread,
                    // finds the video playing and keeps the loop alive.
                    progressHandler.scheduleTick();
                }
            }
        });
        ((VideoView) findViewCached(ViewIds.video_view)).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // Plays the video in a loop by seeking to 0 and starting again each time it completes.
            @Override
            public final void onCompletion(MediaPlayer it) {
                ((VideoView) findViewCached(ViewIds.video_view)).seekTo(0);
                ((VideoView) findViewCached(ViewIds.video_view)).start();
                // The tick loop may have stopped at the end: restart it, dropping a tick still due.
                progressHandler.removeCallbacksAndMessages(null);
                progressHandler.scheduleTick();
            }
        });
        ((QMUIAlphaImageButton) findViewCached(ViewIds.ib_play)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Toggles playback. Only the start branch restarts the tick loop; after a pause,
                // the next pending tick sees the video stopped and puts back the play icon.
                VideoView video_view = (VideoView) findViewCached(ViewIds.video_view);
                if (video_view.isPlaying()) {
                    ((VideoView) findViewCached(ViewIds.video_view)).pause();
                } else {
                    ((VideoView) findViewCached(ViewIds.video_view)).start();
                    progressHandler.scheduleTick();
                }
            }
        });
    }

    private void setupRangeSlider() {
        ((RangeSeekBar) findViewCached(ViewIds.sb_range_time)).setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onStartTrackingTouch(RangeSeekBar rangeSeekBar, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar rangeSeekBar, boolean isLeft) {
            }

            // Runs for every range change, whatever isFromUser says: it relabels both thumbs in
            // formatted ms and converts the values to seconds.
            @Override
            public void onRangeChanged(RangeSeekBar rangeSeekBar, float leftValue, float rightValue, boolean isFromUser) {
                ((RangeSeekBar) findViewCached(ViewIds.sb_range_time)).getLeftSeekBar().setIndicatorText(MediaUtils.formatTime((long) leftValue));
                ((RangeSeekBar) findViewCached(ViewIds.sb_range_time)).getRightSeekBar().setIndicatorText(MediaUtils.formatTime((long) rightValue));
                // Example: left 2500 and right 7000 give startTime 2.5 and endTime 7.0, so the GIF
                // covers 4.5 s.
                startTime = leftValue / 1000f;
                endTime = rightValue / 1000f;
                TextView tv_clipping_time = (TextView) findViewCached(ViewIds.tv_clipping_time);
                // formatClipTime gets the end before the start, both cut to whole ms.
                tv_clipping_time.setText(MediaUtils.formatClipTime("调整后时长：", (int) rightValue, (int) leftValue));
            }
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onResume() {
        super.onResume();
        VideoView video_view = (VideoView) findViewCached(ViewIds.video_view);
        // When paused, shows the frame at the last position the tick loop recorded.
        if (!video_view.isPlaying()) {
            ((VideoView) findViewCached(ViewIds.video_view)).seekTo(currentPosition);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        VideoView video_view = (VideoView) findViewCached(ViewIds.video_view);
        // Pauses through the play button's click handler, the same path as a tap; the tick loop
        // then stops on its next tick.
        if (video_view.isPlaying()) {
            ((QMUIAlphaImageButton) findViewCached(ViewIds.ib_play)).performClick();
        }
    }

    @Override
    protected void startProcessing() {
        // The output file is img_ plus the name from FileUtils.getFileName, with a .gif extension,
        // inside the app's output directory.
        showLoading("正在转GIF...");
        final App app = App.getContext();
        StringBuilder sb = new StringBuilder();
        sb.append(app.getOutputDir());
        sb.append("/img_");
        sb.append(FileUtils.getFileName());
        sb.append(".gif");
        final String outputPath = sb.toString();
        // ffmpeg-style arguments: seek to startTime, read the input, keep endTime - startTime
        // seconds, write GIF at 2000k bitrate and 10 frames per second, scaled to 320 px wide with
        // the height following the aspect ratio. With 2.5 and 7.0 the text reads -ss 2.5 ... -t
        // 4.5.
        String command = "-ss " + startTime + " -i " + inputPath1 + " -t " + (endTime - startTime) + " -f gif -b 2000k -r 10 -vf scale=320:-1 " + outputPath;
        // The listener is built with outputPath so the result handling knows which file was
        // written.
        VideoEditor.execute(command, 0, createExportListener(outputPath));
    }

    /**
     * Memoizes findViewById per id, using boxed Integer keys. A lookup that returns null is stored
     * as null and so repeated on the next call.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);

        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

}
