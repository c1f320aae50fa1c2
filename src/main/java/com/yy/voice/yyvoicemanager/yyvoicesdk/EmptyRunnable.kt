/*
 * A Runnable singleton whose run does nothing, posted by sendRoomNotify.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

internal object EmptyRunnable : Runnable {
    override fun run() {
    }
}
