/*
 * Adapts the KTV/live voice service interface onto one VoiceManagerImpl, created once by init, and
 * forwards most calls to it. Room state lives in three fields. voiceService is non-null only while
 * a channel is held. currentChannel names that channel, and multiRoomMode is set only by
 * joinLiveRoom. The join methods fill these fields and exitChannel clears them. Room-scoped audio
 * calls go through voiceService and do nothing outside a room, while live, video, link-mic and
 * subscription calls go straight to voiceSdk whatever the room state. Audio caching goes to the
 * AudioCacheService singleton, and several multi-video view operations run inside
 * UiThreadHelper.runOnUiThread.
 */
package com.yy.voice.yyvoicemanager

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.live.LiveCallback
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData
import com.yy.base.featurelog.FeatureLog
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.utils.ResolutionUtils
import com.yy.base.utils.StringUtils
import com.yy.framework.core.Environment
import com.yy.hago.media.MediaEntity
import com.yy.hiidostatis.api.StatisContent
import com.yy.hiyo.voice.base.bean.CompressorParam
import com.yy.hiyo.voice.base.bean.KtvAudioEffect
import com.yy.hiyo.voice.base.bean.LimterParam
import com.yy.hiyo.voice.base.bean.LinkMicRoleEnum
import com.yy.hiyo.voice.base.bean.LiveStreamBean
import com.yy.hiyo.voice.base.bean.MaskInfo
import com.yy.hiyo.voice.base.bean.MicInfo
import com.yy.hiyo.voice.base.bean.MicStatusBean
import com.yy.hiyo.voice.base.bean.ReverbExParameter
import com.yy.hiyo.voice.base.bean.VideoEffect
import com.yy.hiyo.voice.base.bean.VideoEffectConfig
import com.yy.hiyo.voice.base.bean.WatchCodeRateDefine
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.bean.event.VoiceCallBack
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback
import com.yy.hiyo.voice.base.channelvoice.IKtvLiveServiceExtend
import com.yy.hiyo.voice.base.channelvoice.IKtvVideoService.LowerCodeRateFetcher
import com.yy.hiyo.voice.base.channelvoice.ILocalVideoStatsCallback
import com.yy.hiyo.voice.base.channelvoice.IMultiVideoEventHandler
import com.yy.hiyo.voice.base.channelvoice.IRemoteVideoStatsCallback
import com.yy.hiyo.voice.base.channelvoice.IRtcEnginer
import com.yy.hiyo.voice.base.channelvoice.IThunderPlayerView
import com.yy.hiyo.voice.base.channelvoice.IThunderPreviewView
import com.yy.hiyo.voice.base.channelvoice.IVoiceEngine
import com.yy.hiyo.voice.base.channelvoice.IVoiceService
import com.yy.hiyo.voice.base.channelvoice.IVoiceService.OnAudioPlayCallback
import com.yy.hiyo.voice.base.channelvoice.MultiVideoConfig
import com.yy.hiyo.voice.base.channelvoice.OnLagCallback
import com.yy.hiyo.voice.base.channelvoice.OnRecvMediaExtraInfoListener
import com.yy.hiyo.voice.base.channelvoice.OnVideoLayoutChangeListener
import com.yy.hiyo.voice.base.channelvoice.OnWatchStateListener
import com.yy.hiyo.voice.base.roomvoice.OnLiveQualityListener
import com.yy.voice.yyvoicemanager.AudioCache.AudioCacheService
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceManagerImpl
import com.yy.voice.yyvoicemanager.yyvoicesdk.RtcEngineWrapper
import com.yy.voice.yyvoicemanager.yyvoicesdk.PlayerViewWrapper
import com.yy.voice.yyvoicemanager.yyvoicesdk.PreviewViewWrapper
import com.yy.yylite.commonbase.hiido.HiidoStatis

/**
 * Construction passes env.context to init, so the SDK wrapper exists before any interface method
 * can be called.
 */
class VoiceServiceImpl(env: Environment) : IKtvLiveServiceExtend {
    /**
     * Sole SDK instance. Every call that goes through it uses a safe call, so while it is null
     * those calls do nothing and value-returning ones fall back to their defaults.
     */
    private var voiceSdk: VoiceManagerImpl? = null
    /**
     * Points at the same object as voiceSdk from a join until exitChannel. Its being non-null is
     * exactly what isInRoom() reports, so room-scoped calls made through it are silently skipped
     * while it is null.
     */
    private var voiceService: IVoiceService? = null

