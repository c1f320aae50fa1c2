// Plain stand-in for the live SDK's watch (audience) component: keeps what it is told (players per
// view, broadcast registrations, line-stream listener, CDN player config, preload line, multi-video
// layout and previews, per-view audio settings) in fields a test can read, answers 0 (success) where
// the engine returns a code, gives back the mic infos a test put in micInfos, and lets its caller
// fire the line-stream events (fire* helpers); player events are fired on the BlitzPlayer in
// players[view].
package tv.athena.live.base.manager

import android.graphics.Bitmap
import android.view.ViewGroup
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2.LiveInterconnectStreamInfo
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.videoarea.VideoPositionWrapper
import tv.athena.live.api.wath.AudienceCDNStatus
import tv.athena.live.api.wath.AudienceLineStreamInfoListener
import tv.athena.live.api.wath.WatchComponentApi
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.player.AbsMediaPlayerEventHandler
import tv.athena.live.player.BlitzPlayer
import tv.athena.live.player.bean.PlayerStatisticsInfo

class WatchComponent : WatchComponentApi {
    @JvmField val micInfos = HashMap<Int, LiveInterconnectStreamInfo>()
    /** view -> interval, moreThanThd, lessThanThd, smooth. */
    val volumeIndications = HashMap<ViewGroup, IntArray>()
    /** view -> enable, sampleRate, channel. */
    val renderPcm = HashMap<ViewGroup, Triple<Boolean, Int, Int>>()
    val audioDataIndication = HashMap<ViewGroup, Boolean>()
    var blitzSceneId: Long? = null
    /** The playing player of each view; a stop removes it. */
    val players = HashMap<ViewGroup, BlitzPlayer>()
    /** view -> stop type of its last stop. */
    val stopTypes = HashMap<ViewGroup, WatchComponentApi.CdnStopType>()
    /** streamRoomId -> (info, callback) of every registered broadcast. */
    val broadcasts = HashMap<String, Pair<String?, IDataCallback<Int>?>>()
    /**
     * The listener of each caller: the room's stream manager and the audience watcher both listen on one
     * service, so one is kept per caller (the class of its block; a caller setting one again replaces its own).
     */
    val lineStreamInfoListeners = LinkedHashMap<Class<*>, AudienceLineStreamInfoListener>()
    @JvmField var audienceCDNStatus: AudienceCDNStatus? = null
    var cdnPlayerConfig: WatchComponentApi.ATHCdnPlayerConfig? = null
    var preloadLine: LineStreamInfo? = null
    var multiVideoPositions: ArrayList<VideoPositionWrapper>? = null
    var multiVideoBgPosition: VideoPositionWrapper? = null
    var multiVideoBg: Bitmap? = null
    var multiVideoContainer: ViewGroup? = null
    /** "sid/remoteUid" -> render mode of every started remote preview. */
    val multiRemotePreviews = HashMap<String, Int>()
    var multiVideoViewAmount: Int? = null

    override fun getMicInfos(): HashMap<Int, LiveInterconnectStreamInfo> = micInfos

    override fun setAudioVolumeIndication(viewGroup: ViewGroup, interval: Int, moreThanThd: Int, lessThanThd: Int, smooth: Int): Int {
        volumeIndications[viewGroup] = intArrayOf(interval, moreThanThd, lessThanThd, smooth)
        return 0
    }

    override fun enableRenderPcmDataCallBack(viewGroup: ViewGroup, enable: Boolean, sampleRate: Int, channel: Int): Int {
        renderPcm[viewGroup] = Triple(enable, sampleRate, channel)
        return 0
    }

    override fun enableAudioDataIndication(viewGroup: ViewGroup, enable: Boolean): Int {
        audioDataIndication[viewGroup] = enable
        return 0
    }

    override fun setBlitzSceneId(id: Long) {
        blitzSceneId = id
    }

    override fun setBlitzMediaPlayer(
        viewGroup: ViewGroup,
        lineStreamInfo: LineStreamInfo,
        isAutoSwitchCodeRate: Boolean?,
        statisticsInfo: PlayerStatisticsInfo,
        enableAudio: Boolean,
        handler: AbsMediaPlayerEventHandler?
    ) {
        players[viewGroup] = BlitzPlayer(lineStreamInfo, isAutoSwitchCodeRate, statisticsInfo, enableAudio, handler)
    }

    override fun stopBlitzMediaPlayer(viewGroup: ViewGroup, stopType: WatchComponentApi.CdnStopType) {
        players.remove(viewGroup)
        stopTypes[viewGroup] = stopType
    }

    override fun registerBroadcastByStreamRoomId(streamRoomId: String, info: String?, callback: IDataCallback<Int>?) {
        broadcasts[streamRoomId] = Pair(info, callback)
    }

    override fun unRegisterBroadcastByStreamRoomId(streamRoomId: String, callback: IDataCallback<Int>?) {
        broadcasts.remove(streamRoomId)
    }

    override fun setLineStreamInfoListener(listener: AudienceLineStreamInfoListener.() -> Unit) {
        lineStreamInfoListeners[listener.javaClass] = AudienceLineStreamInfoListener().apply(listener)
    }

    override fun getAudienceCDNStatus(): AudienceCDNStatus? = audienceCDNStatus

    override fun updateATHCdnPlayerConfig(config: WatchComponentApi.ATHCdnPlayerConfig) {
        cdnPlayerConfig = config
    }

    override fun startPreload(lineStreamInfo: LineStreamInfo) {
        preloadLine = lineStreamInfo
    }

    override fun stopPreload() {
        preloadLine = null
    }

    override fun updateMultiVideoViewLayoutParam(
        positions: ArrayList<VideoPositionWrapper>,
        bgPosition: VideoPositionWrapper?,
        bg: Bitmap?,
        container: ViewGroup?
    ) {
        multiVideoPositions = positions
        multiVideoBgPosition = bgPosition
        multiVideoBg = bg
        multiVideoContainer = container
    }

    override fun startMultiRemotePreview(sid: String, remoteUid: String, renderMode: Int) {
        multiRemotePreviews["$sid/$remoteUid"] = renderMode
    }

    override fun stopMultiRemotePreview(sid: String, remoteUid: String) {
        multiRemotePreviews.remove("$sid/$remoteUid")
    }

    override fun setMultiVideoViewAmount(amount: Int) {
        multiVideoViewAmount = amount
    }

    fun fireRecommendLineStream(list: List<LineStreamInfo>) {
        lineStreamInfoListeners.values.toList().forEach { it.recommendLineStream?.invoke(list) }
    }

    fun fireLineStreamInfoArrive(list: List<LineStreamInfo>) {
        lineStreamInfoListeners.values.toList().forEach { it.lineStreamInfoArrive?.invoke(list) }
    }

    fun fireLineStreamLeave(list: List<LineStreamInfo>) {
        lineStreamInfoListeners.values.toList().forEach { it.lineStreamLeave?.invoke(list) }
    }

    fun fireAudienceCDNStatus(status: AudienceCDNStatus) {
        audienceCDNStatus = status
        lineStreamInfoListeners.values.toList().forEach { it.audienceCDNStatus?.invoke(status) }
    }
}
