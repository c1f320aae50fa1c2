package com.yy.voice.mediav1impl.watcher

import android.view.ViewGroup
import com.yy.hiyo.videorecord.IVideoPlayService
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo

/**
 * Starts the watcher's CDN play with the arguments it was made with once the video play SDK is
 * ready.
 */
class SdkInitCallback(
    private val watcher: SimpleCdnWatcher,
    private val vg: ViewGroup,
    private val stream: StreamInfo,
    private val playConfig: PlayConfig?
) : IVideoPlayService.InitCallback {

    override fun onSdkReady() {
        // The play starts with the view, stream and config captured when this callback was made.
        watcher.startWatchLive(vg, stream, playConfig)
    }
}
