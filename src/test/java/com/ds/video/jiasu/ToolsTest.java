/*
 * Runs each of the five tools on real files. A tool is opened with intent extras naming its
 * inputs, its video view gets a prepared player whose length and size come from ffprobe, then save
 * is pressed and the test waits on the main looper until a toast appears. save asserts the success
 * toast, the preview start and the closing of the tool, and returns the output path, which is then
 * measured with ffprobe. ffmpeg and ffprobe must be on the host's path; the input videos are made
 * once into a shared temp folder and reused by every test.
 */
package com.ds.video.jiasu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.ds.video.jiasu.activity.ClippingSizeActivity;
import com.ds.video.jiasu.activity.ClippingTimeActivity;
import com.ds.video.jiasu.activity.JoinerActivity;
import com.ds.video.jiasu.activity.PreviewVideoActivity;
import com.ds.video.jiasu.activity.ToGifActivity;
import com.ds.video.jiasu.activity.VariableSpeedActivity;
import com.ds.video.jiasu.ad.AdConfig;
import com.jaygoo.widget.RangeSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The five tools on small videos made with ffmpeg; the host's ffprobe stands in for the device's
 * media framework (player duration and size, metadata) and checks the outputs.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /** A folder with a dot in its name, like the app's own output folder on a device. */
    private static File dir;

    @Before
    public void setUp() {
        // Ads are off for every test here and switched back on after each.
        AdConfig.adsDisabled = true;
    }

    @After
    public void tearDown() {
        AdConfig.adsDisabled = false;
    }

    /** A test video (with sound unless silent), made once per JVM. */
    private static synchronized String video(String name, String size, int seconds, boolean silent) throws Exception {
        // The folder is made on first use only; synchronized keeps two callers from making two
        // folders.
        if (dir == null) {
            dir = Files.createTempDirectory("tools.media").toFile();
        }
        File file = new File(dir, name);
        // A file that exists is reused as is: a later call with the same name gets the first file
        // whatever size or seconds it passes.
        if (!file.exists()) {
            // Two generated inputs, a test picture and a 440 Hz sine, cut to the given seconds;
            // for a silent file -an drops the audio.
            run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=25",
                    "-f", "lavfi", "-i", "sine=frequency=440", "-t", String.valueOf(seconds), "-shortest",
                    "-pix_fmt", "yuv420p", silent ? "-an" : "-shortest", file.getPath());
        }
        // The device's metadata: width (18), height (19), has audio (16).
        String[] wh = probe(file.getPath(), "stream=width,height").split("\n")[0].split(",");
        // The metadata is registered on every call, also when the file already exists.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), 18, wh[0]);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), 19, wh[1]);
        // Key 16 is set only when ffprobe finds an audio stream, so the silent file has none.
        if (probe(file.getPath(), "stream=codec_type").contains("audio")) {
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), 16, "yes");
        }
        return file.getPath();
    }

    private static String run(String... cmd) throws Exception {
        // stderr is merged into the output, so a failing command's messages become the assertion
        // message.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        // Any non-zero exit code fails the test with the tool's output.
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    private static String probe(String path, String entries) throws Exception {
        // csv=p=0 prints bare values, comma separated, one line per stream, for example 160,120.
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", path);
    }

    private static double seconds(String path) throws Exception {
        // ffprobe gives the container duration in seconds, for example 4.000000.
        return Double.parseDouble(probe(path, "format=duration"));
    }

    private static <T extends Activity> T open(Class<T> type, String path1, String path2) {
        // path2 is null for the one-input tools, and then the second extra is left out.
        Intent intent = new Intent().putExtra("paramsPath1", path1);
        if (path2 != null) {
            intent.putExtra("paramsPath2", path2);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** What the device's player does once the file is loaded: onPrepared with its length and size. */
    private static void prepare(Activity activity, int viewId, String path) throws Exception {
        // Only the first line is used; in these files the video is the first stream.
        final String[] wh = probe(path, "stream=width,height").split("\n")[0].split(",");
        // The shadow player needs the length registered for this source before prepare; 4.0 s
        // becomes 4000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo((int) (seconds(path) * 1000), 0));
        // The subclass supplies the frame size from ffprobe, which the activity reads in
        // onPrepared.
        MediaPlayer mp = new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return Integer.parseInt(wh[0]);
            }

            @Override
            public int getVideoHeight() {
                return Integer.parseInt(wh[1]);
            }
        };
        mp.setDataSource(path);
        mp.prepare();
        VideoView view = activity.findViewById(viewId);
        // Calls the listener the activity set on its VideoView, as the device does once the file
        // is loaded.
        shadowOf(view).getOnPreparedListener().onPrepared(mp);
    }

    /** Presses save and waits for the preview of the result; returns the result's path. */
    private static String save(Activity activity, int saveId) {
        // Reset so that the wait sees only a toast from this save.
        ShadowToast.reset();
        activity.findViewById(saveId).performClick();
        // The ffmpeg job runs in the background; waitFor idles the main looper for up to 60 s
        // until a toast shows.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), next.getComponent().getClassName());
        // A successful save closes the tool and opens the preview with the output in the path
        // extra.
        assertTrue(activity.isFinishing());
        String out = next.getStringExtra("path");
        assertTrue(out, new File(out).isFile());
        return out;
    }

    @Test
    public void speedToolSavesTheChosenSpeedWithAndWithoutSound() throws Exception {
        String sound = video("a.mp4", "160x120", 4, false);
        String silent = video("silent.mp4", "160x120", 3, true);
        // 2x; 3x chains two atempo filters; a video without sound takes the picture-only filter.
        Object[][] cases = {{sound, R.id.rb_speed3, 2.0}, {sound, R.id.rb_speed4, 4 / 3.0}, {silent, R.id.rb_speed4, 1.0}};
        for (Object[] c : cases) {
            VariableSpeedActivity activity = open(VariableSpeedActivity.class, (String) c[0], null);
            prepare(activity, R.id.video_view, (String) c[0]);
            // After prepare the label shows position and length; both files are under 10 s, hence
            // the prefix 00:00/00:0.
            assertTrue(((TextView) activity.findViewById(R.id.tv_time)).getText().toString().startsWith("00:00/00:0"));
            activity.findViewById((Integer) c[1]).performClick();
            String out = save(activity, R.id.ib_save);
            // Durations may differ by up to 0.25 s.
            assertEquals((Double) c[2], seconds(out), 0.25);
            // The output has sound exactly when the input had.
            assertEquals(c[0] == sound, probe(out, "stream=codec_type").contains("audio"));
        }
    }

    @Test
    public void joinerJoinsBothRangesAtTheTallerSize() throws Exception {
        String first = video("a.mp4", "160x120", 4, false);
        String second = video("tall.mp4", "120x160", 3, false);
        JoinerActivity activity = open(JoinerActivity.class, first, second);
        prepare(activity, R.id.videoView1, first);
        prepare(activity, R.id.videoView2, second);
        ((RangeSeekBar) activity.findViewById(R.id.rangeBar1)).setProgress(1000, 3000);
        ((RangeSeekBar) activity.findViewById(R.id.rangeBar2)).setProgress(500, 2000);
        String out = save(activity, R.id.saveButton);
        // Ranges are in ms: 1000 to 3000 is 2 s and 500 to 2000 is 1.5 s, 3.5 s in all.
        assertEquals(3.5, seconds(out), 0.3);
        // The output takes the 120x160 size of the taller second clip.
        assertEquals("120,160", probe(out, "stream=width,height").split("\n")[0]);
        // The two trimmed clips are deleted; only the result stays.
        assertEquals(1, new File(out).getParentFile().list().length);
    }

    @Test
    public void gifSpansTheChosenRange() throws Exception {
        String path = video("a.mp4", "160x120", 4, false);
        ToGifActivity activity = open(ToGifActivity.class, path, null);
        prepare(activity, R.id.video_view, path);
        ((RangeSeekBar) activity.findViewById(R.id.sb_range_time)).setProgress(1000, 3000);
        // 3000 minus 1000 ms is 2 s, shown as 00:02.
        assertEquals("调整后时长：00:02", ((TextView) activity.findViewById(R.id.tv_clipping_time)).getText().toString());
        String out = save(activity, R.id.ib_save);
        // ffprobe must read the output as a gif container.
        assertEquals("gif", probe(out, "format=format_name"));
        assertEquals(2.0, seconds(out), 0.25);
    }

    @Test
    public void timeClipSpansTheChosenRange() throws Exception {
        String path = video("a.mp4", "160x120", 4, false);
        ClippingTimeActivity activity = open(ClippingTimeActivity.class, path, null);
        assertEquals("时长裁剪", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        prepare(activity, R.id.video_view, path);
        ((RangeSeekBar) activity.findViewById(R.id.sb_range_time)).setProgress(500, 3000);
        String out = save(activity, R.id.ib_save);
        // 3000 minus 500 ms gives 2.5 s, and the sound is kept.
        assertEquals(2.5, seconds(out), 0.25);
        assertTrue(probe(out, "stream=codec_type").contains("audio"));
    }

    @Test
    public void sizeCropKeepsTheChosenRatio() throws Exception {
        String path = video("a.mp4", "160x120", 3, false);
        ClippingSizeActivity activity = open(ClippingSizeActivity.class, path, null);
        View root = activity.getWindow().getDecorView();
        // Each step that can change the views is followed by a full layout pass at 1080x1920, so
        // the crop works from laid-out view sizes.
        layout(root);
        prepare(activity, R.id.video_view, path);
        layout(root);
        activity.findViewById(R.id.rb_clipping_size3).performClick();
        layout(root);
        String[] wh = probe(save(activity, R.id.btn_confirm), "stream=width,height").split("\n")[0].split(",");
        // The radio button used above must give 16:9 within 0.05; for example 160x90 is 1.778.
        assertEquals(16 / 9.0, Double.parseDouble(wh[0]) / Double.parseDouble(wh[1]), 0.05);
    }

    private static void layout(View root) {
        // EXACTLY specs fix the root at 1080x1920 regardless of what the views ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void missingInputClosesAndFailedJobTellsAndDeletes() throws Exception {
        String path = video("a.mp4", "160x120", 4, false);
        // An input path with no file makes the tool close at once with a toast.
        ClippingTimeActivity missing = open(ClippingTimeActivity.class, dir + "/none.mp4", null);
        assertTrue(missing.isFinishing());
        assertEquals("视频文件不存在", ShadowToast.getTextOfLatestToast());
        // A missing second input closes the joiner too.
        JoinerActivity secondMissing = open(JoinerActivity.class, path, dir + "/none.mp4");
        assertTrue(secondMissing.isFinishing());

        // A readable file that is no video: ffmpeg fails, the partial output goes, the screen stays.
        File bad = new File(dir, "bad.mp4");
        Files.write(bad.toPath(), "no video".getBytes(StandardCharsets.UTF_8));
        ToGifActivity activity = open(ToGifActivity.class, bad.getPath(), null);
        // No prepare here: save is pressed straight on the unreadable file.
        activity.findViewById(R.id.ib_save).performClick();
        // Waits until the failure toast shows; the success toast never comes.
        TestSupport.waitFor(() -> "处理失败，可能格式不支持或已处理过！".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is started: no preview follows a failed job.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // The failed job leaves no file in the output folder.
        assertEquals(0, new File(App.getContext().getOutputDir()).list().length);
    }
}
