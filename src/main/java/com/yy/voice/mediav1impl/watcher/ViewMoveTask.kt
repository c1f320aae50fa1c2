package com.yy.voice.mediav1impl.watcher

import android.view.ViewGroup

/**
 * Moves a watcher's player view into the latest container, so the player surface is kept rather
 * than rebuilt.
 */
class ViewMoveTask(private val view: ViewGroup, private val target: ViewGroup) : () -> Unit {

    override fun invoke() {
        // Already in the target: nothing to do, and the view is not removed and added again.
        if (view.parent == target) {
            return
        }
        (view.parent as? ViewGroup)?.removeView(view)
        // The view may come from the 1x1 background layer; in its container it fills the container.
        target.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
