package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer 2 (a renderer). */
public class LoopingMediaSource implements MediaSource {
    public LoopingMediaSource(MediaSource childSource) {
    }
}
