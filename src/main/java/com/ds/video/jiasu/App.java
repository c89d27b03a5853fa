package com.ds.video.jiasu;

import android.app.Application;
import android.os.Environment;

import java.io.File;

import rxhttp.wrapper.param.RxHttp;

public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The account server's address is a setting (res/values/strings.xml).
        RxHttp.setBaseUrl(getString(R.string.server_url));
    }

    public static App getContext() {
        return instance;
    }

    /**
     * The folder the video tools write into, made on first use.
     */
    public String getOutputDir() {
        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), "jiasu");
        dir.mkdirs();
        return dir.getPath();
    }
}
