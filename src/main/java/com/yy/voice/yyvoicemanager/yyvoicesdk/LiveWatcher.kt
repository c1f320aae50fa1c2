package com.yy.voice.yyvoicemanager.yyvoicesdk

/**
 * A live watcher is a WatchLiveListener: one interface under both names.
 */
typealias LiveWatcher = WatchLiveListener
