package com.ds.video.jiasu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class PreviewVideoActivity extends Activity {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public void start(Context context, String arg) {
            context.startActivity(new Intent(context, PreviewVideoActivity.class).putExtra("path", arg));
        }
    }
}
