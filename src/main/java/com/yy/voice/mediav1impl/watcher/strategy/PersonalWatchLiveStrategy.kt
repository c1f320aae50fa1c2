package com.yy.voice.mediav1impl.watcher.strategy

import android.view.ViewGroup
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.bean.ThunderVideoStreamInfo
import com.yy.hiyo.voice.base.mediav1.callback.StreamStatusListener
import com.yy.hiyo.voice.base.mediav1.protocal.WatchLiveStrategy
import com.yy.voice.mediav1impl.CdnLineSelector
import com.yy.voice.mediav1impl.room.NoCodeRateRunnable
import com.yy.voice.mediav1impl.room.VoiceRoom

/**
 * Watch strategy of a room with one anchor: the anchor's CDN stream of the asked code rate is
 * watched first, its Thunder stream when CDN playback failed in the room or it has no CDN stream.
 * Every stream owner that arrives is reported open, and the anchor closed once it has no stream.
 */
open class PersonalWatchLiveStrategy(protected val room: VoiceRoom) : WatchLiveStrategy {

    protected val tag = "WatchLiveStrategy_${room.cid}"

    /**
     * Read by the stream listener. 0 means no anchor is set, and then no close is ever reported.
     */
    @Volatile
    protected var watchUid: Long = 0L

    /**
     * Null before start and after stop, so the listener reports nothing while it is null.
     */
    @Volatile
    private var onStreamOpen: ((uid: String, result: Boolean) -> Unit)? = null

    private val streamListener = object : StreamStatusListener() {
        override fun onStreamArrive(holder: StreamHolder, added: List<StreamInfo>, type: StreamType) {
            // An owner with several streams in one arrival is reported open only once.
            added.map { it.uid }.distinct().forEach { onStreamOpen?.invoke(it, true) }
        }

        override fun onNoStream(holder: StreamHolder, type: StreamType) {
            val uid = watchUid.toString()
            // Closed only when no stream of the watched uid is left in the holder. Streams of
            // other owners do not count.
            if (watchUid > 0 && holder.streams.none { it.uid == uid }) {
                onStreamOpen?.invoke(uid, false)
            }
        }
    }

    override fun start(onStreamOpen: (uid: String, result: Boolean) -> Unit) {
        // Set before the listener is added, so the first arrival after start is already reported.
        this.onStreamOpen = onStreamOpen
        room.getStreamManager()?.addStreamListener(streamListener)
    }

    /**
     * The stream listener stays with the stream manager, but reports nothing after stop.
     */
    override fun stop() {
        onStreamOpen = null
    }

    override fun onJoin() {
        room.listenerLineInfo()
    }

    /**
     * A CDN stream of another code rate than asked is still watched, and the callback hears that
     * the rate did not match. Null when the anchor has no stream.
     */
    override fun startWatchVideo(
        uid: Long,
        codeRate: String,
        container: ViewGroup,
        callback: OnNoMatchCodeRateCallback?,
        useCdnFirst: Boolean
    ): StreamInfo? {
        // Kept even when no stream is found below, so a later no-stream event still reports this
        // uid closed.
        watchUid = uid
        val streams = room.getStreamManager()?.streamHolder?.streams?.filter { it.uid == uid.toString() }
            ?: emptyList()
        // While the room has a CDN playback failure, Thunder goes first even when CDN first is
        // asked.
        val cdnFirst = useCdnFirst && !room.getMediaData().cdnHasPlayFail
        val cdnStream = CdnLineSelector.select(codeRate, streams)
        val thunderStream = streams.find { it is ThunderVideoStreamInfo }
        // The other kind is the fallback when the preferred kind is missing, so either kind is
        // watched if the anchor has one.
        val stream = if (cdnFirst) cdnStream ?: thunderStream else thunderStream ?: cdnStream
        MLog.info(tag, "startWatchVideo uid:$uid, rate:$codeRate, cdnFirst:$cdnFirst, stream:$stream")
        if (stream == null) {
            return null
        }
        // An empty code rate accepts any rate, so no mismatch is reported for it; a Thunder stream
        // never reports one.
        if (stream is CdnStreamInfo && codeRate.isNotEmpty() && stream.codeRate != codeRate) {
            // The callback is told on the main thread, after the watch below has started.
            callback?.let { YYTaskExecutor.postToMainThread(NoCodeRateRunnable(it)) }
        }
        room.getWatcherManager()?.watchLive(stream, container, From.NORMAL)
        return stream
    }

    /**
     * Leaving video mode stops watching the anchor.
     */
    override fun bizChangeToVideoMode(videoMode: Boolean) {
        // Entering video mode starts nothing here, and with no uid set nothing is stopped.
        if (!videoMode && watchUid > 0) {
            room.getWatcherManager()?.stopWatchLive(watchUid.toString())
        }
    }

    override fun updateWatchUid(uid: Long) {
        MLog.info(tag, "updateWatchUid uid:$uid, old:$watchUid")
        watchUid = uid
    }
}