    /**
     * Channel id recorded by the last successful join path; isInRoom(channel) compares against it
     * with ==.
     */
    private var currentChannel: String? = null
    /**
     * Set true only by joinLiveRoom and reset by exitChannel; it gates pause, resume, stop and
     * volume of audio mixing.
     */
    private var multiRoomMode = false

    init {
        // Calls the overridden init below, whose null check keeps a later init call from replacing
        // the instance created here.
        init(env.context)
    }

    override fun stopSendMediaExtraInfo(bizCode: Int) {
        // Media extra info send and receive calls go straight to the SDK and do not require
        // isInRoom().
        voiceSdk?.stopSendMediaExtraInfo(bizCode)
    }

    override fun startSendMediaExtraInfo(data: MediaEntity) {
        voiceSdk?.startSendMediaExtraInfo(data)
    }

    override fun registerMediaExtraInfoReceiver(bizCode: Int, listener: OnRecvMediaExtraInfoListener) {
        voiceSdk?.registerMediaExtraInfoReceiver(bizCode, listener)
    }

    override fun unRegisterMediaExtraInfoReceiver(bizCode: Int, listener: OnRecvMediaExtraInfoListener) {
        voiceSdk?.unRegisterMediaExtraInfoReceiver(bizCode, listener)
    }

    override fun updateUserSpeaking(newVolumeData: HashMap<Long, Int>) {
    }

    override fun changeShowVideo(videoMode: Boolean) {
        voiceSdk?.changeShowVideo(videoMode)
    }

    override fun watchOtherAnchorVideo(
        sid: String?,
        uid: Long?,
        videoContainer: ViewGroup?,
        isSelfRoomOwner: Boolean,
        subscribe: Boolean,
        watchListener: OnWatchStateListener?
    ) {
        // Passes all arguments through unchanged, including nulls; no room-state check is made
        // here.
        voiceSdk?.watchOtherAnchorVideo(sid, uid, videoContainer, isSelfRoomOwner, subscribe, watchListener)
    }

    override fun unWatchOtherAnchorVideo(otherAnchorSid: String?, otherUid: Long?, isSelfRoomOwner: Boolean) {
        voiceSdk?.unWatchOtherAnchorVideo(otherAnchorSid, otherUid, isSelfRoomOwner)
    }

    override fun useMask(mask: MaskInfo?, callback: ICommonCallback<Boolean>?) {
        voiceSdk?.useMask(mask, callback)
    }

    override fun userArGift(path: String, callback: ICommonCallback<String>?) {
        voiceSdk?.userArGift(path, callback)
    }

    override fun audienceCheckWatchLinkValid(
        sid: String?,
        uid: Long?,
        otherAnchorSid: String?,
        otherAnchorUid: Long?,
        callback: ICommonCallback<Boolean>?
    ) {
        voiceSdk?.audienceCheckWatchLinkValid(sid, uid, otherAnchorSid, otherAnchorUid, callback)
    }

    override fun bizStopLinkMic() {
        voiceSdk?.bizStopLinkMic()
    }

    override fun interceptVideo(interceptVideo: Boolean) {
        voiceSdk?.interceptVideo(interceptVideo)
    }

    override fun listenLineStreamInfos() {
        voiceSdk?.listenLineStreamInfos()
    }

    override fun changeWatchLiveCodeRate(@WatchCodeRateDefine codeRate: String, callback: OnNoMatchCodeRateCallback) {
        voiceSdk?.changeWatchLiveCodeRate(codeRate, callback)
    }

    override fun registerLiveQualityNotify(notify: OnLiveQualityListener?) {
        voiceSdk?.registerLiveQualityNotify(notify)
    }

    override fun unRegisterLiveQualityNotify(notify: OnLiveQualityListener?) {
        voiceSdk?.unRegisterLiveQualityNotify(notify)
    }

    override fun init(context: Context) {
        // Only the first context ever used matters: once voiceSdk exists, later calls with another
        // context are ignored.
        if (voiceSdk == null) {
            voiceSdk = VoiceManagerImpl(context)
        }
    }

    override fun joinNonMultiRoom(channel: String, mineUid: Long, voiceCallBack: VoiceCallBack) {
    }

