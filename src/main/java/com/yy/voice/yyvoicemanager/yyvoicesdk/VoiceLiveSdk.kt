/*
 * Wraps an `ILiveService` so callers can drive CDN playback, broadcast registration, remote
 * watching, video effects and anchor camera publishing through one object. Most calls go through
 * `runOnMainThread`, and each service access is null-safe, so a null service or sub-service turns
 * the call into a no-op. The query and switch methods (`isAudienceStreamEnded`, `isMicListEmpty`,
 * `isBufferEnabled`, `isCdnMultiInstanceOpen`, `isPreloadSwitchOpen`) and `startInnerLive` run on
 * the caller's thread. `isPreloadSwitchOpen` gates the preload start/stop calls and is passed to
 * `leave`. `isBufferEnabled` decides whether `startInnerLive` and `stopLive` set and clear the
 * same publish-buffer parameter.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.app.Activity
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.view.ViewGroup
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import com.thunder.livesdk.video.ThunderPlayerView
import com.thunder.livesdk.video.ThunderPreviewView
import com.ycloud.adapteriath.ATHCustomVideoCameraImp
import com.ycloud.api.videorecord.VideoSurfaceView
import com.yy.appbase.abtest.newab.NAB
import com.yy.appbase.abtest.newab.NewABDefine
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.extension.get
import com.yy.appbase.extensions.setVisibleRight
import com.yy.appbase.http.CommonHttpHeader
import com.yy.appbase.unifyconfig.BssCode
import com.yy.appbase.unifyconfig.UnifyConfig
import com.yy.appbase.unifyconfig.config.MultiVideoEnableBufferDevicesConfig
import com.yy.appbase.unifyconfig.config.RadioLiveConfig
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.startup.ActivityStackManager
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.StringUtils
import com.yy.base.utils.SystemUtils
import com.yy.base.utils.json.JsonParser
import com.yy.hiyo.voice.base.bean.VideoEffect
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.MediaRoomData
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.mediav1impl.watcher.PlayConfig
import com.yy.voice.yyvoicemanager.UiThreadHelper
import java.util.Locale
import tv.athena.core.axis.Axis
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.broadcast.bean.AthCatonPromptInfo
import tv.athena.live.api.videoarea.VideoPositionWrapper
import tv.athena.live.api.wath.AudienceCDNStatus
import tv.athena.live.api.wath.AudienceLineStreamInfoListener
import tv.athena.live.api.wath.WatchComponentApi
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import tv.athena.live.component.videoeffect.IVideoEffectService
import tv.athena.live.component.videoeffect.render.EffectRender
import tv.athena.live.component.videoeffect.render.VideoEffectConfig
import tv.athena.live.player.AbsMediaPlayerEventHandler
import tv.athena.live.player.bean.PlayerStatisticsInfo

/**
 * Holds no state of its own; every method takes the service it acts on, so one object serves any
 * number of rooms.
 */
object VoiceLiveSdk {

    /**
     * On the main thread the function runs inline and finishes before the caller returns. From any
     * other thread it is posted, and the caller returns at once, so its effects land later. Calls
     * posted from one thread run in the order the main-thread queue delivers them.
     */
    private fun runOnMainThread(function: () -> Unit) {
        if (UiThreadHelper.isMainThread()) {
            function()
        } else {
            UiThreadHelper.postToMainThread(Runnable { function() })
        }
    }

    /**
     * 设置视频场景
     */
    fun setBlitzScene(liveService: ILiveService, id: Long) {
        // `liveService` is non-null here, so `videoLiveService` is used without a safe call.
        runOnMainThread(fun() {
            liveService.videoLiveService.setBlitzSceneId(id)
        })
    }

