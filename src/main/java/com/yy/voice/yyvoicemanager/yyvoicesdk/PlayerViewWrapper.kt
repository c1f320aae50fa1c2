package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.content.Context
import com.thunder.livesdk.video.ThunderPlayerView
import com.yy.hiyo.voice.base.channelvoice.IThunderPlayerView

/**
 * A remote video view of the media engine for the host to place, null without a context.
 */
class PlayerViewWrapper(context: Context?) : IThunderPlayerView {
    /**
     * Fixed at construction: a null context leaves view null for the wrapper's whole life.
     */
    val view: ThunderPlayerView? = context?.let { ThunderPlayerView(it) }
}
