/*
 * Plays the input video and lets the user draw a crop window over it, then exports the cropped
 * video. When the player is first prepared, it records the video size and resizes the
 * CropImageView to the video's aspect ratio, filled with a blank bitmap. startProcessing scales
 * the crop edges by videoWidth and videoHeight, so it gives all-zero crop values if it runs before
 * that first prepare. A main-looper handler refreshes the time label and play icon while playback
 * runs, and stores the position that onResume seeks back to.
 */
package com.ds.video.jiasu.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.VideoView
import com.ds.video.jiasu.App
import com.ds.video.jiasu.R
import com.ds.video.jiasu.ViewIds
import com.ds.video.jiasu.base.BaseActivity2
import com.ds.video.jiasu.util.FileUtils
import com.ds.video.jiasu.util.MediaUtils
import com.edmodo.cropper.CropImageView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import editor.VideoClip
import editor.VideoEditor

class ClippingSizeActivity : BaseActivity2() {
    /**
     * Drives the progress tick loop; it runs on the main looper because every tick touches views.
     */
    private val progressHandler = PlaybackHandler()
    /**
     * Last playback position in milliseconds seen by a tick while playing; onResume seeks here.
     */
    private var currentPosition: Int = 0
    /**
     * Video pixel size from the first prepare; both stay 0 until then, and startProcessing scales
     * the crop edges by them.
     */
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    /**
     * Formatted total length shown after the slash in the time label; holds the placeholder until
     * the first prepare.
     */
    private var durationText: String = "00:00"

