package com.yy.voice.mediav1impl.preload

import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.IMediaInterface
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.protocal.IWatcherManager
import com.yy.voice.mediav1impl.room.VoiceRoomLiveManager
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceLiveSdk

/**
 * Prefetches the CDN stream a room picked: startPreload has the live SDK preload its line; once
 * the preview is fully shown the stream plays in the watcher manager's pre-play view, kept in the
 * background layer until a watch of the same stream moves it into its container.
 */
class Preloader(private val watcherManager: IWatcherManager, private val mediaInterface: IMediaInterface) {

    private val tag = "Preloader"

    /**
     * The stream playing in the pre-play view, null until the preview is fully shown.
     */
    private var previewStream: CdnStreamInfo? = null

    /**
     * Only a CDN stream is preloaded; null or any other stream is ignored.
     */
    fun startPreload(stream: StreamInfo?) {
        MLog.info(tag, "startPreload stream:$stream")
        if (stream is CdnStreamInfo) {
            watcherManager.preLoadStream(stream)
        }
    }

    /**
     * Starts the preview play once; a stream that is not a CDN stream is ignored.
     */
    fun onPreviewTotalShow(stream: StreamInfo?) {
        MLog.info(tag, "onPreviewTotalShow stream:$stream, playing:$previewStream")
        // While previewStream is set, another full show, even of a different stream, is ignored
        // until stop.
        if (stream !is CdnStreamInfo || previewStream != null) {
            return
        }
        previewStream = stream
        // A pre-play view that already sits in a container stays there.
        watcherManager.preVideoView?.takeIf { it.parent == null }?.let {
            mediaInterface.addOrRemoveViewToBackground(it, true)
        }
        watcherManager.preWatchCdnLive(stream)
    }

    /**
     * Stops the line preload, and the preview play unless a watch has taken the stream over.
     */
    fun stop() {
        val stream = previewStream
        MLog.info(tag, "stop previewStream:$stream")
        (watcherManager as? VoiceRoomLiveManager)?.let { VoiceLiveSdk.stopPreloadIfEnabled(it.getLiveService()) }
        if (stream != null) {
            val current = watcherManager.currentWatchingLive
            // A watch that took the stream over is no longer from PREVIEW, so it keeps playing.
            if (current?.from == From.PREVIEW && current.watchingStream == stream) {
                watcherManager.stopWatchLive(stream.uid)
            }
            // Asked for whenever a preview had started, whichever container the view sits in now.
            watcherManager.preVideoView?.let { mediaInterface.addOrRemoveViewToBackground(it, false) }
        }
        // Cleared last, so the next onPreviewTotalShow starts a preview again.
        previewStream = null
    }
}
