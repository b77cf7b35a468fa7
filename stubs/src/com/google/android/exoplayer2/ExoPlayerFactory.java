package com.google.android.exoplayer2;

import android.content.Context;

/** Stand-in for ExoPlayer 2 (a renderer): plays nothing. */
public class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer();
    }
}
