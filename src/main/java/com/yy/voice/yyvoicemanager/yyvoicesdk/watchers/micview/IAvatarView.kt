/*
 * An avatar view: its root view, and loading the avatar for a uid.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.micview

import android.content.Context
import android.view.View

/**
 * 头像视图
 */
interface IAvatarView {

    val rootView: View

    fun loadAvatar(uid: Long, ctx: Context)
}
