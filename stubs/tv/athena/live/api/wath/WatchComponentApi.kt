// Plain stand-in for the live SDK's watch (audience) component API; WatchComponent (held by
// LiveRoomComponentManager) keeps what it is told and fires the player and line-stream events.
package tv.athena.live.api.wath

import android.graphics.Bitmap
import android.view.ViewGroup
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2.LiveInterconnectStreamInfo
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.videoarea.VideoPositionWrapper
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.player.AbsMediaPlayerEventHandler
import tv.athena.live.player.bean.PlayerStatisticsInfo

interface WatchComponentApi {
    fun getMicInfos(): HashMap<Int, LiveInterconnectStreamInfo>
    fun setAudioVolumeIndication(viewGroup: ViewGroup, interval: Int, moreThanThd: Int, lessThanThd: Int, smooth: Int): Int
    fun enableRenderPcmDataCallBack(viewGroup: ViewGroup, enable: Boolean, sampleRate: Int, channel: Int): Int
    fun enableAudioDataIndication(viewGroup: ViewGroup, enable: Boolean): Int
    fun setBlitzSceneId(id: Long)
    fun setBlitzMediaPlayer(
        viewGroup: ViewGroup,
        lineStreamInfo: LineStreamInfo,
        isAutoSwitchCodeRate: Boolean?,
        statisticsInfo: PlayerStatisticsInfo,
        enableAudio: Boolean,
        handler: AbsMediaPlayerEventHandler?
    )
    fun stopBlitzMediaPlayer(viewGroup: ViewGroup, stopType: CdnStopType)
    fun registerBroadcastByStreamRoomId(streamRoomId: String, info: String?, callback: IDataCallback<Int>?)
    fun unRegisterBroadcastByStreamRoomId(streamRoomId: String, callback: IDataCallback<Int>?)
    fun setLineStreamInfoListener(listener: AudienceLineStreamInfoListener.() -> Unit)
    fun getAudienceCDNStatus(): AudienceCDNStatus?
    fun updateATHCdnPlayerConfig(config: ATHCdnPlayerConfig)
    fun startPreload(lineStreamInfo: LineStreamInfo)
    fun stopPreload()
    fun updateMultiVideoViewLayoutParam(
        positions: ArrayList<VideoPositionWrapper>,
        bgPosition: VideoPositionWrapper?,
        bg: Bitmap?,
        container: ViewGroup?
    )
    fun startMultiRemotePreview(sid: String, remoteUid: String, renderMode: Int)
    fun stopMultiRemotePreview(sid: String, remoteUid: String)
    fun setMultiVideoViewAmount(amount: Int)

    enum class CdnStopType {
        NORMAL,
        CANNEL
    }

    class ATHCdnPlayerConfig(
        val audioCacheMs: Int,
        val flag: Boolean,
        val directRenderToSurface: Boolean,
        val mode: Int
    )
}
