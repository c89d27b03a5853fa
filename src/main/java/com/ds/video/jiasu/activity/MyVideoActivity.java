package com.ds.video.jiasu.activity;

import android.app.Activity;

public final class MyVideoActivity extends Activity {
}
