package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.multivideo

import android.view.View
import android.view.ViewGroup

/**
 * Hides the view; run on the main thread.
 */
class HideViewRunnable(private val v: ViewGroup?) : Runnable {

    override fun run() {
        // GONE, not INVISIBLE, so the view also frees its layout space. A null view is skipped.
        v?.visibility = View.GONE
    }
}