    /**
     * 拉流播放
     *
     * @param viewGroup：渲染视图
     * @param lineStreamInfo：频道流信息
     * @param isAutoSwitchCodeRate：是否自动切换码率
     */
    fun startBlitzMediaPlayer(service: ILiveService?, viewGroup: ViewGroup, channel: String, lineStreamInfo: LineStreamInfo, isAutoSwitchCodeRate: Boolean? = false, athMediaPlayerEventHandler: AbsMediaPlayerEventHandler? = null, from: String? = "cdnplay", roomData: MediaRoomData = MediaRoomData()) {
        // Statistics use `roomData.sceneId` converted with `toInt()`, the current account uid as a
        // string, the channel, and header-derived version and device id. A default
        // `MediaRoomData()` is used when the caller gives none.
        runOnMainThread (fun(){
            service?.videoLiveService?.setBlitzMediaPlayer(
                viewGroup, lineStreamInfo, isAutoSwitchCodeRate,
                PlayerStatisticsInfo(roomData.sceneId.toInt(), AccountUtil.getUid().toString(), channel,
                    CommonHttpHeader.getOlaPartyAppVer(), CommonHttpHeader.getHagoDeviceId(), RuntimeContext.sPhoneType.toString(), "", from)
                , true, athMediaPlayerEventHandler
            )
            // After the player is set up, audio data indication, the PCM render callback and
            // volume indication are switched on for the same `viewGroup`, with fixed arguments.
            // This is skipped when `audioLiveService` is null.
            service?.audioLiveService?.let {
                it.enableAudioDataIndication(viewGroup, true)
                it.enableRenderPcmDataCallBack(viewGroup, true, 8000, 1)
                it.setAudioVolumeIndication(viewGroup, 500, 16, 16, 3)
            }
        })
    }

    /**
     * 停止流
     */
    fun stopBlitzMediaPlayer(service: ILiveService?, viewGroup: ViewGroup?, from: From = From.NONE) {
        runOnMainThread(fun(){
            viewGroup?.let {
                // `From.SWIPE_LIST_PREVIEW` selects the `CANNEL` stop type. Every other value,
                // including the default `From.NONE`, selects `NORMAL`. A null `viewGroup` stops
                // nothing.
                service?.videoLiveService?.stopBlitzMediaPlayer(it, if( from == From.SWIPE_LIST_PREVIEW) WatchComponentApi.CdnStopType.CANNEL else WatchComponentApi.CdnStopType.NORMAL )
            }
        })
    }

    /**
     * 注册广播
     */
    fun registerBroadcast(service: ILiveService?, channelId: String?, info: String?, callback: IDataCallback<Int>?) {
        runOnMainThread(fun(){
            // `isNotEmpty` is what makes the `!!` below hold. A null or empty `channelId` skips
            // registration, and then `callback` is never invoked.
            if (StringUtils.isNotEmpty(channelId)) {
                service?.videoLiveService?.registerBroadcastByStreamRoomId(channelId!!, info, callback)
            }
        })
    }

    /**
     * 取消广播
     */
    fun unregisterBroadcast(service: ILiveService?, channelId: String?, callback: IDataCallback<Int>?) {
        runOnMainThread(fun(){
            if (StringUtils.isNotEmpty(channelId)) {
                service?.videoLiveService?.unRegisterBroadcastByStreamRoomId(channelId!!, callback)
            }
        })
    }

    /**
     * 开启audio回调
     */
    fun enableAudioIndication(service: ILiveService?, enable: Boolean, viewGroup: ViewGroup?) {
        runOnMainThread(fun(){
            // Data indication needs a view, but the spectrum switch on the next line is applied
            // even when `viewGroup` is null.
            viewGroup?.let {
                service?.audioLiveService?.enableAudioDataIndication(it, enable)
            }
            service?.audioLiveService?.enableAudioPlaySpectrum(enable)
        })
    }

    /**
     * The receiver lambda is handed through unchanged; configuring the listener is left to the
     * service.
     */
    fun setLineStreamListener(service: ILiveService?, listener: AudienceLineStreamInfoListener.() -> Unit) {
        runOnMainThread(fun(){
            service?.videoLiveService?.setLineStreamInfoListener(listener)
        })
    }

