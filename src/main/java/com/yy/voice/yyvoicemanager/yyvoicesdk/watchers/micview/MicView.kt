package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.micview

import android.content.Context
import android.view.View

/**
 * 麦位视图
 *
 * RecMicView and RoundMicView each show only part of these states, so the members one of them
 * leaves out do nothing.
 */
interface MicView {

    val rootView: View

    /**
     * MicViewFactory.create calls this before returning the view.
     */
    fun bind(uid: Long, ctx: Context, handler: MicHandler?)

    fun setMicStatus(status: Int)

    fun setSpeaking(isSpeaking: Boolean)

    /**
     * This and the members below default to doing nothing.
     */
    fun setHighlighted(highlight: Boolean) {}

    fun dim() {}

    fun restore() {}

    fun showUserDetails() {}

    fun hideUserDetails() {}

    fun setAvatarVisible(isVisible: Boolean) {}
}
