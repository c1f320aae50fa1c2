// Plain stand-in for the media engine's local preview view: a plain FrameLayout; its surface is
// the first SurfaceView child, if one was added.
package com.thunder.livesdk.video

import android.content.Context
import android.view.SurfaceView
import android.widget.FrameLayout

class ThunderPreviewView(context: Context) : FrameLayout(context) {

    val surfaceView: SurfaceView?
        get() {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child is SurfaceView) return child
            }
            return null
        }
}