    /**
     * Reads status on the caller's thread. A null service or sub-service yields a null status,
     * which compares unequal to `END`, so the result is false.
     */
    fun isAudienceStreamEnded(service: ILiveService?): Boolean {
        val audienceCDNStatus = service?.videoLiveService?.getAudienceCDNStatus()
        return audienceCDNStatus == AudienceCDNStatus.END
    }

    /**
     * A null service, null `audioLiveService` or null `micInfos` all count as empty and return
     * true.
     */
    fun isMicListEmpty(service: ILiveService?): Boolean {
        return service?.audioLiveService?.micInfos?.isEmpty() ?: true
    }

    /**
     * 注册Thunder回调
     */
    fun registerThunderListener(service: ILiveService?, listener: AbscThunderEventListener) {
        runOnMainThread(fun(){
            service?.registerAbsThunderEventListener(listener)
        })
    }

    /**
     * 注销Thunder回调
     */
    fun unregisterThunderListener(service: ILiveService?,listener: AbscThunderEventListener) {
        runOnMainThread(fun(){
            service?.unRegisterAbsThunderEventListener(listener)
        })
    }

    /**
     * 观看远端视频
     */
    fun setUpRemoteWatch(service: ILiveService?,
            view: View, remoteUid: Long, channel: String, subscribe: Boolean,
                         callback: ICommonCallback<Boolean>) {
        // First stops all remote video streams with `false`, then the given uid's video and audio
        // streams with `false`. It reports success only when both per-uid calls return 0. The
        // result of the stop-all call is not checked, and a null service gives null results, so
        // the helper returns false.
        fun setUpRemoteVideoScheme(uid: Long): Boolean {
            service?.videoLiveService?.stopAllRemoteVideoStreams(false)
            val stopRemoteVideoStream = service?.videoLiveService?.stopRemoteVideoStream(uid.toString(), false)
            val stopRemoteAudioStream = service?.audioLiveService?.stopRemoteAudioStream(uid.toString(), false)
            val ret = stopRemoteVideoStream == 0 && stopRemoteAudioStream == 0
            MLog.info("TAG", "setUpRemoteVideoScheme stopRemoteVideoStream;" + stopRemoteVideoStream.toString() + ", stopRemoteAudioStream:" + stopRemoteAudioStream.toString())
            return ret
        }

        /**
         * 配置远端渲染
         */
        fun setUpRemotePlay(view: View, uid: Long): Boolean {
            // Only a `ThunderPlayerView` can be bound. Any other view, or a null
            // `videoLiveService`, falls through to `false`. When bound, the canvas is keyed by the
            // uid string and scale mode 2 is applied; success needs both calls to return 0.
            if (view is ThunderPlayerView) {
                view.setVisibleRight()
                val  videoCanvas = ThunderVideoCanvas(view, 0, uid.toString())
                service?.videoLiveService?.let {vs->
                        val remoteVideoCanvas = vs.setRemoteVideoCanvas(videoCanvas)
                        val remoteCanvasScaleMode = vs.setRemoteCanvasScaleMode(uid.toString(), 2)
                        val ret = remoteVideoCanvas == 0 && remoteCanvasScaleMode == 0
                        MLog.info("TAG", "setUpRemotePlay remoteVideoCanvas:" + remoteVideoCanvas.toString() + ", " +
                                "remoteCanvasScaleMode:" + remoteCanvasScaleMode.toString())
                    return ret
                }
            }
            return false
        }
        runOnMainThread(fun(){
            service?.let {
                // `&&` short-circuits, so rendering is not configured when stopping the streams
                // fails. Subscription happens only when both steps succeed and `subscribe` is
                // true. The callback is only ever told of failure, and with a null service neither
                // path runs.
                if (setUpRemoteVideoScheme(remoteUid) && setUpRemotePlay(view, remoteUid)) {
                    if (subscribe) {
                        it.audioLiveService.addSubscribe(channel, remoteUid.toString())
                    }
                } else {
                    callback.onFail(-1, "watch error, see log above!!!")
                }
            }
        })
    }

