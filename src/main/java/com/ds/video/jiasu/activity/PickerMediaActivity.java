package com.ds.video.jiasu.activity;

import android.app.Activity;

import com.ds.video.jiasu.entity.MediaModel;

import java.util.ArrayList;

public final class PickerMediaActivity extends Activity {
    public static final Companion Companion = new Companion();

    public interface OnPickListener {
        void onPicked(ArrayList<MediaModel> list);
    }

    public static final class Companion {
        public void show(Activity activity, int type, OnPickListener listener) {
        }

        public void showMultiple(Activity activity, int type, int min, int max, OnPickListener listener) {
        }
    }
}
