package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.micview

import android.content.Context

/**
 * Type 0 gives a rectangular view (video tiles), type 1 a round one (waiting seats). The view is
 * returned already bound.
 */
object MicViewFactory {

    fun create(type: Int, ctx: Context, uid: Long, handler: MicHandler?): MicView {
        // Any type other than 0, not only 1, gives a round view.
        val view: MicView = if (type == 0) RecMicView() else RoundMicView()
        view.bind(uid, ctx, handler)
        return view
    }
}
