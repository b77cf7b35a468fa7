package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/** Stand-in for ExoPlayer 2 (a renderer). */
public class ProgressiveMediaSource implements MediaSource {
    public static class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        /**
         * Ignores uri, which real ExoPlayer loads media from.
         */
        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource();
        }
    }
}
