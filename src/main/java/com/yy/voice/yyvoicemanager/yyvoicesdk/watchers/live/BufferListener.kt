package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.live

/**
 * The CDN player's buffer callback: one type with the one AudienceLiveWatcher fires.
 */
typealias BufferListener = com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.BufferWatcher.BufferListener
