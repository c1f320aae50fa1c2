// Plain stand-in for the host app's video play service (host service, looked up through
// ServiceManagerProxy). The interface holds the one member the module calls; VideoPlayService (same
// package) is the stand-in the host registers, and its reportSdkReady() fires the ready event the
// real SDK would send.
package com.yy.hiyo.videorecord

interface IVideoPlayService {
    /**
     * Starts the video play SDK if it is not started yet; the callback is told once it is ready.
     */
    fun initVideoPlaySdk(callback: InitCallback?)

    /**
     * Told when the video play SDK is ready.
     */
    interface InitCallback {
        fun onSdkReady()
    }
}