    fun stopAllRemoteAudio(service: ILiveService?) {
        runOnMainThread(fun(){
            service?.audioLiveService?.stopAllRemoteAudioStreams(true)
        })
    }

    /**
     * Passes the layout list, optional background position, bitmap and container straight to the
     * service.
     */
    fun updateMultiVideoLayout(service: ILiveService?, videoPositionWrappers: ArrayList<VideoPositionWrapper>, bgPositionWrapper: VideoPositionWrapper?, bgBitmap: Bitmap?, viewContainer: ViewGroup?) {
        runOnMainThread(fun(){
            service?.videoLiveService?.updateMultiVideoViewLayoutParam(videoPositionWrappers, bgPositionWrapper, bgBitmap, viewContainer)
        })
    }

    fun startMultiRemotePreview(service: ILiveService?, sid: String, remoteUid: String, renderMode: Int) {
        runOnMainThread(fun(){
            service?.videoLiveService?.startMultiRemotePreview(sid, remoteUid, renderMode)
        })
    }

    fun stopMultiRemotePreview(service: ILiveService?, sid: String, remoteUid: String) {
        runOnMainThread(fun(){
            service?.videoLiveService?.stopMultiRemotePreview(sid, remoteUid)
        })
    }

    fun updateVideoEffectConfig( config: VideoEffectConfig) {
        runOnMainThread(fun(){
            MLog.info("YYVoiceHandler", "initVideoEffectConfig")
            // `Axis.getService` may return null, in which case the effect config is dropped
            // silently.
            Axis.getService(IVideoEffectService::class.java)?.init(config)
        })
    }

    fun updateVideoEffect(effect: VideoEffect) {
        runOnMainThread(fun(){
            // The render config is built from the effect's beauty path, thin-face value, lookup
            // table path and parameter, and sticker directory, then consumed. The separate beauty
            // value is applied only when it is not exactly `-1f`; for example 0.5f is set, while
            // -1f leaves it untouched.
            val config =  EffectRender.Builder().setBeauty5EffectPath(effect.beauty5EffectPath)
                    .setThinFaceParam(effect.thinFaceParam)
                    .setLookUpTable(effect.lookupTablePath)
                    .setLookUpTableParam(effect.filterLookup)
                    .setSticker(effect.stickerDirPath)
                    .build()
            Axis.getService(IVideoEffectService::class.java)?.consumeEffect(config)
            if (effect.beautyParam != -1f) {
                Axis.getService(IVideoEffectService::class.java)?.setFilterBeauty6Param(effect.beautyParam)
            }
            MLog.info("InnerMediaService", "updateVideoEffect $effect")
        })
    }

    fun useMaskEffect(effectRender: EffectRender) {
        runOnMainThread(fun(){
            MLog.info("YYVoiceHandler", "useMaskEffect")
            Axis.getService(IVideoEffectService::class.java)?.consumeEffect(effectRender)
        })
    }

    fun setEffectFile(effectFile: String, callback: ICommonCallback<String>?) {
        // An `EffectFileLoader` instance is passed where a `() -> Unit` is expected, so it is
        // invoked as a function on the main thread with the file path and callback it was built
        // with.
        runOnMainThread(EffectFileLoader(effectFile, callback))
    }

