package com.thekhaeng.pushdownanim;

import android.view.MotionEvent;
import android.view.View;

/** Stand-in for PushDownAnim: scales the views down while they are pressed; clicks still fire. */
public class PushDownAnim implements View.OnTouchListener {
    public static final int MODE_SCALE = 0;
    private float scale = 0.97f;

    public static PushDownAnim setPushDownAnimTo(View... views) {
        PushDownAnim anim = new PushDownAnim();
        for (View view : views) {
            view.setOnTouchListener(anim);
        }
        return anim;
    }

    /**
     * The mode is ignored, so the scale is always a factor; PushDownAnim also has a static-dp
     * mode.
     */
    public PushDownAnim setScale(int mode, float scale) {
        this.scale = scale;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The scale jumps at once, without the library's animation.
            view.setScaleX(scale);
            view.setScaleY(scale);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
        return false;
    }
}