    /**
     * Each tick reschedules itself 50 ms later while the video plays and stops once a tick finds
     * it paused or stopped.
     */
    private inner class PlaybackHandler : Handler(Looper.getMainLooper()) {
        private val progressRunnable = object : Runnable {
            override fun run() {
                scheduleUpdate()
            }
        }

        /**
         * Starts or resumes the tick loop with an immediate message; callers invoke it right after
         * starting playback.
         */
        fun scheduleUpdate() {
            sendEmptyMessage(0)
        }

        /**
         * Also keeps the play/pause icon in step with the player, including after onPause pauses
         * it.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (findViewById<VideoView>(ViewIds.video_view).isPlaying) {
                findViewById<QMUIAlphaImageButton>(ViewIds.btn_play).setImageResource(R.mipmap.ic_video_pause)
                currentPosition = findViewById<VideoView>(ViewIds.video_view).currentPosition
                findViewById<TextView>(ViewIds.tv_time).text =
                    MediaUtils.formatTime(currentPosition.toLong()) + "/" + durationText
                // Posting the runnable rather than a message keeps it removable by
                // removeCallbacksAndMessages(null) on completion.
                postDelayed(progressRunnable, 50)
            } else {
                // The loop ends here; nothing ticks again until scheduleUpdate is called.
                findViewById<QMUIAlphaImageButton>(ViewIds.btn_play).setImageResource(R.mipmap.ic_video_play)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_clipping_size

    override fun initViews() {
        if (!checkVideoPath()) return

        findViewById<QMUIAlphaImageButton>(ViewIds.btn_back).setOnClickListener { finish() }
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_confirm).setOnClickListener { saveVideo() }

        setupPlayer()
        setupSizeSelector()
        showFullScreenAd()
        showBannerAd(findViewById<FrameLayout>(ViewIds.banner_view))
    }

    /**
     * The first option frees the window; each other option fixes it to a width:height ratio, e.g.
     * 9:16 portrait, 16:9 landscape, 10:10 square.
     */
    private fun setupSizeSelector() {
        findViewById<RadioGroup>(ViewIds.rg_clipping_size).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_clipping_size1 -> findViewById<CropImageView>(ViewIds.crop_view)
                    .setFixedAspectRatio(false)

                R.id.rb_clipping_size2 -> {
                    findViewById<CropImageView>(ViewIds.crop_view).setFixedAspectRatio(true)
                    findViewById<CropImageView>(ViewIds.crop_view).setAspectRatio(9, 16)
                }

                R.id.rb_clipping_size3 -> {
                    findViewById<CropImageView>(ViewIds.crop_view).setFixedAspectRatio(true)
                    findViewById<CropImageView>(ViewIds.crop_view).setAspectRatio(16, 9)
                }

                R.id.rb_clipping_size4 -> {
                    findViewById<CropImageView>(ViewIds.crop_view).setFixedAspectRatio(true)
                    findViewById<CropImageView>(ViewIds.crop_view).setAspectRatio(10, 10)
                }

                R.id.rb_clipping_size5 -> {
                    findViewById<CropImageView>(ViewIds.crop_view).setFixedAspectRatio(true)
                    findViewById<CropImageView>(ViewIds.crop_view).setAspectRatio(4, 3)
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupPlayer() {
        val video = findViewById<VideoView>(ViewIds.video_view)
        video.setVideoPath(inputPath1)
        // Guards the setup so only the first prepare sets duration, starts playback, resizes the
        // crop view and sets the bitmap.
        var firstVideoReady = false
        video.setOnPreparedListener {
            if (!firstVideoReady) {
                firstVideoReady = true
                durationText = MediaUtils.formatTime(it.duration.toLong())
                findViewById<TextView>(ViewIds.tv_time).text = "00:00/$durationText"
                findViewById<VideoView>(ViewIds.video_view).start()
                // The tick loop must start after start(), or the first tick would see the player
                // paused and stop at once.
                progressHandler.scheduleUpdate()

                videoWidth = it.videoWidth
                videoHeight = it.videoHeight
                val cropImageView = findViewById<CropImageView>(ViewIds.crop_view)
                val layoutParams = cropImageView.layoutParams
                // Example: a 1920x1080 video (ratio 1.78) in a 1080x1500 view (ratio 0.72) takes
                // the wider branch, giving width 1080 and height 1080 / 1.78 = 607.
                val videoRatio = videoWidth.toFloat() / videoHeight.toFloat()
                val viewRatio = findViewById<CropImageView>(ViewIds.crop_view).width
                    .toFloat() / findViewById<CropImageView>(ViewIds.crop_view).height
                // Fit the crop view inside its current bounds while keeping the video's aspect ratio
                layoutParams.width = if (videoRatio > viewRatio) {
                    findViewById<CropImageView>(ViewIds.crop_view).width
                } else {
                    (findViewById<CropImageView>(ViewIds.crop_view).height.toFloat() * videoRatio).toInt()
                }
                layoutParams.height = if (videoRatio > viewRatio) {
                    (findViewById<CropImageView>(ViewIds.crop_view).width.toFloat() / videoRatio).toInt()
                } else {
                    findViewById<CropImageView>(ViewIds.crop_view).height
                }
                findViewById<CropImageView>(ViewIds.crop_view).layoutParams = layoutParams
                // A blank bitmap of the fitted size gives the crop window the video's proportions,
                // so its edges can be scaled back to video pixels in startProcessing.
                findViewById<CropImageView>(ViewIds.crop_view).setImageBitmap(
                    Bitmap.createBitmap(
                        layoutParams.width,
                        layoutParams.height,
                        Bitmap.Config.ARGB_8888
                    )
                )
            }
        }

        video.setOnCompletionListener {
            // Loops playback from the start.
            findViewById<VideoView>(ViewIds.video_view).seekTo(0)
            findViewById<VideoView>(ViewIds.video_view).start()
            // The tick loop may have stopped at the end: restart it, dropping a tick still due.
            progressHandler.removeCallbacksAndMessages(null)
            progressHandler.scheduleUpdate()
        }

        // Pausing needs no handler call: the next tick sees the player paused, sets the play icon
        // and ends the loop.
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_play).setOnClickListener {
            if (findViewById<VideoView>(ViewIds.video_view).isPlaying) {
                findViewById<VideoView>(ViewIds.video_view).pause()
            } else {
                findViewById<VideoView>(ViewIds.video_view).start()
                progressHandler.scheduleUpdate()
            }
        }
    }

    /**
     * Reads the crop view's size after the first prepare has resized it, so view coordinates match
     * the bitmap that fills it.
     */
    override fun startProcessing() {
        showLoading("正在处理裁剪...")

        // Map the crop window edges from view coordinates to video pixels
        val cropVideoX =
            videoWidth * com.edmodo.cropper.cropwindow.edge.Edge.LEFT.coordinate / findViewById<CropImageView>(
                ViewIds.crop_view
            ).width
        val cropVideoY =
            videoHeight * com.edmodo.cropper.cropwindow.edge.Edge.TOP.coordinate / findViewById<CropImageView>(
                ViewIds.crop_view
            ).height
        // Example: with videoWidth 1920, view width 1080, left edge 270 and right edge 810, x is
        // 1920*270/1080 = 480 and width is 1440 - 480 = 960.
        val cropVideoWidth =
            videoWidth * com.edmodo.cropper.cropwindow.edge.Edge.RIGHT.coordinate / findViewById<CropImageView>(
                ViewIds.crop_view
            ).width - cropVideoX
        val cropVideoHeight =
            videoHeight * com.edmodo.cropper.cropwindow.edge.Edge.BOTTOM.coordinate / findViewById<CropImageView>(
                ViewIds.crop_view
            ).height - cropVideoY

        // Takes everything from the last '.' in inputPath1 as the suffix, so inputPath1 must contain a '.';
        // otherwise lastIndexOf returns -1 and substring throws.
        val videoPath = App.getContext().getOutputDir() + "/video_" + FileUtils.getFileName() +
            inputPath1.substring(inputPath1.lastIndexOf("."))

        // The clip keeps the input's full length; only the crop rectangle is set before the
        // export.
        val clip = VideoClip(inputPath1)
        clip.crop(cropVideoWidth, cropVideoHeight, cropVideoX, cropVideoY)
        VideoEditor.trim(clip, VideoEditor.ExportConfig(videoPath), createExportListener(videoPath))
    }

    /**
     * Pausing goes through the play button's listener so the same pause path runs as a user tap.
     */
    override fun onPause() {
        super.onPause()
        if (findViewById<VideoView>(ViewIds.video_view).isPlaying) {
            findViewById<QMUIAlphaImageButton>(ViewIds.btn_play).performClick()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        if (!findViewById<VideoView>(ViewIds.video_view).isPlaying) {
            findViewById<VideoView>(ViewIds.video_view).seekTo(currentPosition)
        }
    }
}
