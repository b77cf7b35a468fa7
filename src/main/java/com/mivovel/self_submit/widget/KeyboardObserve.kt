package com.mivovel.self_submit.widget

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver
import io.reactivex.Observable

/**
 * Watches the activity's window for the soft keyboard.
 */
class KeyboardObserve(private val activity: Activity) {

    /**
     * Emits true when the keyboard shows and false when it hides, once a change. The layout
     * listener is removed when the subscription is disposed.
     */
    fun listen(): Observable<Boolean> = Observable.create<Boolean> { emitter ->
        val root = activity.window.decorView
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect()
            root.getWindowVisibleDisplayFrame(visible)
            val screenHeight = root.height
            // The keyboard covers more than 15% of the screen; smaller gaps are system bars.
            emitter.onNext(screenHeight - visible.bottom > screenHeight * 0.15)
        }
        root.viewTreeObserver.addOnGlobalLayoutListener(listener)
        emitter.setCancellable { root.viewTreeObserver.removeOnGlobalLayoutListener(listener) }
    }.distinctUntilChanged()
}
