package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers

/**
 * Holds the buffer listener that a CDN watcher tells when its player starts buffering.
 */
interface BufferWatcher {
    interface BufferListener {
        /**
         * channelId may be null, so listeners must not assume a channel.
         */
        fun onBufferStart(channelId: String?)
    }
}
