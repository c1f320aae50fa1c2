package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.micview

import android.content.Context

/**
 * Keeps what bind is given: the uid, the context the layout is inflated with and the mic handler.
 */
abstract class BaseMicView : MicView {

    /**
     * Set only by bind; reading it before bind throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
        private set

    /**
     * 0 until bind is called.
     */
    private var userId = 0L

    private var micHandler: MicHandler? = null

    override fun bind(uid: Long, ctx: Context, handler: MicHandler?) {
        userId = uid
        context = ctx
        micHandler = handler
    }

    fun getUserId(): Long {
        return userId
    }

    fun getMicHandler(): MicHandler? {
        return micHandler
    }
}
