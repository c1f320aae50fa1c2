// Working replacement of the host's window manager: the extension layer is a FrameLayout put behind
// the activity's content, and views given to addExtLayerContent are added to it.
package com.yy.framework.core.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class DefaultWindowManager(activity: Activity) {
    val extLayer = FrameLayout(activity)

    init {
        activity.findViewById<ViewGroup>(android.R.id.content).addView(
            extLayer, 0,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    fun addExtLayerContent(view: View) {
        extLayer.addView(view)
    }

    fun removeExtLayerContent(view: View) {
        extLayer.removeView(view)
    }
}