    override fun joinNonMultiRoom(channel: String?, mineUid: Long, ktvLiveType: IKtvLiveServiceExtend.VoiceType?, voiceCallBack: VoiceCallBack?) {
        FeatureLog.i(
            "FTVoice",
            "joinNonMultiChannel uid: " + mineUid + ", channel: " + channel + ", ktvLiveType: " + ktvLiveType
        )
        // isInRoom(channel) is false for a null or empty channel, so such a channel never takes
        // this early return and always goes through a fresh join.
        if (isInRoom(channel)) {
            FeatureLog.i("FTVoice", "Already in channel with same voicetype")
            if (voiceCallBack != null) {
                // Reports success with 0 as the third argument without touching the SDK, so
                // callers get their callback even when nothing is rejoined.
                voiceCallBack.onJoinChannelSuccess(channel, mineUid, 0)
            }
            return
        }
        // Leaves the previous channel first. When no channel is held, exitChannel only logs an
        // error and returns. Note that exitChannel resets multiRoomMode, and this path never sets
        // it back to true.
        exitChannel(currentChannel)
        // From this assignment isInRoom() is true, before the SDK has confirmed the join;
        // isJoinChannelSuccess reflects the SDK's own state instead.
        voiceService = voiceSdk
        voiceService?.joinNonMultiRoom(channel, mineUid, voiceCallBack)
        // Recorded after the SDK call, so a repeated join of this channel hits the early return
        // above.
        currentChannel = channel
        // Runs once per fresh join, never on the already-joined early return.
        QualityReporter.WatchStatReporter.report()

    }

    override fun exitChannel(channel: String?) {
        FeatureLog.i("FTVoice", "exitChannel :$channel")
        // Only an exact match leaves. For example, while in "A", exitChannel("B") logs an error
        // and keeps voiceService, currentChannel and multiRoomMode unchanged.
        if (!isInRoom(channel)) {
            FeatureLog.e("FTVoice", "exitChannel $channel, but not in this room!")
            return
        }
        // The SDK is told to exit before local state is cleared, so the call still goes through
        // the held service.
        voiceService?.exitChannel(channel)
        voiceService = null
        currentChannel = null
        multiRoomMode = false
    }

    override fun deInitVideoEffect() {
        voiceSdk?.deInitVideoEffect()
    }

    override fun subscribeOtherRoomVoice(otherCid: String, uids: MutableList<Long>, subscribeAudio: Boolean) {
        voiceSdk?.subscribeOtherRoomVoice(otherCid, uids, subscribeAudio)
    }

    override fun unsubscribeOtherRoomVoice(otherCid: String, uids: MutableList<Long>) {
        voiceSdk?.unsubscribeOtherRoomVoice(otherCid, uids)
    }

    override fun unsubscribeOtherRoomVoice(otherCid: String) {
        voiceSdk?.unsubscribeOtherRoomVoice(otherCid)
    }

    override fun unsubscribeAllOtherRoomVoice() {
        voiceSdk?.unsubscribeAllOtherRoomVoice()
    }

    override fun initVideoEffectConfig(config: VideoEffectConfig?) {
        voiceSdk?.initVideoEffectConfig(config)

    }

    override fun updateVideoEffect(effect: VideoEffect?) {
        voiceSdk?.updateVideoEffect(effect)
    }

    override fun joinLiveRoom(myUid: Long, channel: String, voiceCallBack: VoiceCallBack, token: ByteArray?,
                     multiVideoChannel: Boolean, sceneId: Long, interceptVideo: Boolean) {
        FeatureLog.i("FTVoice", "joinLiveRoom uid: " + myUid + ", channel: " + channel + " multiVideoChannel:" + multiVideoChannel)
        // An empty channel returns silently without calling voiceCallBack, unlike the
        // already-joined case of joinNonMultiRoom.
        if (TextUtils.isEmpty(channel)) {
            return
        }

        if (isInRoom()) {
            // Rejoining the same channel is a no-op with no callback. Any other held channel is
            // left first so only one channel is tracked at a time.
            if (isInRoom(channel)) {
                FeatureLog.i("FTVoice", "already in channel $channel")
                return
            } else {
                FeatureLog.w("FTVoice", "leave channel $currentChannel firstly!")
                exitChannel(currentChannel)
            }
        }
        // State is set before joinChannelInternal, so isInRoom() and isInMultiRoom() are already
        // true while the SDK join is still in progress.
        voiceService = voiceSdk
        currentChannel = channel
        multiRoomMode = true
        voiceSdk?.joinChannelInternal(myUid, channel, voiceCallBack, token, multiVideoChannel, sceneId, interceptVideo)
    }

    override fun enablePublishAudio(audioSrc: Int) {
        MLog.info("FTVoice", "enablePublishAudio audioSrc:$audioSrc, service:$voiceService")
        // The early return keeps the forwarding line from running outside a room; the log line
        // above still records every request.
        voiceService ?: let { FeatureLog.e("FTVoice", "call enablePublishAudio but not in room!"); return }
        voiceService?.enablePublishAudio(audioSrc)
    }

