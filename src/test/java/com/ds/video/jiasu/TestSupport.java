package com.ds.video.jiasu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ds.video.jiasu.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.AccountServer;

/**
 * What the tests share: the account server stand-in on the port the app's setting names, waiting
 * for background work, and the text of the latest dialog (tips, loading).
 */
public final class TestSupport {
    private static AccountServer server;
    private static MainActivity main;

    public static synchronized AccountServer server() throws IOException {
        if (server == null) {
            server = AccountServer.start(8089);
        }
        return server;
    }

    /**
     * Starts MainActivity. The fragments of the one an earlier test started leave the EventBus
     * first: that activity is never destroyed, and they would still take the events (ad closed).
     */
    public static MainActivity main() {
        if (main != null) {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                EventBus.getDefault().unregister(fragment);
            }
        }
        main = Robolectric.setupActivity(MainActivity.class);
        return main;
    }

    /**
     * Runs the main looper until the condition holds (background requests and ffmpeg jobs post
     * their results there); fails after 60 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * All the text shown in the latest dialog, or "" when none is showing.
     */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : text(dialog.getWindow().getDecorView());
    }

    private static String text(View view) {
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
