/*
 * Base for video tool screens. checkVideoPath reads one or two file paths from the intent and
 * closes the screen when they can't be read, and saveVideo hands off to the subclass's
 * startProcessing. createExportListener builds the editor callback; its success and failure
 * branches switch to the UI thread to hide loading, update the media store and report the outcome.
 */
package com.ds.video.jiasu.base;

import android.widget.Toast;

import com.ds.video.jiasu.activity.PreviewVideoActivity;
import com.ds.video.jiasu.ad.BaseAdActivity;
import com.ds.video.jiasu.util.MediaUtils;

import java.io.File;

import editor.ProgressCallback;

/**
 * A video tool screen: the picked path(s) from the extras, save, and the editor's listener.
 */
public abstract class BaseActivity2 extends BaseAdActivity {
    protected String inputPath1;
    protected String inputPath2;

    /**
     * Reads paramsPath1 (and paramsPath2 when given); a missing or unreadable file closes the
     * screen with a toast.
     */
    protected boolean checkVideoPath() {
        inputPath1 = getIntent().getStringExtra("paramsPath1");
        inputPath2 = getIntent().getStringExtra("paramsPath2");
        // The second path is needed only when its extra is present; e.g. a readable paramsPath1
        // with no paramsPath2 passes, but a paramsPath2 extra naming a missing file fails.
        if (isReadable(inputPath1) && (!getIntent().hasExtra("paramsPath2") || isReadable(inputPath2))) {
            return true;
        }
        Toast.makeText(this, "视频文件不存在", Toast.LENGTH_SHORT).show();
        // A false result means finish has already been requested.
        finish();
        return false;
    }

    private static boolean isReadable(String path) {
        return path != null && new File(path).canRead();
    }

    protected void saveVideo() {
        startProcessing();
    }

    protected abstract void startProcessing();

    protected ProgressCallback createExportListener(final String outputPath) {
        return new ProgressCallback() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onSuccess() {
                // UI work is posted with runOnUiThread so that the callback can be invoked from
                // any thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        MediaUtils.scanFile(context, outputPath);
                        Toast.makeText(context, "保存成功~", Toast.LENGTH_SHORT).show();
                        PreviewVideoActivity.Companion.start(context, outputPath);
                        // This tool screen finishes after it opens the preview.
                        finish();
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // On failure the output file is deleted and, if that worked, rescanned;
                        // the screen stays open.
                        MediaUtils.deleteFile(context, outputPath);
                        Toast.makeText(context, "处理失败，可能格式不支持或已处理过！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
    }
}
