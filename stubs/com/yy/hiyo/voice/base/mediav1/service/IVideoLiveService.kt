// Working replacement of the host API's video side of a live service: the CDN media player and
// preload, line stream and broadcast listeners, remote and local video canvases and streams, camera
// preview and encoder settings, and the multi-person video layout. Int? results are the engine's
// codes (0 for success); null means the call reached no component.
package com.yy.hiyo.voice.base.mediav1.service

import android.graphics.Bitmap
import android.view.ViewGroup
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.broadcast.PublishQualityListener
import tv.athena.live.api.broadcast.bean.AthCatonPromptInfo
import tv.athena.live.api.videoarea.VideoPositionWrapper
import tv.athena.live.api.wath.AudienceCDNStatus
import tv.athena.live.api.wath.AudienceLineStreamInfoListener
import tv.athena.live.api.wath.WatchComponentApi
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.player.AbsMediaPlayerEventHandler
import tv.athena.live.player.bean.PlayerStatisticsInfo
import tv.athena.live.vsprotocol.IATHCustomVideoCamera

interface IVideoLiveService {
    fun setBlitzSceneId(sceneId: Long)

    fun setBlitzMediaPlayer(
        viewGroup: ViewGroup,
        lineStreamInfo: LineStreamInfo,
        isAutoSwitchCodeRate: Boolean?,
        statisticsInfo: PlayerStatisticsInfo,
        enableAudio: Boolean,
        eventHandler: AbsMediaPlayerEventHandler?
    )

    fun stopBlitzMediaPlayer(viewGroup: ViewGroup, stopType: WatchComponentApi.CdnStopType)

    fun updateATHCdnPlayerConfig(config: WatchComponentApi.ATHCdnPlayerConfig)

    fun startPreload(lineStreamInfo: LineStreamInfo)

    fun stopPreload()

    fun setLineStreamInfoListener(listener: AudienceLineStreamInfoListener.() -> Unit)

    fun getAudienceCDNStatus(): AudienceCDNStatus?

    fun registerBroadcastByStreamRoomId(streamRoomId: String, info: String?, callback: IDataCallback<Int>?)

    fun unRegisterBroadcastByStreamRoomId(streamRoomId: String, callback: IDataCallback<Int>?)

    fun setRemoteVideoCanvas(canvas: ThunderVideoCanvas): Int?

    fun setRemoteCanvasScaleMode(uid: String, mode: Int): Int?

    fun stopRemoteVideoStream(uid: String, stop: Boolean): Int?

    fun stopAllRemoteVideoStreams(stop: Boolean): Int?

    fun setLocalVideoCanvas(canvas: ThunderVideoCanvas): Int?

    fun setLocalCanvasScaleMode(mode: Int): Int?

    fun switchFrontCamera(front: Boolean): Int?

    fun setLocalVideoMirrorMode(mode: Int): Int?

    fun setCustomVideoCamera(camera: IATHCustomVideoCamera)

    fun setVideoEncoderConfig(config: ThunderVideoEncoderConfiguration): Int?

    fun startPreview(viewGroup: ViewGroup, mode: Int, promptInfo: AthCatonPromptInfo)

    fun startVideoPreview(): Int?

    fun stopVideoPreview(): Int?

    fun stopLocalVideoStream(stop: Boolean): Int?

    fun observeLivePublishQuality(observe: Boolean, listener: PublishQualityListener?)

    fun updateMultiVideoViewLayoutParam(
        videoPositionWrappers: ArrayList<VideoPositionWrapper>,
        bgPositionWrapper: VideoPositionWrapper?,
        bgBitmap: Bitmap?,
        viewContainer: ViewGroup?
    )

    fun setMultiVideoViewAmount(amount: Int)

    fun startMultiRemotePreview(sid: String, remoteUid: String, renderMode: Int)

    fun stopMultiRemotePreview(sid: String, remoteUid: String)
}
