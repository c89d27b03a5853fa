package com.ds.video.jiasu.loginAndVip.ui;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

// Closes the calling screen once the login screen reports success.
final class ResultCallback implements ActivityResultCallback<ActivityResult> {
    final ComponentActivity activity;

    ResultCallback(ComponentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult it) {
        // A back press returns RESULT_CANCELED and leaves the caller open.
        if (it.getResultCode() == Activity.RESULT_OK) {
            this.activity.finish();
        }

    }

}
