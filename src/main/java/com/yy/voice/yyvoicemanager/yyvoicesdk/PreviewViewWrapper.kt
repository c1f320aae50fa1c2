package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.content.Context
import com.thunder.livesdk.video.ThunderPreviewView
import com.yy.hiyo.voice.base.channelvoice.IThunderPreviewView

/**
 * A local preview view of the media engine for the host to place, null without a context.
 */
class PreviewViewWrapper(context: Context?) : IThunderPreviewView {
    /**
     * Fixed at construction: a null context leaves view null for the wrapper's whole life.
     */
    val view: ThunderPreviewView? = context?.let { ThunderPreviewView(it) }
}
