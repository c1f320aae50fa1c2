/*
 * Callback told whether joining channel cid succeeded, or failed with a code and message.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

interface ChannelJoinListener {
    fun onJoinSuccess(cid: String)

    fun onJoinFail(cid: String, code: Int, msg: String)
}
