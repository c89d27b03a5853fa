package com.ds.video.jiasu.activity;

import com.ds.video.jiasu.App;
import com.ds.video.jiasu.util.FileUtils;

import editor.VideoClip;
import editor.VideoEditor;

/**
 * ToGifActivity's screen (player and range slider) that saves the slider's range as a video.
 */
public final class ClippingTimeActivity extends ToGifActivity {

    @Override
    protected String getTitleText() {
        return "时长裁剪";
    }

    @Override
    protected void startProcessing() {
        showLoading("正在处理裁剪...");
        final String outputPath = App.getContext().getOutputDir() + "/video_" + FileUtils.getFileName() + ".mp4";
        VideoClip videoClip = new VideoClip(inputPath1);
        // Start and length in seconds, as in JoinerActivity.
        videoClip.setRange(startTime, endTime - startTime);
        VideoEditor.trim(videoClip, new VideoEditor.ExportConfig(outputPath), createExportListener(outputPath));
    }
}
