/*
 * Tests the video picker and the my-videos list against Robolectric's MediaStore and the app's
 * output folder. store adds rows to the store, host gives a plain activity to start the picker
 * from, and next turns the recorded start into a running activity of the expected class. The
 * picker hands its choice to listener, which copies the paths into picked, so each test asserts on
 * what reached the caller and in what order. The read-video permission is granted before every
 * test, and ads are switched back on after every test because one test switches them off.
 */
package com.ds.video.jiasu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.video.jiasu.activity.MainActivity;
import com.ds.video.jiasu.activity.MyVideoActivity;
import com.ds.video.jiasu.activity.PickerMediaActivity;
import com.ds.video.jiasu.activity.PreviewVideoActivity;
import com.ds.video.jiasu.activity.VariableSpeedActivity;
import com.ds.video.jiasu.ad.AdConfig;
import com.ds.video.jiasu.entity.MediaModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * JUnit makes a new instance for each test, so picked starts empty every time.
     */
    private final ArrayList<String> picked = new ArrayList<>();
    /**
     * Paths are appended in the order of the delivered list, which lets the multiple-pick test
     * check selection order.
     */
    private final PickerMediaActivity.OnPickListener listener = new PickerMediaActivity.OnPickListener() {
        @Override
        public void onPicked(ArrayList<MediaModel> list) {
            for (MediaModel m : list) {
                picked.add(m.getPath());
            }
        }
    };

    @Before
    public void grant() {
        // Granted for all tests; the permission test denies it again for itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void adsBack() {
        // adsDisabled is static, so without this reset it would carry over into later tests.
        AdConfig.adsDisabled = false;
    }

    /**
     * Adds videos to the MediaStore Robolectric keeps for the host, one minute apart, oldest
     * first; the n-th is n min n s long. Returns the paths the store gave them.
     */
    private static List<String> store(String... names) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, names[i]);
            // The n-th video lasts (n)*61000 ms: 61000 shows as 01:01 and 122000 as 02:02.
            values.put(MediaStore.Video.Media.DURATION, (i + 1) * 61000L);
            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // Cleared so the update below sets only DATE_ADDED.
            values.clear();
            // DATE_ADDED is in seconds, 60 apart, so each later name is the newer one and comes
            // first in a newest-first list.
            values.put(MediaStore.Video.Media.DATE_ADDED, 1700000000L + i * 60);
            resolver.update(uri, values, null, null);
            // The file path is assigned by the store, so it is read back through the DATA column.
            try (Cursor row = resolver.query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
                row.moveToFirst();
                paths.add(row.getString(0));
            }
        }
        return paths;
    }

    private static Activity host() {
        // A bare Activity suffices as host: the picker records its start on it, and next reads it
        // from there.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_media);
        list.measure(0, 0);
        // Laid out at 1080x1920 so the rows exist as children before getChildAt.
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(Activity activity, int row, int id) {
        return ((TextView) rows(activity).getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void tap(Activity activity, int row) {
        rows(activity).getChildAt(row).performClick();
    }

    private static int icon(Activity activity) {
        // Returns the resource id the play button's current drawable came from, so play and pause
        // states can be told apart.
        return shadowOf(((ImageView) activity.findViewById(R.id.ib_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheStoreNewestFirstAndSinglePickReturnsTheTappedOne() {
        List<String> paths = store("a.mp4", "b.mp4");
        Activity host = host();
        PickerMediaActivity.Companion.show(host, 2, listener);
        PickerMediaActivity picker = next(host, PickerMediaActivity.class);
        // Newest first: b.mp4 (added 60 s later, 02:02) is row 0, a.mp4 (01:01) row 1; single pick
        // hides the confirm button.
        assertEquals(2, rows(picker).getChildCount());
        assertEquals("b.mp4", text(picker, 0, R.id.tv_name));
        assertEquals("02:02", text(picker, 0, R.id.tv_time));
        assertEquals("a.mp4", text(picker, 1, R.id.tv_name));
        assertEquals("01:01", text(picker, 1, R.id.tv_time));
        assertFalse(picker.findViewById(R.id.btn_confirm).isShown());

        // Row 1 is a.mp4, the first stored path; a single tap delivers it and closes the picker at
        // once.
        tap(picker, 1);
        assertEquals(Arrays.asList(paths.get(0)), picked);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void multiplePickConfirmsOnlyAtMinRefusesPastMaxAndKeepsTheOrder() {
        List<String> paths = store("a.mp4", "b.mp4", "c.mp4");
        Activity host = host();
        // The test shows the confirm button enabled only at two picks and a third pick refused.
        PickerMediaActivity.Companion.showMultiple(host, 2, 2, 2, listener);
        PickerMediaActivity picker = next(host, PickerMediaActivity.class);
        View confirm = picker.findViewById(R.id.btn_confirm);
        assertTrue(confirm.isShown());
        // Rows are c, b, a from the top; tapping row 2 picks a.mp4, one pick, so confirm stays
        // disabled.
        tap(picker, 2);
        assertFalse(confirm.isEnabled());
        // Adding c.mp4 makes two picks and enables confirm.
        tap(picker, 0);
        assertTrue(confirm.isEnabled());
        // A third pick is refused with a toast; the badges show the order: a is 1, c is 2, b has
        // none.
        tap(picker, 1);
        assertEquals("最多选择2个视频", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(picker, 2, R.id.tv_num));
        assertEquals("2", text(picker, 0, R.id.tv_num));
        assertEquals("", text(picker, 1, R.id.tv_num));

        // Tapping a picked row removes it; c.mp4 moves up to number 1 and confirm is disabled
        // again.
        tap(picker, 2);
        assertFalse(confirm.isEnabled());
        assertEquals("1", text(picker, 0, R.id.tv_num));
        // Picking b.mp4 gives c then b, which confirm delivers as paths 2 then 1.
        tap(picker, 1);
        confirm.performClick();
        assertEquals(Arrays.asList(paths.get(2), paths.get(1)), picked);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aPickFromHomeOpensTheToolWithThePickedPath() {
        List<String> paths = store("a.mp4");
        // Switched off for this test only; adsBack restores it.
        AdConfig.adsDisabled = true;
        MainActivity main = TestSupport.main();
        main.findViewById(R.id.ib_speed).performClick();
        // The picker is built from the intent main recorded; its only row is tapped, and the tool
        // start that follows is recorded on main.
        tap(next(main, PickerMediaActivity.class), 0);
        Intent tool = shadowOf(main).getNextStartedActivity();
        assertEquals(VariableSpeedActivity.class.getName(), tool.getComponent().getClassName());
        // The picked path travels in the paramsPath1 extra, the same key ToolsTest uses to open
        // the tools.
        assertEquals(paths.get(0), tool.getStringExtra("paramsPath1"));
    }

    @Test
    public void withoutThePermissionItAsksAndListsAfterTheGrant() {
        store("a.mp4");
        // Overrides the grant from the @Before method for this test.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        Activity host = host();
        PickerMediaActivity.Companion.show(host, 2, listener);
        PickerMediaActivity picker = next(host, PickerMediaActivity.class);
        // The picker requests the permission when it starts and lists nothing until the result
        // comes.
        ShadowActivity.PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_VIDEO}, request.requestedPermissions);
        assertEquals(0, rows(picker).getChildCount());
        // Robolectric does not answer the request itself, so the test delivers a grant with the
        // request's own code, after which the list loads.
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("a.mp4", text(picker, 0, R.id.tv_name));
    }

    @Test
    public void myVideosListsTheOutputNewestFirstAndOpensThePreview() throws Exception {
        // Files are written straight into the app's output folder, where my-videos looks.
        File video = new File(App.getContext().getOutputDir(), "speed_1.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        // Times are in ms, 60 s apart; the gif is newer, so it is listed first.
        video.setLastModified(1700000000000L);
        File gif = new File(App.getContext().getOutputDir(), "img_2.gif");
        Files.write(gif.toPath(), Base64.decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==", 0));
        gif.setLastModified(1700000060000L);
        MainActivity main = TestSupport.main();
        main.findViewById(R.id.ib_my_video).performClick();
        MyVideoActivity mine = next(main, MyVideoActivity.class);
        assertEquals(2, rows(mine).getChildCount());
        assertEquals("img_2.gif", text(mine, 0, R.id.tv_name));
        assertEquals("speed_1.mp4", text(mine, 1, R.id.tv_name));

        // Row 1 is speed_1.mp4: the preview gets its path, starts playing and shows the pause
        // icon.
        tap(mine, 1);
        PreviewVideoActivity preview = next(mine, PreviewVideoActivity.class);
        VideoView player = preview.findViewById(R.id.video_view);
        assertEquals(video.getPath(), shadowOf(player).getVideoPath());
        assertTrue(player.isPlaying());
        assertEquals(R.mipmap.ic_video_pause, icon(preview));
        // The play button toggles playback and swaps the icon back to play.
        preview.findViewById(R.id.ib_play).performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.mipmap.ic_video_play, icon(preview));

        // The gif opens in an image view with the video view hidden.
        tap(mine, 0);
        preview = next(mine, PreviewVideoActivity.class);
        assertFalse(preview.findViewById(R.id.video_view).isShown());
        assertNotNull(((ImageView) preview.findViewById(R.id.iv_gif)).getDrawable());
        assertTrue(preview.findViewById(R.id.iv_gif).isShown());
    }

    @Test
    public void anEmptyStoreAndAnEmptyFolderSaySo() {
        // No names, so nothing is added and the picker finds no videos.
        store();
        Activity host = host();
        PickerMediaActivity.Companion.show(host, 2, listener);
        PickerMediaActivity picker = next(host, PickerMediaActivity.class);
        assertEquals("没有找到视频", ((TextView) picker.findViewById(R.id.tv_empty)).getText().toString());
        assertTrue(picker.findViewById(R.id.tv_empty).isShown());
        // Nothing is in the output folder in this test, so my-videos shows its own empty text.
        MyVideoActivity mine = Robolectric.setupActivity(MyVideoActivity.class);
        assertEquals("还没有作品", ((TextView) mine.findViewById(R.id.tv_empty)).getText().toString());
        assertTrue(mine.findViewById(R.id.tv_empty).isShown());
    }
}
