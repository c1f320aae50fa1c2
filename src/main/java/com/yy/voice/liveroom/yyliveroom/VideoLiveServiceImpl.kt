/*
 * Forwards each video call of one room to a live SDK component that is looked up on the manager
 * again on every call. Nothing is cached here, so a component that appears later is reached by the
 * next call. Calls typed Int? return the component's own result through run, which yields the last
 * expression of its block. When the manager or the component is absent, the safe calls stop early
 * and the caller gets null. Calls that return nothing are dropped in that case without a log or
 * callback.
 */
package com.yy.voice.liveroom.yyliveroom

import android.graphics.Bitmap
import android.view.ViewGroup
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import com.yy.hiyo.voice.base.mediav1.service.IVideoLiveService
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.api.broadcast.PublishQualityListener
import tv.athena.live.api.broadcast.bean.AthCatonPromptInfo
import tv.athena.live.api.videoarea.VideoPositionWrapper
import tv.athena.live.api.wath.AudienceCDNStatus
import tv.athena.live.api.wath.AudienceLineStreamInfoListener
import tv.athena.live.api.wath.WatchComponentApi
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.base.manager.LiveRoomComponentManager
import tv.athena.live.player.AbsMediaPlayerEventHandler
import tv.athena.live.player.bean.PlayerStatisticsInfo
import tv.athena.live.vsprotocol.IATHCustomVideoCamera

/**
 * The video side of a live service, in the same style as AudioLiveServiceImpl: the CDN player,
 * preload, line streams, broadcasts and multi-person layout go to WatchComponentApi; remote and
 * local video canvases, streams, camera, mirror and preview go to IBroadcastComponentApi. With no manager
 * or no component a call does nothing and returns null.
 */
class VideoLiveServiceImpl(private val liveRoomComponentManager: LiveRoomComponentManager?) : IVideoLiveService {

    /**
     * The scene id goes to the watch component unchanged. With no component it is dropped and not
     * remembered for later.
     */
    override fun setBlitzSceneId(sceneId: Long) {
        liveRoomComponentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.run {
            setBlitzSceneId(sceneId)
        }
    }

    /**
     * Every argument, including a null code-rate switch or a null event handler, passes through as
     * given; this class picks no defaults.
     */
    override fun setBlitzMediaPlayer(
        viewGroup: ViewGroup,
        lineStreamInfo: LineStreamInfo,
        isAutoSwitchCodeRate: Boolean?,
        statisticsInfo: PlayerStatisticsInfo,
        enableAudio: Boolean,
        eventHandler: AbsMediaPlayerEventHandler?
    ) {
        liveRoomComponentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.run {
            setBlitzMediaPlayer(viewGroup, lineStreamInfo, isAutoSwitchCodeRate, statisticsInfo, enableAudio, eventHandler)
        }
    }

    /**
     * stopType is forwarded unchanged, so the watch component alone decides what each stop type
     * does to the player in viewGroup.
     */
    override fun stopBlitzMediaPlayer(viewGroup: ViewGroup, stopType: WatchComponentApi.CdnStopType) {
        liveRoomComponentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.run {
            stopBlitzMediaPlayer(viewGroup, stopType)
        }
    }

    /**
     * The config is not kept here, so a config sent while the component is missing is lost rather
     * than applied later.
     */
    override fun updateATHCdnPlayerConfig(config: WatchComponentApi.ATHCdnPlayerConfig) {
        liveRoomComponentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.run {
            updateATHCdnPlayerConfig(config)
        }
    }

    /**
     * Preload start and stopPreload below both look up the same watch component type, and neither
     * keeps any record of the line.
     */
    override fun startPreload(lineStreamInfo: LineStreamInfo) {
        liveRoomComponentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.run {
            startPreload(lineStreamInfo)
        }
    }

    override fun stopPreload() {
        liveRoomComponentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.run {
            stopPreload()
        }
    }

    /**
     * The listener is a builder lambda on AudienceLineStreamInfoListener and is passed on without
     * being invoked here.
     */
    override fun setLineStreamInfoListener(listener: AudienceLineStreamInfoListener.() -> Unit) {
        liveRoomComponentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.run {
            setLineStreamInfoListener(listener)
        }
    }

    /**
     * Unlike the other getters this returns a status object, not an Int. A null result also comes
     * from a missing manager or component.
     */
    override fun getAudienceCDNStatus(): AudienceCDNStatus? =
        liveRoomComponentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.getAudienceCDNStatus()

    /**
     * callback is nullable and forwarded as is. When the call is skipped because the component is
     * missing, nothing here ever invokes it.
     */
    override fun registerBroadcastByStreamRoomId(streamRoomId: String, info: String?, callback: IDataCallback<Int>?) {
        liveRoomComponentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.run {
            registerBroadcastByStreamRoomId(streamRoomId, info, callback)
        }
    }

