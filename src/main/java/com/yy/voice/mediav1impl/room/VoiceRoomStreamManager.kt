package com.yy.voice.mediav1impl.room

import android.content.Context
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.bean.ThunderVideoStreamInfo
import com.yy.hiyo.voice.base.mediav1.callback.StreamStatusListener
import com.yy.hiyo.voice.base.mediav1.protocal.IStreamManager
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceLiveSdk
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.wath.AudienceCDNStatus
import tv.athena.live.api.wath.MediaProtocol
import tv.athena.live.api.wath.bean.LineStreamInfo

/**
 * Keeps the streams of room cid: the line infos the live SDK recommends become CDN streams, and
 * Thunder-protocol lines Thunder streams, in one StreamHolder. Stream listeners hear which streams
 * of a type arrived, and onNoStream when the room has no CDN stream.
 */
class VoiceRoomStreamManager(
    private val cid: String,
    private val liveService: ILiveService,
    context: Context,
    managerConfig: LiveManagerConfig
) : BaseLiveManager(context, managerConfig), IStreamManager {

    private val tag = "VoiceRoomStreamManager_$cid"

    override val streamHolder: StreamHolder = StreamHolder()

    private val listeners = CopyOnWriteArrayList<StreamStatusListener>()

    /**
     * The info of the last listenLineInfo, used again when video mode is turned back on.
     */
    private var lineInfo: String? = null

    private val broadcastCallback = object : IDataCallback<Int>() {
        override fun onDataLoaded(data: Int) {
            MLog.info(tag, "registerBroadcast result:$data")
        }

        override fun onDataNotAvailable(errorCode: Int, desc: String) {
            MLog.error(tag, "registerBroadcast fail code:$errorCode, desc:$desc")
        }
    }

    override fun addStreamListener(listener: StreamStatusListener) {
        // addIfAbsent keeps a listener from being registered, and told, twice.
        listeners.addIfAbsent(listener)
    }

    override fun listenLineInfo(info: String) {
        // Only the info's length is logged, not its content.
        MLog.info(tag, "listenLineInfo info:${info.length}")
        // Saved first, so bizChangeToVideoMode can repeat this call with the same info.
        lineInfo = info
        VoiceLiveSdk.setLineStreamListener(liveService) {
            onRecommendLineStream { list -> onLineStreams(list) }
            onAudienceCDNStatus { status ->
                if (status == AudienceCDNStatus.END) {
                    onCdnEnd()
                }
            }
        }
        VoiceLiveSdk.registerBroadcast(liveService, cid, info, broadcastCallback)
    }

    /**
     * Video mode listens for line info again with the last info; audio mode stops listening and
     * drops the streams.
     */
    override fun bizChangeToVideoMode(videoMode: Boolean) {
        MLog.info(tag, "bizChangeToVideoMode videoMode:$videoMode")
        if (videoMode) {
            // Does nothing when listenLineInfo was never called.
            lineInfo?.let { listenLineInfo(it) }
        } else {
            // Only the broadcast is unregistered here; lineInfo is kept for a later switch back to
            // video.
            VoiceLiveSdk.unregisterBroadcast(liveService, cid, broadcastCallback)
            // Listeners are not told the streams were dropped.
            streamHolder.streams.clear()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        VoiceLiveSdk.unregisterBroadcast(liveService, cid, broadcastCallback)
        streamHolder.streams.clear()
    }

    /**
     * The recommended lines replace the held streams. Streams that were not held before are
     * reported by type; a list without a CDN line reports that there is no CDN stream.
     */
    private fun onLineStreams(lines: List<LineStreamInfo>) {
        MLog.info(tag, "onRecommendLineStream list:$lines, destroy:${isDestroy()}")
        // Line infos arriving after onDestroy are dropped, so the cleared holder is not refilled.
        if (isDestroy()) {
            return
        }
        // Copied before the clear, so new streams can be told apart from those held before.
        val old = streamHolder.streams.toList()
        val streams = lines.map { toStream(it) }
        streamHolder.streams.clear()
        streamHolder.streams.addAll(streams)

        // contains uses equals, so a stream equal to a held one counts as old; held [A, B] and new
        // [B, C] report only C.
        val added = streams.filter { !old.contains(it) }
        val cdnAdded = added.filterIsInstance<CdnStreamInfo>()
        val thunderAdded = added.filterIsInstance<ThunderVideoStreamInfo>()
        if (cdnAdded.isNotEmpty()) {
            listeners.forEach { it.onStreamArrive(streamHolder, cdnAdded, StreamType.STREAM_TYPE_CDN_AV) }
        }
        if (thunderAdded.isNotEmpty()) {
            listeners.forEach { it.onStreamArrive(streamHolder, thunderAdded, StreamType.STREAM_TYPE_THUNDER_AV) }
        }
        // Checked on the whole new list, so a CDN stream held before still counts, and an empty
        // list reports no CDN stream.
        if (streams.none { it is CdnStreamInfo }) {
            listeners.forEach { it.onNoStream(streamHolder, StreamType.STREAM_TYPE_CDN_AV) }
        }
    }

    /**
     * The CDN side of the live has ended: its streams are dropped and the listeners told.
     */
    private fun onCdnEnd() {
        MLog.info(tag, "onAudienceCDNStatus END")
        if (isDestroy()) {
            return
        }
        // Thunder streams stay; only CDN streams are dropped.
        streamHolder.streams.removeAll { it is CdnStreamInfo }
        listeners.forEach { it.onNoStream(streamHolder, StreamType.STREAM_TYPE_CDN_AV) }
    }

    /**
     * The stream belongs to the first joined uid ("0" when none is listed); its code rate is the
     * line's definition.
     */
    private fun toStream(line: LineStreamInfo): StreamInfo {
        // Only the first joined uid is used; joinUids [5, 9] gives uid "5".
        val uid = line.joinUids.firstOrNull()?.toString() ?: "0"
        return if (line.mediaProtocol == MediaProtocol.THUNDER_BOLOT) {
            ThunderVideoStreamInfo(StreamType.STREAM_TYPE_THUNDER_AV, uid, line)
        } else {
            CdnStreamInfo(StreamType.STREAM_TYPE_CDN_AV, uid, line, line.streamDefinition)
        }
    }
}
