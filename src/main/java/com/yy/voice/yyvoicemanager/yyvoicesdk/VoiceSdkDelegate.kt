package com.yy.voice.yyvoicemanager.yyvoicesdk

/**
 * Records a CDN player's play status (3 playing, 4 failed) and tells the listener when it changes.
 * Always called on the main thread.
 */
interface VoiceSdkDelegate {
    fun setListener(listener: VoiceSdkListener?)

    /**
     * Repeating the recorded status reports nothing until reset is called.
     */
    fun onPlayStatusChanged(status: Int, reason: Int)

    /** Forgets the recorded status, so the next one is reported again. */
    fun reset()
}