    /**
     * 配置cdn拉流参数
     */
    fun setCdnPlayerConfig(service: ILiveService?, config: PlayConfig?) {
        runOnMainThread(fun(){
            val abConfig = NewABDefine.VIDEO_PLAYER_PARAMS_SETTING
            // Only variant B sets the third config flag to true; A or any other value takes the
            // old branch. In both branches the first value is 0 when `config` is non-null and
            // reports audio cache disabled, and 1000 otherwise. A null `config` therefore gives
            // 1000.
            if (abConfig.test == NAB.B) {
                MLog.info("YYVoiceHandler", "cdn video player params directRenderToSurface")
                //新方案
                service?.videoLiveService?.updateATHCdnPlayerConfig(WatchComponentApi.ATHCdnPlayerConfig(if (config?.isAudioCacheDisabled() == true) 0 else 1000, false, true, 0))
            } else {
                MLog.info("YYVoiceHandler", "cdn video player params 旧方案")
                service?.videoLiveService?.updateATHCdnPlayerConfig(WatchComponentApi.ATHCdnPlayerConfig(if (config?.isAudioCacheDisabled() == true) 0 else 1000, false, false, 0))
            }
        })
    }

    /**
     * 停止CDN预加载
     */
    fun stopPreloadIfEnabled(liveService: ILiveService) {
        // The switch is read on the caller's thread before posting, so the value at call time
        // decides whether anything is queued.
        if (!isPreloadSwitchOpen()) return
        runOnMainThread(fun(){
            liveService.videoLiveService.stopPreload()
        })
    }
    /**
     * 开启cdn预播放控制
     */
    fun startPreloadIfEnabled(service: ILiveService?,lineStreamInfo: LineStreamInfo) {
        if (!isPreloadSwitchOpen()) return
        runOnMainThread(fun(){
            service?.videoLiveService?.startPreload(lineStreamInfo)
        })
    }

    /**
     * 停止远端视频流
     */
    fun stopSourceVideoWatch(service: ILiveService?,uid: Long?) {
        // Only the video stream is stopped, with `true`; the audio stream and subscription are
        // left as they are.
        runOnMainThread(fun(){
            MLog.info("TAG", "stopSourceVideoWatchLive uid:$uid")
            service?.videoLiveService?.stopRemoteVideoStream(uid.toString(), true)
        })
    }

    /**
     * 停止远端流
     */
    fun stopSourceWatch(service: ILiveService?, uid: Long, channel: String, unsubscribe: Boolean) {
        // Stops both video and audio for the uid with `true`, and drops the channel subscription
        // only when `unsubscribe` is set.
        runOnMainThread(fun(){
            MLog.info("TAG", "stopSourceWatchLive uid:$uid channel:$channel unsubscribe:$unsubscribe")
            service?.videoLiveService?.stopRemoteVideoStream(uid.toString(), true)
            service?.audioLiveService?.stopRemoteAudioStream(uid.toString(), true)
            if (unsubscribe) {
                service?.audioLiveService?.removeSubscribe(channel, uid.toString())
            }
        })
    }


    /**
     * In custom-camera mode an `ATHCustomVideoCameraImp` bound to the activity is installed
     * instead of the local canvas.
     */
    private fun setCameraCanvas(service: ILiveService?,videoCanvas: ThunderVideoCanvas, activity: Activity) {
        if (CameraConfig.isCustomCameraPreview()) {
            (service?.videoLiveService)
                    ?.setCustomVideoCamera(
                            ATHCustomVideoCameraImp(activity))
        } else {
            (service?.videoLiveService)?.setLocalVideoCanvas(videoCanvas)
        }
    }

