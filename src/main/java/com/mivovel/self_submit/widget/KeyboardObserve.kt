package com.mivovel.self_submit.widget

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import io.reactivex.Observable

/**
 * Watches the activity's content view for the soft keyboard.
 */
class KeyboardObserve(private val activity: Activity) {

    /**
     * Emits true when the keyboard shows and false when it hides, once a change. The layout
     * listener is removed when the subscription is disposed.
     */
    fun listen(): Observable<Boolean> = Observable.create<Boolean> { emitter ->
        val content = activity.findViewById<View>(android.R.id.content)
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect()
            content.getWindowVisibleDisplayFrame(visible)
            val screenHeight = content.rootView.height
            // The keyboard covers more than 15% of the screen; smaller gaps are system bars.
            emitter.onNext(screenHeight - visible.bottom > screenHeight * 0.15)
        }
        content.viewTreeObserver.addOnGlobalLayoutListener(listener)
        emitter.setCancellable { content.viewTreeObserver.removeOnGlobalLayoutListener(listener) }
    }.distinctUntilChanged()
}
