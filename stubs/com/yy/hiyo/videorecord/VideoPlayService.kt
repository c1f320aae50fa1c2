// Plain stand-in for the host app's video play service: keeps what it is told and lets its caller
// fire events. initVideoPlaySdk counts the init requests and keeps each callback until the caller
// reports the SDK ready with reportSdkReady(); once ready, a new callback is told at once.
package com.yy.hiyo.videorecord

import java.util.concurrent.CopyOnWriteArrayList

class VideoPlayService : IVideoPlayService {
    @Volatile
    var isSdkReady = false
        private set

    @Volatile
    var initRequests = 0
        private set

    val pendingCallbacks: MutableList<IVideoPlayService.InitCallback> = CopyOnWriteArrayList()

    override fun initVideoPlaySdk(callback: IVideoPlayService.InitCallback?) {
        initRequests++
        if (callback == null) {
            return
        }
        if (isSdkReady) {
            callback.onSdkReady()
        } else {
            pendingCallbacks.add(callback)
        }
    }

    /**
     * Fires the SDK's ready event: every kept callback is told once, in the order it was given.
     */
    fun reportSdkReady() {
        isSdkReady = true
        val callbacks = ArrayList(pendingCallbacks)
        pendingCallbacks.clear()
        callbacks.forEach { it.onSdkReady() }
    }
}
