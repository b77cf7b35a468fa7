package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/** Stand-in for ExoPlayer 2's PlayerView (a renderer): an empty FrameLayout. */
public class PlayerView extends FrameLayout {
    private SimpleExoPlayer player;
    private boolean useController = true;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty; PlayerView colors its shutter.
     */
    public void setShutterBackgroundColor(int color) {
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Only stores it; PlayerView also displays its video.
     */
    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public boolean getUseController() {
        return useController;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }
}
