package com.jx.duoduo.ldx.bean;

import android.net.Uri;

/** A local video found in MediaStore: its row id, duration in milliseconds and content URI. */
public class VideoInfo {
    private long id;
    private int duration;
    private Uri contentUri;

    public void setId(long id) {
        this.id = id;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    @Override
    public String toString() {
        return "VideoInfo{id=" + id + ", duration=" + duration + ", contentUri=" + contentUri + "}";
    }
}
