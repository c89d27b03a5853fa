/*
 * Lets the user pick a time range on each of two videos and joins the two selections into one new
 * video file. Two VideoView players, each with a range bar, a play button and a Handler tick loop,
 * share the start and end fields that the range bars write. Saving runs a chain: read both videos'
 * sizes on a worker thread, trim clip one, then trim clip two, then merge the two trims at the
 * chosen output size. Each stage starts the next only from its success callback. On any failure
 * the chain stops and deletes the intermediates made so far. On success it deletes them, scans the
 * output, opens a preview and finishes the activity.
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
import android.widget.Toast;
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

import editor.ProgressCallback;
import editor.VideoClip;
import editor.VideoEditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public final class JoinerActivity extends BaseActivity2 {
    /**
     * Maps a view id to its looked-up view; created lazily by findViewCached.
     */
    private HashMap viewCache;
    /**
     * Last playback position of player one in milliseconds, written by ticker1 while playing and
     * used by onResume to seek back.
     */
    private int position1 = 100;
    /**
     * Polls player one on the main looper: each message updates the play/pause icon and, while
     * playing, schedules the next poll.
     */
    private final Handler ticker1 = new Handler(Looper.getMainLooper()) {
        private final Runnable tickRunnable = new Runnable() {
            @Override
            public final void run() {
                tick();
            }
        };

        public final void tick() {
            sendEmptyMessage(0);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message message) {
            super.handleMessage(message);
            VideoView videoView = (VideoView) JoinerActivity.this.findViewCached(ViewIds.videoView1);
            if (videoView.isPlaying()) {
                ((QMUIAlphaImageButton) JoinerActivity.this.findViewCached(ViewIds.playButton1)).setImageResource(R.mipmap.ic_video_pause);
                JoinerActivity joinerActivity = JoinerActivity.this;
                VideoView videoView2 = (VideoView) joinerActivity.findViewCached(ViewIds.videoView1);
                joinerActivity.position1 = videoView2.getCurrentPosition();
                postDelayed(this.tickRunnable, 50L);
                return;
            }
            ((QMUIAlphaImageButton) JoinerActivity.this.findViewCached(ViewIds.playButton1)).setImageResource(R.mipmap.ic_video_play);
        }
    };

    /**
     * End of the first selection in seconds, converted from the range bar's milliseconds.
     */
    private float end1Sec;

    private float end2Sec;


    private int position2 = 100;
    /**
     * Same tick loop as ticker1, for player two and position2.
     */
    private final Handler ticker2 = new Handler(Looper.getMainLooper()) {
        private final Runnable tickRunnable = new Runnable() {
            @Override
            public final void run() {
                tick();
            }
        };

        public final void tick() {
            sendEmptyMessage(0);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message message) {
            super.handleMessage(message);
            VideoView videoView = (VideoView) JoinerActivity.this.findViewCached(ViewIds.videoView2);
            if (videoView.isPlaying()) {
                ((QMUIAlphaImageButton) JoinerActivity.this.findViewCached(ViewIds.playButton2)).setImageResource(R.mipmap.ic_video_pause);
                JoinerActivity joinerActivity = JoinerActivity.this;
                VideoView videoView2 = (VideoView) joinerActivity.findViewCached(ViewIds.videoView2);
                joinerActivity.position2 = videoView2.getCurrentPosition();
                postDelayed(this.tickRunnable, 50L);
                return;
            }
            ((QMUIAlphaImageButton) JoinerActivity.this.findViewCached(ViewIds.playButton2)).setImageResource(R.mipmap.ic_video_play);
        }
    };

    /**
     * Start of the first selection in seconds; the trim length is end1Sec minus this value.
     */
    private float start1Sec;

    private float start2Sec;

    /**
     * Filled by readVideoSizes before any trim starts and read by mergeVideos, so the merge must
     * come after the size read.
     */
    private int outputHeight;

    private int outputWidth;



    /**
     * Removes both trimmed intermediate clips through MediaUtils.
     */
    private final void deleteTempFiles(String firstPath, String secondPath) {
        MediaUtils.deleteFile(this.context, firstPath);
        MediaUtils.deleteFile(this.context, secondPath);
    }

    /**
     * Second stage of the save chain, run after clip one has been trimmed to firstClipPath. It
     * trims video two into a new file in the app output dir. On success it passes both paths on to
     * mergeVideos; on failure it deletes both.
     */
    private final void trimSecondVideo(final String firstClipPath) {
        App instance = App.getContext();
        final String secondClipPath = instance.getOutputDir() + "/video_" + FileUtils.getFileName() + ".mp4";
        VideoClip videoClip = new VideoClip(this.inputPath2);
        // The second argument is the span, not the end point: a selection of 3000 to 7500 ms gives
        // start2Sec 3.0 and end2Sec 7.5, so setRange(3.0, 4.5).
        videoClip.setRange(this.start2Sec, this.end2Sec - this.start2Sec);
        VideoEditor.trim(videoClip, new VideoEditor.ExportConfig(secondClipPath), new ProgressCallback() {
            @Override
            public void onProgress(float progress) {
                System.out.println("progress: " + progress);
            }

            @Override
            public void onFailure() {
                // The hide, delete and toast calls are posted to the main thread whatever thread
                // delivers this callback.
                JoinerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        JoinerActivity.this.hideLoading();
                        JoinerActivity.this.deleteTempFiles(firstClipPath, secondClipPath);
                        Toast.makeText(JoinerActivity.this, "处理失败，可能格式不支持或已处理过！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess() {
                JoinerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // Both trimmed paths go to the merge, which owns their deletion from here
                        // on.
                        JoinerActivity.this.mergeVideos(firstClipPath, secondClipPath);
                    }
                });
            }
        });
    }

    /**
     * Reads width and height of both inputs with one retriever, reusing it by switching the data
     * source, and keeps the size of the taller video for the merge output.
     */
    private final void readVideoSizes() {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(this.inputPath1);
        // requireNonNull throws if the file has no such value, and parseInt throws on a non-numeric one.
        String width1Text = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        Objects.requireNonNull(width1Text);
        int width1 = Integer.parseInt(width1Text);
        String height1Text = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        Objects.requireNonNull(height1Text);
        int height1 = Integer.parseInt(height1Text);
        mediaMetadataRetriever.setDataSource(this.inputPath2);
        String width2Text = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        Objects.requireNonNull(width2Text);
        int width2 = Integer.parseInt(width2Text);
        String height2Text = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        Objects.requireNonNull(height2Text);
        int height2 = Integer.parseInt(height2Text);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            // Both sizes are read; a failed release loses nothing.
        }
        System.out.println("w1=" + width1 + ", h1=" + height1);
        System.out.println("w2=" + width2 + ", h2=" + height2);
        // The output takes the size of the taller video.
        if (height1 > height2) {
            this.outputWidth = width1;
            this.outputHeight = height1;
            return;
        }
        // Also reached when the heights are equal, so a tie takes video two's size. Example:
        // 1280x720 first and 1920x1080 second gives 720 > 1080 false, so the output is 1920x1080.
        this.outputWidth = width2;
        this.outputHeight = height2;
    }

    /**
     * Links each range bar to its own start and end fields and shows the formatted handle times as
     * indicator text.
     */
    private final void initRangeBars() {
        ((RangeSeekBar) findViewCached(ViewIds.rangeBar1)).setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onStopTrackingTouch(RangeSeekBar rangeSeekBar, boolean isLeft) {
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar rangeSeekBar, boolean isLeft) {
            }

            @Override
            public void onRangeChanged(RangeSeekBar rangeSeekBar, float leftValue, float rightValue, boolean isFromUser) {
                ((RangeSeekBar) JoinerActivity.this.findViewCached(ViewIds.rangeBar1)).getLeftSeekBar().setIndicatorText(MediaUtils.formatTime((long) leftValue));
                ((RangeSeekBar) JoinerActivity.this.findViewCached(ViewIds.rangeBar1)).getRightSeekBar().setIndicatorText(MediaUtils.formatTime((long) rightValue));
                // Bar values are milliseconds: a left handle at 2500 gives start1Sec 2.5.
                JoinerActivity.this.start1Sec = leftValue / 1000.0f;
                JoinerActivity.this.end1Sec = rightValue / 1000.0f;
            }
        });
        ((RangeSeekBar) findViewCached(ViewIds.rangeBar2)).setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onStopTrackingTouch(RangeSeekBar rangeSeekBar, boolean isLeft) {
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar rangeSeekBar, boolean isLeft) {
            }

            @Override
            public void onRangeChanged(RangeSeekBar rangeSeekBar, float leftValue, float rightValue, boolean isFromUser) {
                ((RangeSeekBar) JoinerActivity.this.findViewCached(ViewIds.rangeBar2)).getLeftSeekBar().setIndicatorText(MediaUtils.formatTime((long) leftValue));
                ((RangeSeekBar) JoinerActivity.this.findViewCached(ViewIds.rangeBar2)).getRightSeekBar().setIndicatorText(MediaUtils.formatTime((long) rightValue));
                JoinerActivity.this.start2Sec = leftValue / 1000.0f;
                JoinerActivity.this.end2Sec = rightValue / 1000.0f;
            }
        });
    }

    /**
     * Binds both players to their input paths. Sets up prepare, completion and play-button
     * handlers and gives player one focus. Player one starts playing on its first prepare; player
     * two only shows a frame.
     */
    @SuppressLint("SetTextI18n")
    private final void initPlayers() {
        // Set up the range bar only on the first prepare.
        final boolean[] firstPrepared = {false};
        ((VideoView) findViewCached(ViewIds.videoView1)).setVideoPath(this.inputPath1);
        ((VideoView) findViewCached(ViewIds.videoView1)).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer mediaPlayer) {
                // The flag sits in a one-element array because the anonymous listener can't assign
                // a captured local. A later prepare skips this block, so the selection isn't reset
                // and playback isn't restarted.
                if (!firstPrepared[0]) {
                    firstPrepared[0] = true;
                    ((RangeSeekBar) JoinerActivity.this.findViewCached(ViewIds.rangeBar1)).setRange(0.0f, mediaPlayer.getDuration(), 1000.0f);
                    ((RangeSeekBar) JoinerActivity.this.findViewCached(ViewIds.rangeBar1)).setProgress(0.0f, mediaPlayer.getDuration());
                    ((VideoView) JoinerActivity.this.findViewCached(ViewIds.videoView1)).start();
                    // Starts the tick loop that keeps the icon and position1 in step with
                    // playback.
                    JoinerActivity.this.ticker1.sendEmptyMessage(0);
                }
            }
        });
        ((VideoView) findViewCached(ViewIds.videoView1)).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer mediaPlayer) {
                ((VideoView) JoinerActivity.this.findViewCached(ViewIds.videoView1)).seekTo(0);
                ((VideoView) JoinerActivity.this.findViewCached(ViewIds.videoView1)).start();
                // The tick loop may have stopped at the end: restart it, dropping a tick still due.
                JoinerActivity.this.ticker1.removeCallbacksAndMessages(null);
                JoinerActivity.this.ticker1.sendEmptyMessage(0);
            }
        });
        ((QMUIAlphaImageButton) findViewCached(ViewIds.playButton1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A click toggles this player. Pausing needs no icon change here, because the next
                // tick sees the player stopped and switches to the play icon.
                VideoView videoView = (VideoView) JoinerActivity.this.findViewCached(ViewIds.videoView1);
                if (videoView.isPlaying()) {
                    ((VideoView) JoinerActivity.this.findViewCached(ViewIds.videoView1)).pause();
                    return;
                }
                VideoView videoView2 = (VideoView) JoinerActivity.this.findViewCached(ViewIds.videoView2);
                // Clicking the other button runs its pause branch, so only one player plays at a
                // time.
                if (videoView2.isPlaying()) {
                    ((QMUIAlphaImageButton) JoinerActivity.this.findViewCached(ViewIds.playButton2)).performClick();
                }
                ((VideoView) JoinerActivity.this.findViewCached(ViewIds.videoView1)).start();
                // Restarts the tick loop, which ended when the player last stopped.
                JoinerActivity.this.ticker1.sendEmptyMessage(0);
            }
        });
        // Same first-prepare guard, for player two.
        final boolean[] secondPrepared = {false};
        ((VideoView) findViewCached(ViewIds.videoView2)).setVideoPath(this.inputPath2);
        ((VideoView) findViewCached(ViewIds.videoView2)).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer mediaPlayer) {
                // Player two doesn't autoplay; seeking to 100 ms shows a frame, and both range
                // handles span the whole duration.
                if (!secondPrepared[0]) {
                    secondPrepared[0] = true;
                    ((VideoView) JoinerActivity.this.findViewCached(ViewIds.videoView2)).seekTo(100);
                    ((RangeSeekBar) JoinerActivity.this.findViewCached(ViewIds.rangeBar2)).setRange(0.0f, mediaPlayer.getDuration(), 1000.0f);
                    ((RangeSeekBar) JoinerActivity.this.findViewCached(ViewIds.rangeBar2)).setProgress(0.0f, mediaPlayer.getDuration());
                }
            }
        });
        ((VideoView) findViewCached(ViewIds.videoView2)).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer mediaPlayer) {
                ((VideoView) JoinerActivity.this.findViewCached(ViewIds.videoView2)).seekTo(0);
                ((VideoView) JoinerActivity.this.findViewCached(ViewIds.videoView2)).start();
                // The tick loop may have stopped at the end: restart it, dropping a tick still due.
                JoinerActivity.this.ticker2.removeCallbacksAndMessages(null);
                JoinerActivity.this.ticker2.sendEmptyMessage(0);
            }
        });
        ((QMUIAlphaImageButton) findViewCached(ViewIds.playButton2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                VideoView videoView = (VideoView) JoinerActivity.this.findViewCached(ViewIds.videoView2);
                if (videoView.isPlaying()) {
                    ((VideoView) JoinerActivity.this.findViewCached(ViewIds.videoView2)).pause();
                    return;
                }
                VideoView videoView2 = (VideoView) JoinerActivity.this.findViewCached(ViewIds.videoView1);
                if (videoView2.isPlaying()) {
                    ((QMUIAlphaImageButton) JoinerActivity.this.findViewCached(ViewIds.playButton1)).performClick();
                }
                ((VideoView) JoinerActivity.this.findViewCached(ViewIds.videoView2)).start();
                JoinerActivity.this.ticker2.sendEmptyMessage(0);
            }
        });
        ((VideoView) findViewCached(ViewIds.videoView1)).requestFocus();
    }

    /**
     * Last stage of the save chain: joins the two trimmed clips, in order, into a new file at the
     * size chosen by readVideoSizes.
     */
    private final void mergeVideos(final String firstClipPath, final String secondClipPath) {
        App instance = App.getContext();
        final String outputPath = instance.getOutputDir() + "/video_" + FileUtils.getFileName() + ".mp4";
        ArrayList<VideoClip> arrayList = new ArrayList<>();
        arrayList.add(new VideoClip(firstClipPath));
        arrayList.add(new VideoClip(secondClipPath));
        VideoEditor.ExportConfig exportConfig = new VideoEditor.ExportConfig(outputPath);
        exportConfig.setOutputWidth(this.outputWidth);
        exportConfig.setOutputHeight(this.outputHeight);
        VideoEditor.merge(arrayList, exportConfig, new ProgressCallback() {
            @Override
            public void onProgress(float progress) {
                System.out.println("progress: " + progress);
            }

            @Override
            public void onFailure() {
                JoinerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        JoinerActivity.this.hideLoading();
                        // Both trimmed intermediates are removed whether the merge fails or
                        // succeeds. Only the merged file at outputPath is kept on success.
                        JoinerActivity.this.deleteTempFiles(firstClipPath, secondClipPath);
                        Toast.makeText(JoinerActivity.this, "处理失败，可能格式不支持或已处理过！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess() {
                JoinerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // After the intermediates are deleted, the output is passed to
                        // MediaUtils.scanFile and opened in the preview screen, then this activity
                        // closes.
                        JoinerActivity.this.hideLoading();
                        JoinerActivity.this.deleteTempFiles(firstClipPath, secondClipPath);
                        MediaUtils.scanFile(JoinerActivity.this, outputPath);
                        Toast.makeText(JoinerActivity.this.context, "保存成功~", Toast.LENGTH_SHORT).show();
                        PreviewVideoActivity.Companion companion = PreviewVideoActivity.Companion;
                        companion.start(JoinerActivity.this, outputPath);
                        JoinerActivity.this.finish();
                    }
                });
            }
        });
    }

    /**
     * Looks a view up once and returns the cached view on later calls with the same id.
     */
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        // A null result is stored too, but get then returns null, so a missing id is looked up
        // again on each call.
        this.viewCache.put(i, findViewById);
        return findViewById;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_joiner;
    }

    /**
     * Everything is wired only when checkVideoPath returns true; otherwise no listener or player
     * is set up.
     */
    @Override
    protected void initViews() {
        if (checkVideoPath()) {
            ((QMUIAlphaImageButton) findViewCached(ViewIds.backButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    JoinerActivity.this.finish();
                }
            });
            ((QMUIAlphaImageButton) findViewCached(ViewIds.saveButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    JoinerActivity.this.saveVideo();
                }
            });
            // Players are bound before the range bar listeners are set; the bars get their range
            // only when a player prepares.
            initPlayers();
            initRangeBars();
            showFullScreenAd();
            showBannerAd((FrameLayout) findViewCached(ViewIds.container));
        }
    }

    @Override
    protected void startProcessing() {
        showLoading("正在处理拼接...");
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // Reads the metadata of both files off the main thread, before any trim starts.
                JoinerActivity.this.readVideoSizes();
                App instance = App.getContext();
                final String firstClipPath = instance.getOutputDir() + "/video_" + FileUtils.getFileName() + ".mp4";
                final VideoClip videoClip = new VideoClip(JoinerActivity.this.inputPath1);
                // Same start-and-span form as for clip two: 1.0 to 6.0 s trims 5.0 s starting at
                // 1.0.
                videoClip.setRange(JoinerActivity.this.start1Sec, JoinerActivity.this.end1Sec - JoinerActivity.this.start1Sec);
                // The trim itself is started from the main thread; only the size read runs on the
                // worker.
                JoinerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        VideoEditor.trim(videoClip, new VideoEditor.ExportConfig(firstClipPath), new ProgressCallback() {
                            @Override
                            public void onProgress(float progress) {
                                System.out.println("progress: " + progress);
                            }

                            @Override
                            public void onFailure() {
                                JoinerActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        JoinerActivity.this.hideLoading();
                                        // Only clip one exists at this point, so only its file is
                                        // deleted.
                                        MediaUtils.deleteFile(JoinerActivity.this, firstClipPath);
                                        Toast.makeText(JoinerActivity.this, "处理失败，可能格式不支持或已处理过！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onSuccess() {
                                JoinerActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        // Hands off to the second stage with the path of the
                                        // finished first trim.
                                        JoinerActivity.this.trimSecondVideo(firstClipPath);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VideoView videoView = (VideoView) findViewCached(ViewIds.videoView1);
        if (videoView.isPlaying()) {
            ((QMUIAlphaImageButton) findViewCached(ViewIds.playButton1)).performClick();
        }
        VideoView videoView2 = (VideoView) findViewCached(ViewIds.videoView2);
        if (videoView2.isPlaying()) {
            ((QMUIAlphaImageButton) findViewCached(ViewIds.playButton2)).performClick();
        }
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    protected void onResume() {
        super.onResume();
        VideoView videoView = (VideoView) findViewCached(ViewIds.videoView1);
        if (!videoView.isPlaying()) {
            // A saved position of 0 is replaced by 100 ms, the same value the position fields
            // start with.
            if (this.position1 == 0) {
                this.position1 = 100;
            }
            ((VideoView) findViewCached(ViewIds.videoView1)).seekTo(this.position1);
        }
        VideoView videoView2 = (VideoView) findViewCached(ViewIds.videoView2);
        if (!videoView2.isPlaying()) {
            if (this.position2 == 0) {
                this.position2 = 100;
            }
            ((VideoView) findViewCached(ViewIds.videoView2)).seekTo(this.position2);
        }
    }

}