    private fun startVideoPreview(cid:String,service: ILiveService?,videoView: View) {
        // In custom mode `videoView` must be a `ViewGroup`, since it is cast and cleared before
        // `startPreview` receives it. Its first child, if it is a `VideoSurfaceView`, is raised to
        // the top z-order. Otherwise the plain preview is started and the preview view's surface
        // is raised the same way.
        if (CameraConfig.isCustomCameraPreview()) {
            (service?.videoLiveService)?.let {videoLiveService->
                (videoView as ViewGroup).removeAllViews()
                videoLiveService.startPreview(videoView,1, AthCatonPromptInfo(
                        AccountUtil.getUid().toString(), cid,
                        CommonHttpHeader.getOlaPartyAppVer(), CommonHttpHeader.getHagoDeviceId(), false, RuntimeContext.sPhoneType.toString(), ""
                ))
                (videoView as? ThunderPreviewView)?.get(0)?.let { (it as? VideoSurfaceView)?.run {
                    this.setZOrderOnTop(true)
                    this.setZOrderMediaOverlay(true)
                } }
            }
            MLog.info("ZTAnchorLive", "startVideoPreview 摄像头自采集")
        } else {
            (service?.videoLiveService)?.let {vl->
                val previewCode = vl.startVideoPreview()
                (videoView as? ThunderPreviewView)?.surfaceView?.let {sf->
                    sf.setZOrderOnTop(true)
                    sf.setZOrderMediaOverlay(true)
                }
                MLog.info("ZTAnchorLive", "startVideoPreview 旧方案 ThunderVideoPreview previewCode:$previewCode")
            }
        }
    }

    /**
     * 开启直播
     */
    fun startInnerLive(service: ILiveService?, uid: Long, previewView: View, cid: String, codeRate: Int, callback: ICameraPreviewCallback) {
        // Startup and encoder setup run on the caller's thread, without posting. The activity
        // comes from the view's context, or else from the activity stack's current activity.
        val activity = previewView.context as? Activity
            ?: ActivityStackManager.getInstance().currentActivity()
        // A one-shot listener: on the first `onStartPreview` it notifies the callback and
        // unregisters itself, so each `startInnerLive` call reports the preview once.
        val listener = object :AbscThunderEventListener() {
            override fun onStartPreview() {
                super.onStartPreview()
                callback.startPreview()
                service?.unRegisterAbsThunderEventListener(this)
            }
        }
        service?.registerAbsThunderEventListener(listener)
        //设置视频采集Canvas
        val videoCanvas = ThunderVideoCanvas(previewView, 2, uid.toString())
        // The canvas uses scale mode 2 and the uid string, and is passed to `setCameraCanvas`
        // before the service-level setup below.
        setCameraCanvas(service, videoCanvas, activity!!)

        (service?.videoLiveService)?.let {
            // The local canvas is set here whichever camera mode `setCameraCanvas` took. In
            // non-custom mode this sets it a second time.
            it.setLocalVideoCanvas(videoCanvas)
            it.setLocalCanvasScaleMode(2)
            it.setVideoEncoderConfig(ThunderVideoEncoderConfiguration(3, codeRate))

            // The publish-buffer flag is turned on through a JSON parameter. `stopLive` clears the
            // same key under the same device check, so the two calls pair up.
            if (isBufferEnabled()) {
                val enableVideoProcess = JsonParser.obtainJSONObject().put("enableVideoPublishBufferProcess", true)
                service.setParameters(enableVideoProcess.toString())
            }

            startVideoPreview(cid,service,previewView)

            // Runs after the preview has been started. The returned code is only logged, together
            // with the requested code rate.
            val code = it.stopLocalVideoStream(false)
            //监听推流质量
            it.observeLivePublishQuality(true,  null)
            MLog.info("ZTAnchorLive", "startInnerLive code:$code,[codeRate]:$codeRate")
        }

    }

