package com.yy.voice.yyvoicemanager.yyvoicesdk

/**
 * Told when a live watcher cannot watch: a negative code and the reason.
 */
interface WatchFailureListener {
    /**
     * code is negative by this contract; reason describes the failure.
     */
    fun onWatchLiveFailed(code: Int, reason: String)
}
