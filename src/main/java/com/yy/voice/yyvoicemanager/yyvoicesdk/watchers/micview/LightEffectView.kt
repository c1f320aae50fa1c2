/*
 * Attaches itself to whichever container show is given, filling it with MATCH_PARENT in both
 * directions, and detaches itself on close.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.micview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData
import com.yy.base.logger.MLog

/**
 * 麦位光效: shown over the whole container it is given, until closed.
 */
class LightEffectView(context: Context) : View(context) {

    fun show(data: MultiVideoLightItemData, container: ViewGroup) {
        MLog.info(TAG, "show data:$data")
        // Detaching first lets show move the view to a new container, because addView throws for a
        // child that still has a parent.
        removeSelfFromParent(this)
        container.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun close() {
        removeSelfFromParent(this)
    }

    companion object {
        private const val TAG = "LightEffectView"
    }
}