    override fun disablePublishAudio(audioSrc: Int) {
        // Inside apply the receiver is the held service. The method returns only when the
        // isInRoom() check passes, and every other path, including a null voiceService, falls
        // through to the error log.
        voiceService?.apply {
            if (isInRoom()) {
                disablePublishAudio(audioSrc)
                return
            }
        }
        FeatureLog.e("FTVoice", "call disablePublishAudio but not in room!")
    }

    override fun isAudioPublishEnabled(audioSrc: Int): Boolean {
        // Outside a room both this and isAudioPublishDisabled return false, so a caller cannot
        // tell enabled from disabled there.
        voiceService ?: return false
        return voiceService!!.isAudioPublishEnabled(audioSrc)
    }

    override fun isAudioPublishDisabled(audioSrc: Int): Boolean {
        voiceService ?: return false
        return voiceService!!.isAudioPublishDisabled(audioSrc)
    }

    override fun isInRoom(): Boolean {
        // Reflects only local bookkeeping, set by a join method and cleared by exitChannel, not
        // whether the SDK finished joining.
        return voiceService != null
    }

    override fun isInRoom(channel: String?): Boolean {
        // Example: with currentChannel "A" and a room held, "A" gives true, while "B", "" and null
        // give false.
        if (StringUtils.isEmpty(channel)) {
            return false
        }
        return voiceService != null && channel == currentChannel
    }

    override fun isInMultiRoom(): Boolean {
        return multiRoomMode
    }

    override fun updateToken(channel: String, token: ByteArray) {
        voiceService?.updateToken(channel, token)
    }

    /**
     * Unlike pause, resume, stop and volume below, starting a mix only needs a held room, not
     * multiRoomMode.
     */
    override fun startAudioMixing(
        filePath: String?,
        uri: String?,
        onAudioPlayCallback: OnAudioPlayCallback?,
        enablePublish: Boolean
    ) {
        voiceService?.startAudioMixing(filePath, uri, onAudioPlayCallback, enablePublish)
    }

    override fun pauseAudioMixing() {
        // Mixing control is limited to rooms entered through joinLiveRoom. After joinNonMultiRoom
        // these calls do nothing.
        if (isInMultiRoom()) {
            voiceService?.pauseAudioMixing()
        }
    }

    override fun resumeAudioMixing(enablePublish: Boolean) {
        if (isInMultiRoom()) {
            voiceService?.resumeAudioMixing(enablePublish)
        }
    }

    override fun stopAudioMixing() {
        if (isInMultiRoom()) {
            voiceService?.stopAudioMixing()
        }
    }

    override fun adjustAudioMixingVolume(volume: Int) {
        if (isInMultiRoom()) {
            voiceService?.adjustAudioMixingVolume(volume)
        }
    }

    override fun getCurrentPlayerTimeMS(): Long {
        // Both play-time getters return 0 when no room is held.
        voiceService ?: return 0
        return voiceService!!.currentPlayerTimeMS
    }

    override fun getTotalPlayTimeMS(): Long {
        voiceService ?: return 0
        return voiceService!!.totalPlayTimeMS
    }

    override fun enableAudioPlaySpectrum(enable: Boolean) {
        voiceService?.enableAudioPlaySpectrum(enable)
    }

    override fun setMicVolume(volume: Int) {
        voiceService?.setMicVolume(volume)
    }

    override fun muteRemoteAudioStream(uids: MutableList<Long>, muted: Boolean) {
        voiceService?.muteRemoteAudioStream(uids, muted)
    }

    override fun muteRemoteAudioStream(uid: Long?, muted: Boolean) {
        voiceService?.muteRemoteAudioStream(uid, muted)
    }

    override fun muteAllRemoteAudioStreams(muted: Boolean) {
        voiceService?.muteAllRemoteAudioStreams(muted)
    }

    override fun sendUserAppMsgData(msgData: ByteArray?, uid: Long, playerTs: Long): Int {
        // Returns 0 when no room is held, the same value the service might return, so 0 alone does
        // not show the message was sent.
        return voiceService?.sendUserAppMsgData(msgData, uid, playerTs) ?: 0
    }

    override fun publishByMode(mode: Int) {
        voiceService?.publishByMode(mode)
    }

    override fun setEnableReverb(enable: Boolean) {
        voiceService?.setEnableReverb(enable)

    }

    override fun setReverbExParameter(param: ReverbExParameter): Int {
        // Like setEqGains, setCompressorParam and setLimiterParam, this returns -1 when no room is
        // held; the boolean enable toggles just do nothing then.
        return voiceService?.setReverbExParameter(param) ?: -1
    }

    override fun setEnableEqualizer(enabled: Boolean) {
        voiceService?.setEnableEqualizer(enabled)
    }