    /**
     * No record of registrations is kept, so the caller must pass the same streamRoomId it
     * registered.
     */
    override fun unRegisterBroadcastByStreamRoomId(streamRoomId: String, callback: IDataCallback<Int>?) {
        liveRoomComponentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.run {
            unRegisterBroadcastByStreamRoomId(streamRoomId, callback)
        }
    }

    /**
     * From here on, calls go to the broadcast component. The canvas is passed unchanged and the
     * component's Int comes back through run.
     */
    override fun setRemoteVideoCanvas(canvas: ThunderVideoCanvas): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            setRemoteVideoCanvas(canvas)
        }

    /**
     * For example, with no manager the chain stops at the first safe call, and the method returns
     * null instead of an Int code.
     */
    override fun setRemoteCanvasScaleMode(uid: String, mode: Int): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            setRemoteCanvasScaleMode(uid, mode)
        }

    /**
     * stop is forwarded unchanged for the given uid. stopAllRemoteVideoStreams below sends the
     * same flag with no uid.
     */
    override fun stopRemoteVideoStream(uid: String, stop: Boolean): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            stopRemoteVideoStream(uid, stop)
        }

    override fun stopAllRemoteVideoStreams(stop: Boolean): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            stopAllRemoteVideoStreams(stop)
        }

    /**
     * The local canvas and its scale mode are set by two separate calls. The mode is not stored
     * here.
     */
    override fun setLocalVideoCanvas(canvas: ThunderVideoCanvas): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            setLocalVideoCanvas(canvas)
        }

    override fun setLocalCanvasScaleMode(mode: Int): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            setLocalCanvasScaleMode(mode)
        }

    /**
     * This returns nothing, so unlike most broadcast calls, a missing component leaves the caller
     * no sign.
     */
    override fun setCustomVideoCamera(camera: IATHCustomVideoCamera) {
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            setCustomVideoCamera(camera)
        }
    }

    /**
     * front is forwarded unchanged. The current camera side is not tracked here.
     */
    override fun switchFrontCamera(front: Boolean): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            switchFrontCamera(front)
        }

    override fun setLocalVideoMirrorMode(mode: Int): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            setLocalVideoMirrorMode(mode)
        }

    /**
     * The encoder configuration object goes to the component as given; its Int comes back, or null
     * without a component.
     */
    override fun setVideoEncoderConfig(config: ThunderVideoEncoderConfiguration): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            setVideoEncoderConfig(config)
        }

    /**
     * This preview call takes the container and returns nothing, while startVideoPreview and
     * stopVideoPreview below take no view and return the component's Int.
     */
    override fun startPreview(viewGroup: ViewGroup, mode: Int, promptInfo: AthCatonPromptInfo) {
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            startPreview(viewGroup, mode, promptInfo)
        }
    }

    override fun startVideoPreview(): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            startVideoPreview()
        }

    override fun stopVideoPreview(): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            stopVideoPreview()
        }

    override fun stopLocalVideoStream(stop: Boolean): Int? =
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            stopLocalVideoStream(stop)
        }

    /**
     * observe and listener travel together. The component, not this class, decides what a false
     * observe does with the listener.
     */
    override fun observeLivePublishQuality(observe: Boolean, listener: PublishQualityListener?) {
        liveRoomComponentManager?.getOtherComponentApi(IBroadcastComponentApi::class.java)?.run {
            observeLivePublishQuality(observe, listener)
        }
    }

    /**
     * Layout goes to the watch component, not the broadcast one. All four values pass through
     * unchanged, nulls included.
     */
    override fun updateMultiVideoViewLayoutParam(
        videoPositionWrappers: ArrayList<VideoPositionWrapper>,
        bgPositionWrapper: VideoPositionWrapper?,
        bgBitmap: Bitmap?,
        viewContainer: ViewGroup?
    ) {
        liveRoomComponentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.run {
            updateMultiVideoViewLayoutParam(videoPositionWrappers, bgPositionWrapper, bgBitmap, viewContainer)
        }
    }

    /**
     * amount is forwarded with no check on its range.
     */
    override fun setMultiVideoViewAmount(amount: Int) {
        liveRoomComponentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.run {
            setMultiVideoViewAmount(amount)
        }
    }

    /**
     * stopMultiRemotePreview below takes the same sid and remoteUid pair; only the start needs
     * renderMode.
     */
    override fun startMultiRemotePreview(sid: String, remoteUid: String, renderMode: Int) {
        liveRoomComponentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.run {
            startMultiRemotePreview(sid, remoteUid, renderMode)
        }
    }

    override fun stopMultiRemotePreview(sid: String, remoteUid: String) {
        liveRoomComponentManager?.getOtherComponentApi(WatchComponentApi::class.java)?.run {
            stopMultiRemotePreview(sid, remoteUid)
        }
    }
}
