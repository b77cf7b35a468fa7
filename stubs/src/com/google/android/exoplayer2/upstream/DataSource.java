package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2 (a renderer). */
public interface DataSource {
    interface Factory {
    }
}