    override fun setEqGains(gains: IntArray?): Int {
        return voiceService?.setEqGains(gains) ?: -1
    }

    override fun setEnableCompressor(enabled: Boolean) {
        voiceService?.setEnableCompressor(enabled)

    }

    override fun setCompressorParam(param: CompressorParam?): Int {
        return voiceService?.setCompressorParam(param) ?: -1
    }

    override fun setEnableLimiter(enabled: Boolean) {
        voiceService?.setEnableLimiter(enabled)
    }

    override fun setLimiterParam(param: LimterParam?): Int {
        return voiceService?.setLimiterParam(param) ?: -1
    }

    override fun setAudioEffect(effect: KtvAudioEffect) {
        voiceService?.setAudioEffect(effect)
    }

    override fun enableCapturePcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int) {
        voiceService?.enableCapturePcmDataCallBack(enable, sampleRate, channel)
    }

    override fun enableRenderPcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int) {
        voiceService?.enableRenderPcmDataCallBack(enable, sampleRate, channel)
    }

    override fun transformPcm2Acc(pcmData: ByteArray, sampleRate: Int, channel: Int): ByteArray? {
        // Null when no room is held.
        return voiceService?.transformPcm2Acc(pcmData, sampleRate, channel)
    }

    override fun enableMediaMode(enable: Boolean) {
        voiceService?.enableMediaMode(enable)
    }

    override fun setSceneId(channelId: String?, sceneId: Long) {
        voiceService?.setSceneId(channelId, sceneId)
    }

    override fun enableAIDenoise(enable: Boolean) {
        voiceService?.enableAIDenoise(enable)
    }

    /**
     * 开启直播
     */
    override fun startLive(previewView: View, useFront: Boolean, mode: Int, codeRate: Int) {
        MLog.info("Voicemanager", "startLive previewView:$previewView, mo:$mode, code:$codeRate")
        // The SDK call is skipped when voiceSdk is null, but the statistics below are reported
        // either way.
        voiceSdk?.run {
            startLive(previewView, useFront, mode, codeRate)
        }
        // Perf event with screen width in ifield, screen height in ifieldtwo, then the caller's
        // mode and codeRate.
        val statisContent = StatisContent()
        statisContent.put("act", "hagoperf")
        statisContent.put("perftype", "live_info")
        statisContent.put("ifield", ResolutionUtils.getScreenWidth())
        statisContent.put("ifieldtwo", ResolutionUtils.getScreenHeight())
        statisContent.put("ifieldthree", mode)
        statisContent.put("ifieldfour", codeRate)
        HiidoStatis.reportContent(statisContent)

    }

    override fun stopLive() {
        voiceSdk?.stopLive()
    }

    override fun startWatchLive(
        playView: View,
        roomOwnerUid: Long,
        @WatchCodeRateDefine codeRate: String,
        callback: OnNoMatchCodeRateCallback?
    ) {
        // Watch start and stop go straight to the SDK and do not check or change the room fields.
        voiceSdk?.startWatchLive(playView, roomOwnerUid, codeRate, callback)
    }

    override fun stopWatchLive() {

    }

    override fun stopWatchLive(channelId: String?, anchorUid: Long) {
        voiceSdk?.stopWatchLive(channelId, anchorUid)
    }

    override fun registerVideoCallback(liveCallback: LiveCallback) {
        voiceSdk?.registerVideoCallback(liveCallback)
    }

    override fun registerVoiceCallback(voiceCallBack: VoiceCallBack) {
        voiceSdk?.registerVoiceCallback(voiceCallBack)
    }

    override fun pauseLive() {
        voiceSdk?.pauseLive()
    }

    override fun resumeLive() {
        voiceSdk?.resumeLive()

    }

    override fun getRtcEngine(): IVoiceEngine? {
        // Null when the SDK is absent. getRtcEngineEx instead returns a new RtcEngineWrapper on
        // each call, even around a null engine.
        return voiceSdk?.rtcEngine
    }

    override fun getRtcEngineEx(): IRtcEnginer {
        return RtcEngineWrapper(voiceSdk?.rtcEngine)
    }

    override fun setMirrorMode(mirrorMode: Int) {
        voiceSdk?.setMirrorMode(mirrorMode)
    }

    override fun switchFrontCamera(useFront: Boolean) {
        voiceSdk?.switchFrontCamera(useFront)
    }

    override fun registerCameraPreviewCallback(previewCallback: ICameraPreviewCallback) {
        voiceSdk?.registerCameraPreviewCallback(previewCallback)
    }

    override fun unregisterCameraPreviewCallback(previewCallback: ICameraPreviewCallback) {
        voiceSdk?.unregisterCameraPreviewCallback(previewCallback)
    }

    override fun registerStartCameraPreviewCallback(previewCallback: ICameraPreviewCallback) {
        voiceSdk?.registerStartCameraPreviewCallback(previewCallback)
    }

    override fun unregisterStartCameraPreviewCallback(previewCallback: ICameraPreviewCallback) {
        voiceSdk?.unregisterStartCameraPreviewCallback(previewCallback)
    }


    override fun setVoiceChange(mode: Int) {
        voiceSdk?.setVoiceChange(mode)
    }

    override fun setSoundEffect(mode: Int) {
        voiceSdk?.setSoundEffect(mode)
    }

    override fun cacheAudioData(roomId: String?, uid: Long?, audioData: ByteArray?, duration: Long) {
        // The four cache methods use the process-wide AudioCacheService, independent of voiceSdk
        // and of room state.
        AudioCacheService.INSTANCE.cacheAudioData(roomId, uid, audioData, duration)
    }

    override fun clearAudioCache(roomId: String?) {
        AudioCacheService.INSTANCE.clearRoomCache(roomId)
    }

    override fun getCachedUserAudio(roomId: String?, uid: Long, expiredTime: Long): ByteArray? {
        return AudioCacheService.INSTANCE.getCachedUserAudio(roomId, uid, expiredTime)
    }

    override fun getRoomCachedAudio(roomId: String?, expiredTime: Long): HashMap<Long, ByteArray> {
        return AudioCacheService.INSTANCE.getRoomCachedAudio(roomId, expiredTime)
    }

    override fun sendRoomNotify(content: String) {
        voiceSdk?.sendRoomNotify(content)
    }

    override fun reusePlay(playView: View, remoteUid: Long) {
        voiceSdk?.reusePlay(playView, remoteUid)
    }

    override fun createPreviewView(context: Context?): IThunderPreviewView {
        // Each call builds a new wrapper from the given context and does not use voiceSdk.
        return PreviewViewWrapper(context)
    }

    override fun createPlayerView(context: Context?): IThunderPlayerView {
        return PlayerViewWrapper(context)
    }

    override fun getVideoMirrorOpenValue(): Int {
        // Constant values that do not depend on SDK state.
        return 1
    }

    override fun getVideoMirrorNormalValue(): Int {
        return 2
    }

    override fun transPCM2AAC(pcmIn: ByteArray?, sampleRate: Int, channel: Int): ByteArray {
        return ByteArray(0)
    }

    override fun registerLagCallback(onLagCallback: OnLagCallback) {
        voiceSdk?.registerLagCallback(onLagCallback)
    }

    override fun unRegisterLagCallback(onLagCallback: OnLagCallback) {
        voiceSdk?.unRegisterLagCallback(onLagCallback)
    }

    /**
     * 处理连麦会话通知
     *
     * @param subscribe    true:订阅 false:取消订阅
     * @param virtualRoom 虚拟连麦房间号
     * @param channelOwnerUid 频道拥有者uid
     */
    override fun handleSpanChannelWatch(subscribe: Boolean, virtualRoom: String, channelOwnerUid: Long) {
        // Subscribe or unsubscribe handling for the virtual link-mic room is left to the SDK, with
        // no room-state check here.
        voiceSdk?.handleSpanChannelWatch(subscribe, virtualRoom, channelOwnerUid)
    }

    /**
     * 设置主播推流质量等级
     */
    override fun setAnchorLiveQualityLevel(qualityLevel: Int) {
        voiceSdk?.setAnchorLiveQualityLevel(qualityLevel)
    }

    /**是否加入房间**/
    override fun isJoinChannelSuccess(): Boolean {
        // Unlike isInRoom(), this asks the SDK and returns false when the SDK is absent.
        return voiceSdk?.isJoinChannelSuccess() ?: false
    }

    fun prefetchStreamInfos(uid: Long, channelList: List<String>) {
        // Public entry also reached through the prefetchStremInfo override below; both end in the
        // SDK's prefetchStremInfo.
        voiceSdk?.prefetchStremInfo(uid, channelList)
    }

    override fun prefetchStremInfo(uid: Long, channelList: List<String>) {
        prefetchStreamInfos(uid, channelList)
    }

    override fun setSecneParam(channelId: String, sceneId: Long, roomMode: Int) {
        // Forwards the three values to the SDK's switchChannelMode.
        voiceSdk?.switchChannelMode(channelId, sceneId, roomMode)
    }

    /**
     * 开启音频录制
     *
     * @return 是否启动成功
     */
    override fun startAudioSaver(fileName: String, saverMode: Int, fileMode: Int): Boolean {
        // Both audio saver calls return false when the SDK is absent.
        return voiceSdk?.startAudioSaver(fileName, saverMode, fileMode) ?: false
    }

    /**
     * 停止音频录制
     */
    override fun stopAudioSaver(): Boolean {
        return voiceSdk?.stopAudioSaver() ?: false
    }

    override fun setMiddlewareInfo(content: String) {
        voiceSdk?.setMiddlewareInfo(content)
    }

    override fun initMultipleVideoContainer(viewGroup: FrameLayout, bitmap: Bitmap?,
                                            eventHandler: IMultiVideoEventHandler?, container: ViewGroup?
                                            , config: MultiVideoConfig) {
        // voiceSdk is read inside the block, so its value when the block runs is used, not its
        // value at call time.
        UiThreadHelper.runOnUiThread {
            voiceSdk?.run { initMultipleVideoContainer(viewGroup, bitmap, eventHandler, container, config) }
        }
    }

    override fun updateMultipleVideo(livingUsers: ArrayList<MicInfo>) {
        UiThreadHelper.runOnUiThread {
            voiceSdk?.updateMultipleVideo(livingUsers)
        }
    }

    override fun registerMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener, isNeedAddFirst: Boolean) {
        UiThreadHelper.runOnUiThread {
            voiceSdk?.registerMultiVideoLayoutChangeListener(listener, isNeedAddFirst)
        }
    }

    override fun unRegisterMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener) {
        UiThreadHelper.runOnUiThread {
            voiceSdk?.unRegisterMultiVideoLayoutChangeListener(listener)
        }
    }

    override fun startCameraPreview(previewView: View, useFront: Boolean) {
        UiThreadHelper.runOnUiThread {
            voiceSdk?.startCameraPreview(previewView, useFront)
        }
    }

    override fun stopCameraPreview() {
        UiThreadHelper.runOnUiThread {
            voiceSdk?.stopCameraPreview()
        }
    }

    override fun updateMultiMicStatus(micStatus: ArrayList<MicStatusBean>) {
        UiThreadHelper.runOnUiThread {
            voiceSdk?.updateMultiMicStatus(micStatus)
        }
    }

    override fun getMultiLiveWatchView(): YYFrameLayout? {
        // Plain getters like this and getMultiVideoMicView are not wrapped in runOnUiThread,
        // unlike the update calls around them.
        return voiceSdk?.multiLiveWatchView
    }

    override fun getMultiVideoMicView(): YYFrameLayout? {
        return voiceSdk?.multiVideoMicView
    }

    override fun updateMultiVideoMini(container: FrameLayout, isMini: Boolean) {
        UiThreadHelper.runOnUiThread {
            voiceSdk?.updateMultiVideoMini(container, isMini)
        }
    }

    override fun isTestAudienceWatchSource(): Boolean {
        // False when the SDK is absent.
        return voiceSdk?.isTestAudienceWatchSource ?: false
    }

    override fun stopMultiVideo() {
        UiThreadHelper.runOnUiThread {
            voiceSdk?.stopMultiVideo()
        }
    }

    override fun showLightEffectView(data: MultiVideoLightItemData) {
        voiceSdk?.showLightEffectView(data)
    }

    override fun closeLightEffectView() {
        voiceSdk?.closeLightEffectView()
    }

    override fun showUserInfoOnMic() {
        voiceSdk?.showUserInfoOnMic()
    }

    override fun hideUserInfoOnMic() {
        voiceSdk?.hideUserInfoOnMic()
    }

    override fun startLinkVideo(
        role: LinkMicRoleEnum,
        sid: String?,
        otherUid: Long?,
        audiencePreviewView: View,
        watchListener: OnWatchStateListener?
    ) {
        MLog.info("VoiceManager", "startLinkVideo role:"+role +" otherUid:"+otherUid)
        // For the audience role this also enables publishing audio source 1 after the SDK call.
        // enablePublishAudio only logs an error when no room is held.
        voiceSdk?.startLinkVideo(role, sid, otherUid, audiencePreviewView, watchListener)
        if (role == LinkMicRoleEnum.LinkMicAudience) {
            //观众开始播自己
            enablePublishAudio(1)
        }
    }

    /**
     * 纯音频连麦
     */
    override fun startLinkAudio(role: LinkMicRoleEnum, sid: String?, otherUid: Long?) {
        MLog.info("VoiceManager", "startLinkAudio role:"+role +" otherUid:"+otherUid)
        // Pure audio link: the audience again turns on audio source 1, while other roles leave
        // publishing unchanged.
        voiceSdk?.startLinkAudio(role, sid, otherUid)
        if (role == LinkMicRoleEnum.LinkMicAudience) {
            //观众纯音频
            enablePublishAudio(1)
        }
    }

    //观众切换视频连麦
    override fun linkSwitchToVideo(
        role: LinkMicRoleEnum,
        sid: String?,
        otherUid: Long?,
        audiencePreviewView: View,
        watchListener: OnWatchStateListener?
    ) {
        MLog.info("VoiceManager", "linkSwitchToVideo role:"+role +" otherUid:"+otherUid)
        // Switching to video repeats the audience publish step, so source 1 stays enabled across
        // audio/video switches.
        voiceSdk?.linkSwitchToVideo(role, sid, otherUid, audiencePreviewView, watchListener)
        if (role == LinkMicRoleEnum.LinkMicAudience) {
            //观众开始播自己
            enablePublishAudio(1)
        }
    }

    //观众切换音频连麦
    override fun linkSwitchToAudio(role: LinkMicRoleEnum, sid: String?, otherUid: Long?) {
        MLog.info("VoiceManager", "linkSwitchToAudio role:"+role +" otherUid:"+otherUid)
        // Same audience publish step as linkSwitchToVideo.
        voiceSdk?.linkSwitchToAudio(role, sid, otherUid)
        if (role == LinkMicRoleEnum.LinkMicAudience) {
            //观众开始播自己
            enablePublishAudio(1)
        }
    }

    //挂断连麦
    override fun hangupLinkMic(role: LinkMicRoleEnum, sid: String?, otherUid: Long?) {
        MLog.info("VoiceManager", "hangupLinkMic role:"+role +" otherUid:"+otherUid)
        // Mirrors the start methods: the audience turns audio source 1 off after hanging up,
        // through disablePublishAudio's room check.
        voiceSdk?.hangupLinkMic(role, sid, otherUid)
        if (role == LinkMicRoleEnum.LinkMicAudience) {
            disablePublishAudio(1)
        }
    }

    override fun isAudienceWatch(channelId: String): Boolean {
        // The SDK is queried twice, once for the log and once for the result. The fallback is true
        // when the SDK is absent, the opposite of the other boolean getters.
        MLog.info("VoiceManager", "isAudienceWatch :"+voiceSdk?.isAudienceWatch(channelId))
        return voiceSdk?.isAudienceWatch(channelId) ?:true
    }

    override fun isSelfLiving(): Boolean {
        // False when the SDK is absent.
        return voiceSdk?.isSelfLiving ?: false
    }

    override fun getLowerCodeRateFetcher(): LowerCodeRateFetcher? {
        // Null when the SDK is absent, and the setter below does nothing then.
        return voiceSdk?.lowerCodeRateFetcher
    }

    override fun setLowerCodeRateFetcher(fetcher: LowerCodeRateFetcher?) {
        voiceSdk?.setLowerCodeRateFetcher(fetcher)
    }

    /**注册远端画面状态回调 **/
    override fun registerRemoteVideoCallback(previewCallback: IRemoteVideoStatsCallback) {
        // The remote and local video stats callbacks are registered with the SDK itself, not
        // tracked here.
        voiceSdk?.registerRemoteVideoCallback(previewCallback)
    }

    /**取消注册远端画面状态回调 **/
    override fun unregisterRemoteVideoCallback(previewCallback: IRemoteVideoStatsCallback) {
        voiceSdk?.unregisterRemoteVideoCallback(previewCallback)
    }

    /**注册本地画面状态回调 **/
    override fun registerLocalVideoCallback(localVideoCallback: ILocalVideoStatsCallback) {
        voiceSdk?.registerLocalVideoCallback(localVideoCallback)
    }

    /**取消注册本地画面状态回调 **/
    override fun unregisterLocalVideoCallback(localVideoCallback: ILocalVideoStatsCallback) {
        voiceSdk?.unregisterLocalVideoCallback(localVideoCallback)
    }

    override fun switchBroadcast(){
        voiceSdk?.switchBroadcast();
    }

    override fun getStreamInfo(): LiveStreamBean? {
        // Null when the SDK is absent.
        return voiceSdk?.streamInfo
    }

    override fun checkPushCdn(channelId: String?) {
        voiceSdk?.checkPushCdn(channelId);
    }

    /**
     * 是否暂停订阅频道内所有流
     *
     * @param cid 频道id
     * @param mute
     */
    override fun muteAllRemoteAudioAndVideoStreams(cid: String, mute: Boolean) {
        // Applies to the given cid, whether or not it matches currentChannel.
        voiceSdk?.muteAllRemoteAudioAndVideoStreams(cid, mute)
    }
}
