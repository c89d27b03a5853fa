package com.ds.video.jiasu.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.Locale;

public class MediaUtils {

    /**
     * Milliseconds as mm:ss, or h:mm:ss from one hour on.
     */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The prefix and the length of the range from left to right (ms).
     */
    public static String formatClipTime(String prefix, int right, int left) {
        return prefix + formatTime(right - left);
    }

    public static void deleteFile(Context context, String path) {
        if (new File(path).delete()) {
            scanFile(context, path);
        }
    }

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
