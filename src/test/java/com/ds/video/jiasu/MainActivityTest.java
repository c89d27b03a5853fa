/*
 * Checks that a freshly started main screen lists the five tools in order, each with its title and
 * icon resource, and that tapping the mine tab shows a five-row menu headed 个人中心 with the 登录/注册
 * prompt.
 */
package com.ds.video.jiasu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.video.jiasu.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheToolsAndTheMineTab() {
        MainActivity activity = TestSupport.main();
        RecyclerView home = activity.findViewById(R.id.recycler_home);
        // A RecyclerView makes its rows only when it is measured and laid out, so this 1080x1920
        // layout pass is what lets getChildAt reach all five rows.
        home.measure(0, 0);
        home.layout(0, 0, 1080, 1920);
        String[] tools = {"视频变速", "视频拼接", "视频转GIF", "视频尺寸裁剪", "视频时长裁剪"};
        int[] icons = {R.mipmap.ic_home_item01, R.mipmap.ic_home_item02, R.mipmap.ic_home_item03, R.mipmap.ic_home_item04, R.mipmap.ic_home_item05};
        assertEquals(5, home.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(tools[i], ((TextView) home.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
            ImageView icon = home.getChildAt(i).findViewById(R.id.iv_img);
            // The shadow's getCreatedFromResId gives the resource the drawable was decoded from,
            // so icons are compared by resource id, not by pixels.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        ((RadioButton) activity.findViewById(R.id.rb_mine)).performClick();
        // Idling runs whatever the click posted to the main looper, so the tab switch has happened
        // before the mine list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView mine = activity.findViewById(R.id.recycler_mine);
        assertTrue(mine.isShown());
        mine.measure(0, 0);
        mine.layout(0, 0, 1080, 1920);
        assertEquals(5, mine.getChildCount());
        assertEquals("个人中心", ((TextView) mine.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("登录/注册", ((TextView) activity.findViewById(R.id.tv_personal)).getText().toString());
    }
}
