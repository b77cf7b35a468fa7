package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

/** Stand-in for ExoPlayer 2 (a renderer): plays nothing. */
public class SimpleExoPlayer {
    private boolean playWhenReady;

    public void prepare(MediaSource mediaSource) {
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void release() {
    }
}
