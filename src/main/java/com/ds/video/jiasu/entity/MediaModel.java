package com.ds.video.jiasu.entity;

/**
 * One video on the device: its file, its name and its length in ms.
 */
public class MediaModel {
    private final String path;
    private final String name;
    private final long duration;

    public MediaModel(String path, String name, long duration) {
        this.path = path;
        this.name = name;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }
}
