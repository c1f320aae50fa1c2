/*
 * Runs as a no-argument function and removes SurfaceView children left in a ThunderPlayerView,
 * then logs how many were removed.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.SurfaceView
import android.view.View
import com.thunder.livesdk.video.ThunderPlayerView
import com.yy.appbase.extension.children
import com.yy.base.logger.MLog

/**
 * 移除ThunderPlayerView中残留的SurfaceView
 */
internal class SurfaceViewRemover(private val view: View) : () -> Unit {
    override fun invoke() {
        val surfaceViewList: MutableList<View> = ArrayList()
        if (view is ThunderPlayerView) {
            for (child in view.children) {
                // Matches the exact simple class name, so SurfaceView subclasses with other names
                // stay.
                if (child.javaClass.simpleName == SurfaceView::class.java.simpleName) {
                    surfaceViewList.add(child)
                }
            }
            // Removal happens in a second pass so children are not changed while being iterated.
            for (child in surfaceViewList) {
                view.removeView(child)
            }
        }
        MLog.info(TAG, "checkRemoveSv v:$view, count:" + surfaceViewList.size)
        surfaceViewList.clear()
    }

    companion object {
        private const val TAG = "AudientLiveWatcher"
    }

}
