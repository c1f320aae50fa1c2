package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.micview

/**
 * Given to MicViewContainer.setHandler by the host; it receives the clicks on the mic views.
 */
interface MicHandler {

    /**
     * The key the seat stats of the mic views are reported under.
     */
    fun getUid(): String

    /**
     * uid is the one the clicked view's listener was built with.
     */
    fun onMicClick(uid: Long)
}