    /**
     * Returns false unless the config is a `MultiVideoEnableBufferDevicesConfig`. Within it,
     * `enableConfig == false` disables outright, while null or true goes on to match `Build.MODEL`
     * case-insensitively, first against the remote device list and then against the hardcoded
     * list. For example, model "ABC-1" matches an entry "abc-1".
     */
    fun isBufferEnabled(): Boolean {
        MLog.info("InnerMediaService", "getEnableBuffer:" + Build.MODEL)
        val data = UnifyConfig.getConfigData(BssCode.MULTIVIDEO_ENABLE_BUFFER_DEVICES_CONFIG)
        if (data is MultiVideoEnableBufferDevicesConfig) {
            if (data.data?.enableConfig == false) {
                return false
            }
            data.data?.deviceList?.forEach {
                if (it.lowercase(Locale.getDefault()) == Build.MODEL.lowercase(Locale.getDefault())) {
                    return true
                }
            }

            MultiVideoEnableBufferDevicesConfig.hardcodeDeviceList.forEach {
                if (it.lowercase(Locale.getDefault()) == Build.MODEL.lowercase(Locale.getDefault())) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Uses the same first encoder argument as `startInnerLive`, with `level` in place of the code
     * rate.
     */
    fun setVideoEncoderLevel(service: ILiveService?,level: Int) {
        runOnMainThread(fun(){
            (service?.videoLiveService)?.setVideoEncoderConfig(ThunderVideoEncoderConfiguration(3, level))
        })
    }



    /**
     * cdn多实例开关
     */
    fun isCdnMultiInstanceOpen(): Boolean {
        // The A/B default is true only for variant A. When the env setting is shown, the stored
        // flag overrides it: 1 opens, 2 closes, and any other value, including the default 0,
        // falls back to A/B. For example, set=0 with variant B gives false.
        val nab = NewABDefine.CDN_MULTI_INSTANCE.test == NAB.A
        val showEnv = SystemUtils.isShowEnvSetting()
        val set = SettingFlags.getIntValue("cdn_multi_instance1", 0)
        val open = if (showEnv) { //env setting shown, use set
            when (set) {
                1 -> true
                2 -> false
                else -> nab //default use ab
            }
        } else {
            nab
        }
        MLog.info("InnerMediaService", "isCdnMultiInstanceOpen:" + open + ", multiInstance:" + nab +
                ", " + "showEnv:" + showEnv + ", set:" + set)
        return open
    }

    /**
     * cdn预播放控制开关
     */
    fun isPreloadSwitchOpen(): Boolean {

        // With the env setting shown, the local flag decides, and it defaults to true. Otherwise
        // the remote `radioPreload` must be exactly true, so a missing or wrong-typed config gives
        // false.
        val settingPreload = SettingFlags.getBoolean("preload_switch", true)
        val showEnv = SystemUtils.isShowEnvSetting()
        val configData = UnifyConfig.getConfigData(BssCode.RADIO_LIVE_CONFIG)
        val radioLiveConfig = configData as? RadioLiveConfig
        val radioPreload = radioLiveConfig?.data?.radioPreload == true
        val needPreload = if (showEnv) settingPreload else radioPreload
        MLog.info("InnerMediaService", "isPreloadSwitchOpen settingPreload:" + settingPreload + ",envShow:" + showEnv + ", needPreload:" + needPreload)
        return needPreload
    }
    /**
     * 离开频道
     */
    fun leave(liveService: ILiveService) {
        runOnMainThread(fun(){
            // The preload switch is evaluated on the main thread when the posted call runs, not
            // when `leave` is called.
            liveService.leave(isPreloadSwitchOpen())
        })
    }

    /**
     * 停止直播
     */
    fun stopLive(service: ILiveService?) {
        // The local stream is stopped before the preview. The buffer parameter is then cleared
        // only if the device check passes now, mirroring the check in `startInnerLive`.
        runOnMainThread(fun(){
            MLog.info("ZTAnchorLive", "stopLive")
            (service?.videoLiveService)?.stopLocalVideoStream(true)
            (service?.videoLiveService)?.stopVideoPreview()

            if (isBufferEnabled()) {
                val disableVideoProcess = JsonParser.obtainJSONObject().put("enableVideoPublishBufferProcess", false)
                (service)?.setParameters(disableVideoProcess.toString())
            }
        })
    }

    /**
     * 设置连麦宫格总数
     */
    fun setMultiVideoViewAmount(service: ILiveService?,amount: Int) {
        // Forwards the grid count unchanged, so any range checks are left to the service.
        runOnMainThread(fun(){
            (service?.videoLiveService)?.setMultiVideoViewAmount(amount)
        })
    }
}
