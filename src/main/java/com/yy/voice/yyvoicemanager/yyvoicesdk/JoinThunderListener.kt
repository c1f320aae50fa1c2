package com.yy.voice.yyvoicemanager.yyvoicesdk

/**
 * Told when a watcher switches to the thunder (source) channel.
 */
interface JoinThunderListener {
    /**
     * Takes no arguments, so a listener shared by watchers cannot tell which one switched.
     */
    fun onJoinThunder()
}
