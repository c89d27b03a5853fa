package com.ds.video.jiasu.activity;

import android.app.Activity;
import android.content.Context;

public final class PrivacyActivity extends Activity {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public void start(Context context, int arg) {
        }
    }
}
