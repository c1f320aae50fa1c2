/*
 * Runnable that passes a stored watch flag and 0 to an optional listener; a null listener is
 * skipped.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.channelvoice.OnWatchStateListener

class ListenerNotifyTask constructor(
    private val listener: OnWatchStateListener?,
    private val watching: Boolean
) : Runnable {
    override fun run() {
        listener?.onAudienceWatch(watching, 0)
    }
}
