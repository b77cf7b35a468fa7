package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

/** Stand-in for ExoPlayer 2's Util. */
public class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    public static String getUserAgent(Context context, String applicationName) {
        // Unlike ExoPlayer, this leaves out the app version and the library tag.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
