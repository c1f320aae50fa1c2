/*
 * Implements the voice and KTV video service interfaces by forwarding most calls to one
 * CameraPreviewRegistry, built in a task posted through UiThreadHelper when the manager is
 * constructed. Most commands are wrapped in a posted task, either with UiThreadHelper.post
 * directly or through postRunnable, so they run later on that helper's thread. Queries, callback
 * registration, audio-effect settings and multi-video calls instead read voiceImpl on the caller's
 * thread and return a fixed fallback while it is still null. The link-mic methods pick a path per
 * LinkMicRoleEnum: watch another anchor, start or stop live, or switch the link mode. Along the
 * way they set or clear the registry's watchStateListener, and audience watch results reach the
 * listener through notifyAudienceWatch on the main thread.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.thunder.livesdk.ThunderRtcConstant
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.extensions.TAG
import com.yy.appbase.live.LiveCallback
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData
import com.yy.audioengine.AudioUtils
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.SdkVersionUtils
import com.yy.base.utils.StringUtils
import com.yy.base.utils.YYFileUtils
import com.yy.base.utils.filestorage.FileStorageUtils
import com.yy.hago.media.MediaEntity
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
import com.yy.hiyo.voice.base.channelvoice.IKtvVideoService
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
import com.yy.voice.yyvoicemanager.UiThreadHelper
import java.io.File
import java.util.ArrayList
import java.util.HashMap

class VoiceManagerImpl constructor(context: Context) : IVoiceService, IKtvVideoService {
    /**
     * Null until the task posted in init runs. Every access uses a safe call, so an earlier call
     * does nothing and a query returns its fallback: false, 0, -1, null, or true for
     * isAudienceWatch. Posted tasks see the registry only if the helper runs them after the
     * construction task.
     */
    private var voiceImpl: CameraPreviewRegistry? = null

    /**
     * The registry is built inside a posted task rather than directly, so the constructor returns
     * before it exists; init(context) below does not create it.
     */
    init {
        UiThreadHelper.post {
            voiceImpl = CameraPreviewRegistry(context)
        }
    }

    override fun stopSendMediaExtraInfo(bizCode: Int) {
        UiThreadHelper.post {
            voiceImpl?.stopSendMediaExtraInfo(bizCode)
        }
    }

    override fun startSendMediaExtraInfo(data: MediaEntity) {
        UiThreadHelper.post {
            voiceImpl?.startSendMediaExtraInfo(data)
        }
    }

    override fun registerMediaExtraInfoReceiver(
        bizCode: Int,
        listener: OnRecvMediaExtraInfoListener
    ) {
        UiThreadHelper.post {
            voiceImpl?.registerMediaExtraInfoReceiver(bizCode, listener)
        }
    }

    override fun unRegisterMediaExtraInfoReceiver(
        bizCode: Int,
        listener: OnRecvMediaExtraInfoListener
    ) {
        // postRunnable wraps the block in a Runnable and hands it to the same UiThreadHelper.post
        // method, so this behaves like the lambda form used by registerMediaExtraInfoReceiver.
        postRunnable {
            voiceImpl?.unRegisterMediaExtraInfoReceiver(bizCode, listener)
        }
    }

    /**
     * Empty: the volume data passed here is not forwarded to the registry.
     */
    override fun updateUserSpeaking(newVolumeData: HashMap<Long, Int>) {}




    /**
     * startLinkVideo and linkSwitchToVideo call this from inside their own posted tasks, so in
     * those paths the watch runs in a further task, not in theirs.
     */
    override fun watchOtherAnchorVideo(channelId: String?, anchorUid: Long?, container: ViewGroup?, isSelfRoomOwner: Boolean, subscribe: Boolean, listener: OnWatchStateListener?) {
        UiThreadHelper.post {
            voiceImpl?.watchOtherAnchorVideo(channelId, anchorUid, container, isSelfRoomOwner, subscribe, listener)

        }
    }

    override fun unWatchOtherAnchorVideo(channelId: String?, anchorUid: Long?, isSelfRoomOwner: Boolean) {
        UiThreadHelper.post {
            voiceImpl?.unWatchOtherAnchorVideo(channelId, anchorUid, isSelfRoomOwner)
        }
    }

    override fun useMask(mask: MaskInfo?, callback: ICommonCallback<Boolean>?) {
        UiThreadHelper.post {
            voiceImpl?.useMask(mask, callback)
        }
    }

    override fun userArGift(path: String, callback: ICommonCallback<String>?) {
        UiThreadHelper.post{
            voiceImpl?.userArGift(path, callback)
        }
    }

    override fun audienceCheckWatchLinkValid(
        cid: String?,
        linkMicUid: Long?,
        otherAnchorSid: String?,
        otherAnchorUid: Long?,
        callback: ICommonCallback<Boolean>?
    ) {
        UiThreadHelper.post {
            voiceImpl?.audienceCheckWatchLinkValid(cid, linkMicUid, otherAnchorSid, otherAnchorUid, callback)
        }
    }

    override fun bizStopLinkMic() {
        UiThreadHelper.post {
            voiceImpl?.bizStopLinkMic()
        }
    }

    /**
     * Unlike the posted commands, this reaches voiceImpl at once on the caller's thread and is
     * dropped if the registry is not yet built.
     */
    override fun interceptVideo(interceptVideo: Boolean) {
        voiceImpl?.interceptVideo(interceptVideo);
    }

    override fun listenLineStreamInfos() {
        UiThreadHelper.post {
            voiceImpl?.listenLineStreamInfos()
        }
    }

    override fun changeShowVideo(show: Boolean) {
        UiThreadHelper.post {
            voiceImpl?.changeShowVideo(show);
        }
    }

    override fun changeWatchLiveCodeRate(
        codeRate: String,
        callback: OnNoMatchCodeRateCallback
    ) {
        UiThreadHelper.post {
            voiceImpl?.changeWatchLiveCodeRate(codeRate, callback);
        }
    }

    override fun registerLiveQualityNotify(listener: OnLiveQualityListener?) {
        UiThreadHelper.post {
            voiceImpl?.registerLiveQualityNotify(listener);
        }
    }

    override fun unRegisterLiveQualityNotify(listener: OnLiveQualityListener?) {
        UiThreadHelper.post {
            voiceImpl?.unRegisterLiveQualityNotify(listener)
        }
    }

    override fun deInitVideoEffect() {
        UiThreadHelper.post {
            voiceImpl?.deInitVideoEffect()
        }
    }

    override fun subscribeOtherRoomVoice(
        otherCid: String,
        uids: MutableList<Long>,
        subscribeAudio: Boolean
    ) {
        UiThreadHelper.post {
            voiceImpl?.subscribeOtherRoomVoice(otherCid, uids, subscribeAudio);
        }
    }

    /**
     * The three unsubscribe forms narrow differently: listed uids in one other room, one whole
     * other room, or every other room.
     */
    override fun unsubscribeOtherRoomVoice(otherCid: String, uids: MutableList<Long>) {
        UiThreadHelper.post {
            voiceImpl?.unsubscribeOtherRoomVoice(otherCid, uids);
        }
    }

    override fun unsubscribeOtherRoomVoice(otherCid: String) {
        UiThreadHelper.post {
            voiceImpl?.unsubscribeOtherRoomVoice(otherCid);
        }
    }

    override fun unsubscribeAllOtherRoomVoice() {
        UiThreadHelper.post {
            voiceImpl?.unsubscribeAllOtherRoomVoice();
        }
    }

    override fun initVideoEffectConfig(config: VideoEffectConfig?) {
        UiThreadHelper.post {
            // The null check runs inside the task, so a null config is logged on the helper's
            // thread, nothing is forwarded, and the caller gets no signal.
            if (config == null) {
                MLog.error(this.TAG, "initVideoEffectConfig config is null")
                return@post
            }
            MLog.info(this.TAG, "initVideoEffectConfig")
            voiceImpl?.initVideoEffectConfig(config)
        }

    }

    override fun updateVideoEffect(effect: VideoEffect?) {
        UiThreadHelper.post {
            // A null effect is ignored without logging, unlike a null config in
            // initVideoEffectConfig.
            effect?.let {
                voiceImpl?.updateVideoEffect(effect)
            }
        }
    }

    /**
     * No-op: the registry is built from the constructor's context, not from this argument.
     */
    override fun init(context: Context?) {

    }

    override fun joinNonMultiRoom(
        channel: String,
        uid: Long,
        voiceCallBack: VoiceCallBack
    ) {
        UiThreadHelper.post{
            voiceImpl?.joinNonMultiRoom(channel, uid, voiceCallBack)
        }
    }

    override fun exitChannel(channel: String?) {
        UiThreadHelper.post {
            voiceImpl?.exitChannel(channel)
        }

    }

    /**
     * Not part of the interface; callers must hold this concrete type to join with a token and
     * scene.
     */
    fun joinChannelInternal(
        uid: Long,
        channel: String,
        voiceCallBack: VoiceCallBack,
        token: ByteArray?, multiVideoChannel: Boolean, sceneId: Long, interceptVideo: Boolean
    ) {
        // All seven arguments are forwarded unchanged, with uid before channel; joinNonMultiRoom
        // takes channel before uid.
        UiThreadHelper.post{
            voiceImpl?.joinChannel(uid, channel, voiceCallBack, token, multiVideoChannel, sceneId, interceptVideo)
        }
    }

    /**
     * This and isAudioPublishDisabled both fall back to false without a registry, so a false from
     * one does not imply the other would return true.
     */
    override fun isAudioPublishEnabled(audioSrc: Int): Boolean {
        return voiceImpl?.isAudioPublishEnabled(audioSrc) ?: false
    }

    override fun isAudioPublishDisabled(audioSrc: Int): Boolean {
        return voiceImpl?.isAudioPublishDisabled(audioSrc) ?: false
    }

    override fun isInRoom(): Boolean {
        return voiceImpl?.isInRoom() ?: false
    }

    override fun enablePublishAudio(audioSrc: Int) {
        UiThreadHelper.post {
            voiceImpl?.enablePublishAudio(audioSrc)
        }
    }

    override fun disablePublishAudio(audioSrc: Int) {
        UiThreadHelper.post {
            voiceImpl?.disablePublishAudio(audioSrc)
        }
    }

    override fun isInRoom(channel: String?): Boolean {
        return voiceImpl?.isInRoom(channel) ?: false
    }

    override fun updateToken(channel: String, token: ByteArray) {
        UiThreadHelper.post{
            voiceImpl?.updateToken(channel, token)
        }
    }

    override fun startAudioMixing(filePath: String?, uri: String?, callback: OnAudioPlayCallback?, enablePublish: Boolean) {
        UiThreadHelper.post {
            // The copy is made only when a content uri is given and the device has scoped storage.
            // Otherwise filePath is played directly and uri is ignored.
            if (StringUtils.isNotEmpty(uri) && SdkVersionUtils.hasScopedStorage()) {
                try {
                    // The cache file name is the last '/'-separated segment of filePath:
                    // "songs/a.mp3" gives "a.mp3", stored under the "music" external cache dir,
                    // and a path with no '/' is used whole. A null filePath leaves name null, so
                    // nothing is copied or played.
                    var listName = filePath?.split("/")
                    var name = listName?.get(listName.size - 1)
                    name?.let {
                        var filePathLoc = File(
                            FileStorageUtils.getInstance()
                                .getExternalCacheDir("music"), name
                        )
                        // A copy left by an earlier song of the same file name, or by a copy that
                        // failed halfway, is replaced, so the requested audio is played.
                        if (!filePathLoc.exists() || filePathLoc.delete()) {
                            // If the existing file cannot be deleted, the copy is skipped and the
                            // old cached file is played instead of the new one.
                            YYFileUtils.copyFileFromUri(
                                Uri.parse(
                                    uri
                                ), filePathLoc.absolutePath
                            )
                        }
                        // The cached path, not filePath, is handed on, so playback reads the copy.
                        voiceImpl?.startAudioMixing(filePathLoc.absolutePath, callback, enablePublish)
                    }
                } catch (e: Exception) {
                    MLog.error("YYVoiceImpl", e.message)
                }
            } else {
                voiceImpl?.startAudioMixing(filePath, callback, enablePublish)
            }
        }
    }

    override fun pauseAudioMixing() {
        UiThreadHelper.post{
            voiceImpl?.pauseAudioMixing()
        }
    }

    override fun resumeAudioMixing(enablePublish: Boolean) {
        UiThreadHelper.post {
            voiceImpl?.resumeAudioMixing(enablePublish)
        }

    }

    override fun stopAudioMixing() {
        UiThreadHelper.post {
            voiceImpl?.stopAudioMixing()
        }
    }

    override fun adjustAudioMixingVolume(volume: Int) {
        UiThreadHelper.post {
            voiceImpl?.adjustAudioMixingVolume(volume)
        }
    }

    /**
     * Playback positions are read on the caller's thread and are 0 until the registry exists.
     */
    override fun getCurrentPlayerTimeMS(): Long {
        return voiceImpl?.currentPlayerTimeMS ?: 0
    }

    override fun getTotalPlayTimeMS(): Long {

        return voiceImpl?.totalPlayTimeMS ?: 0
    }

    override fun enableAudioPlaySpectrum(enable: Boolean) {
        postRunnable{
            voiceImpl?.enableAudioPlaySpectrum(enable)
        }
    }

    /**
     * Not posted, unlike most audio commands; the volume is applied only if the registry already
     * exists.
     */
    override fun setMicVolume(volume: Int) {
        voiceImpl?.setMicVolume(volume)
    }

    override fun muteRemoteAudioStream(uids: MutableList<Long>, muteAudio: Boolean) {
        UiThreadHelper.post{
            voiceImpl?.muteRemoteAudioStream(uids, muteAudio)
        }
    }

    /**
     * Not an interface override. It posts the per-uid call, while the list overload above hands
     * the whole list to the registry in one call.
     */
    fun setRemoteAudioMuted(uid: Long, muted: Boolean) {
        UiThreadHelper.post{
            voiceImpl?.muteRemoteAudioStream(uid, muted)
        }
    }

    override fun muteRemoteAudioStream(uid: Long?, mute: Boolean) {
        // A null uid throws NullPointerException here on the caller's thread, before anything is
        // posted.
        setRemoteAudioMuted(uid!!, mute)
    }

    override fun muteAllRemoteAudioStreams(muted: Boolean) {
        UiThreadHelper.post {
            voiceImpl?.muteAllRemoteAudioStreams(muted)
        }
    }

    override fun sendUserAppMsgData(
        msgData: ByteArray?,
        uid: Long,
        playerTs: Long
    ): Int {
        // Synchronous; returns 0 when no registry exists, otherwise the registry's result.
        return voiceImpl?.sendUserAppMsgData(msgData, uid, playerTs) ?: 0
    }

    /**
     * The effect setters from here through setAudioEffect run synchronously on the caller's thread
     * and are dropped before the registry exists.
     */
    override fun publishByMode(mode: Int) {
        voiceImpl?.publishByMode(mode)
    }

    override fun setEnableReverb(enable: Boolean) {
        voiceImpl?.setEnableReverb(enable)
    }

    override fun setReverbExParameter(param: ReverbExParameter): Int {
        // Each field of the app-level parameter is copied one to one into a fresh
        // ThunderRtcConstant object. The call runs synchronously and returns -1 when no registry
        // exists.
        val tpReverbExParameter = ThunderRtcConstant.ReverbExParameter()
        tpReverbExParameter.mRoomSize = param.mRoomSize
        tpReverbExParameter.mPreDelay = param.mPreDelay
        tpReverbExParameter.mReverberance = param.mReverberance
        tpReverbExParameter.mHfDamping = param.mHfDamping
        tpReverbExParameter.mToneLow = param.mToneLow
        tpReverbExParameter.mToneHigh = param.mToneHigh
        tpReverbExParameter.mWetGain = param.mWetGain
        tpReverbExParameter.mDryGain = param.mDryGain
        tpReverbExParameter.mStereoWidth = param.mStereoWidth
        return voiceImpl?.setReverbExParameter(tpReverbExParameter) ?: -1
    }

    override fun setEnableEqualizer(enabled: Boolean) {
        voiceImpl?.setEnableEqualizer(enabled)
    }

    override fun setEqGains(gains: IntArray): Int {
        // The gains array is passed through unchanged; -1 without a registry.
        return voiceImpl?.setEqGains(gains) ?: -1
    }

    override fun setEnableCompressor(enabled: Boolean) {
        voiceImpl?.setEnableCompressor(enabled)
    }

    override fun setCompressorParam(param: CompressorParam): Int {
        // Same field-by-field copy as setReverbExParameter, with -1 returned without a registry.
        val compressorParam = ThunderRtcConstant.CompressorParam()
        compressorParam.mAttackTime = param.mAttackTime
        compressorParam.mKnee = param.mKnee
        compressorParam.mMakeupGain = param.mMakeupGain
        compressorParam.mRatio = param.mRatio
        compressorParam.mReleaseTime = param.mReleaseTime
        compressorParam.mThreshold = param.mThreshold
        return voiceImpl?.setCompressorParam(compressorParam) ?: -1
    }

    override fun setEnableLimiter(enabled: Boolean) {
        voiceImpl?.setEnableLimiter(enabled)
    }

    override fun setLimiterParam(param: LimterParam): Int {
        // Same field-by-field copy as setReverbExParameter, with -1 returned without a registry.
        val limiterParam = ThunderRtcConstant.LimterParam()
        limiterParam.fAttack = param.fAttack
        limiterParam.fCeiling = param.fCeiling
        limiterParam.fLookahead = param.fLookahead
        limiterParam.fLookaheadRatio = param.fLookaheadRatio
        limiterParam.fPreGain = param.fPreGain
        limiterParam.fRMS = param.fRMS
        limiterParam.fRelease = param.fRelease
        limiterParam.fStLink = param.fStLink
        limiterParam.fThreshold = param.fThreshold
        return voiceImpl?.setLimiterParam(limiterParam) ?: -1
    }

    override fun setAudioEffect(effect: KtvAudioEffect) {
        voiceImpl?.setAudioEffect(effect)
    }

    /**
     * The PCM callback switches are forwarded unchanged and synchronously; sampleRate and channel
     * are not checked here.
     */
    override fun enableCapturePcmDataCallBack(
        enable: Boolean,
        sampleRate: Int,
        channel: Int
    ) {
        voiceImpl?.enableCapturePcmDataCallBack(enable, sampleRate, channel)
    }

    override fun enableRenderPcmDataCallBack(
        enable: Boolean,
        sampleRate: Int,
        channel: Int
    ) {
        voiceImpl?.enableRenderPcmDataCallBack(enable, sampleRate, channel)
    }

    override fun transformPcm2Acc(
        pcmData: ByteArray?,
        sampleRate: Int,
        channel: Int
    ): ByteArray? {
        // Does not use the registry, so it works before construction finishes; transPCM2AAC below
        // makes the same AudioUtils call.
        return AudioUtils.transPCM2AAC(pcmData, sampleRate, channel)
    }

    override fun enableMediaMode(enable: Boolean) {
        postRunnable {
            voiceImpl?.enableMediaMode(enable)
        }
    }

    override fun setSceneId(channelId: String?, sceneId: Long) {
        UiThreadHelper.post {
            voiceImpl?.setSceneId(channelId, sceneId)
        }
    }

    override fun enableAIDenoise(enable: Boolean) {
     postRunnable {
            voiceImpl?.enableAIDenoise(enable)
        }
    }

    override fun startLive(
        previewView: View,
        useFront: Boolean,
        mode: Int,
        codeRate: Int
    ) {
        // The first log line is written on the caller's thread and the second when the posted task
        // runs, so the gap between them shows the queue delay. The fifth argument is always true.
        MLog.info(this.TAG, "startLive previewView")
        postRunnable {
            MLog.info(this.TAG, "startLiveInner previewView")
            voiceImpl?.startLive(previewView, useFront, mode, codeRate, true)
        }
    }

    override fun stopLive() {
        postRunnable{
            voiceImpl?.stopLive()
        }
    }

    /**
     * codeRate carries the WatchCodeRateDefine annotation; the callback may be null and is passed
     * through as is.
     */
    override fun startWatchLive(
        playView: View,
        roomOwnerUid: Long,
        @WatchCodeRateDefine codeRate: String,
        callback: OnNoMatchCodeRateCallback?
    ) {
        postRunnable{
            voiceImpl?.startWatchLive(playView, roomOwnerUid, codeRate, callback)
        }
    }


    /**
     * This overload does nothing; only the overload taking channelId and anchorUid stops watching.
     */
    override fun stopWatchLive() {

    }

    override fun stopWatchLive(channelId: String?, anchorUid: Long) {
        postRunnable{
            voiceImpl?.stopWatchLive(channelId, anchorUid)
        }
    }

    /**
     * Callback registrations are not posted: one that arrives before the registry exists is lost.
     */
    override fun registerVideoCallback(liveCallback: LiveCallback) {
        voiceImpl?.registerVideoCallback(liveCallback)
    }

    override fun registerVoiceCallback(voiceCallBack: VoiceCallBack) {
        voiceImpl?.registerVoiceCallback(voiceCallBack)
    }

    /**
     * pauseLive and resumeLive run directly, unlike startLive and stopLive, which are posted.
     */
    override fun pauseLive() {
        voiceImpl?.pauseLive()

    }

    override fun resumeLive() {
        voiceImpl?.resumeLive()
    }

    override fun getRtcEngine(): IVoiceEngine? {
        return voiceImpl?.rtcEngine
    }

    /**
     * A new RtcEngineWrapper is built on each call, even around a null engine, so this never
     * returns null itself.
     */
    override fun getRtcEngineEx(): IRtcEnginer {
        return RtcEngineWrapper(voiceImpl?.rtcEngine)
    }

    override fun setMirrorMode(mirrorMode: Int) {
        postRunnable{
            voiceImpl?.setMirrorMode(mirrorMode);
        }
    }

    override fun switchFrontCamera(useFront: Boolean) {
        postRunnable{
            voiceImpl?.switchFrontCamera(useFront);
        }
    }

    override fun registerCameraPreviewCallback(previewCallback: ICameraPreviewCallback) {
        voiceImpl?.registerCameraPreviewCallback(previewCallback);
    }

    override fun unregisterCameraPreviewCallback(previewCallback: ICameraPreviewCallback) {
        voiceImpl?.unregisterCameraPreviewCallback(previewCallback);
    }

    override fun registerStartCameraPreviewCallback(previewCallback: ICameraPreviewCallback) {
        voiceImpl?.registerStartCameraPreviewCallback(previewCallback);
    }

    override fun unregisterStartCameraPreviewCallback(previewCallback: ICameraPreviewCallback) {
        voiceImpl?.unregisterStartCameraPreviewCallback(previewCallback);
    }

    /**
     * The content is not read; only EmptyRunnable is posted.
     */
    override fun sendRoomNotify(content: String) {
        UiThreadHelper.post(EmptyRunnable)
    }

    override fun setVoiceChange(mode: Int) {
        voiceImpl?.setVoiceChange(mode)
    }

    override fun setSoundEffect(mode: Int) {
        voiceImpl?.setSoundEffect(mode)
    }

    override fun reusePlay(playView: View, remoteUid: Long) {
        postRunnable{
            voiceImpl?.reusePlay(playView, remoteUid)
        }
    }

    /**
     * Fixed values returned without consulting the registry.
     */
    override fun getVideoMirrorOpenValue(): Int {
        return 1
    }

    override fun getVideoMirrorNormalValue(): Int {
        return 2
    }

    /**
     * New wrapper views are created on each call without touching the registry.
     */
    override fun createPreviewView(context: Context?): IThunderPreviewView {
        return PreviewViewWrapper(context)
    }

    override fun createPlayerView(context: Context?): IThunderPlayerView {
        return PlayerViewWrapper(context)
    }

    override fun transPCM2AAC(pcmIn: ByteArray?, sampleRate: Int, channel: Int): ByteArray {
        return AudioUtils.transPCM2AAC(pcmIn, sampleRate, channel)
    }

    override fun registerLagCallback(onLagCallback: OnLagCallback) {
        postRunnable{
            voiceImpl?.registerLagCallback(onLagCallback);
        }
    }

    override fun unRegisterLagCallback(onLagCallback: OnLagCallback) {
        postRunnable{
            voiceImpl?.unRegisterLagCallback(onLagCallback);
        }
    }

    override fun handleSpanChannelWatch(
        subscribe: Boolean,
        virtualRoom: String,
        channelOwnerUid: Long
    ) {
        postRunnable{
            voiceImpl?.handleSpanChannelWatch(subscribe, virtualRoom, channelOwnerUid);
        }
    }

    override fun setAnchorLiveQualityLevel(qualityLevel: Int) {
        postRunnable{
            voiceImpl?.setAnchorLiveQualityLevel(qualityLevel)
        }
    }

    override fun isJoinChannelSuccess(): Boolean {
        return voiceImpl?.isJoinChannelSuccess ?: false
    }

    /**
     * Turns the lambda into a Runnable and posts it through the same UiThreadHelper.post method
     * the lambda-form calls use.
     */
    private fun postRunnable (function: ()->Unit){
        UiThreadHelper.post(Runnable(function))
    }

    override fun prefetchStremInfo(uid: Long, channelList: List<String>) {
        UiThreadHelper.post {
            voiceImpl?.prefetchStreamInfoList(uid, channelList);
        }
    }

    /**
     * Not an interface override, so callers need this concrete type.
     */
    fun switchChannelMode(channelId: String, sceneId: Long, switchMode: Int) {
        UiThreadHelper.post {
            voiceImpl?.switchChannelMode(channelId, sceneId, switchMode);
        }
    }

    /**
     * Runs synchronously and returns false when no registry exists, so false alone does not tell a
     * failed start from a missing registry.
     */
    override fun startAudioSaver(fileName: String, saverMode: Int, fileMode: Int): Boolean {
        return voiceImpl?.startAudioSaver(fileName, saverMode, fileMode) ?:false;
    }

    override fun stopAudioSaver(): Boolean {
        return voiceImpl?.stopAudioSaver() ?: false;
    }

    override fun setMiddlewareInfo(content: String) {
        voiceImpl?.setMiddlewareInfo(content)
    }

    /**
     * Multi-video calls from here on reach the registry directly on the caller's thread. Without a
     * registry they do nothing and the view getters return null.
     */
    override fun initMultipleVideoContainer(
        viewGroup: FrameLayout,
        bgBitmap: Bitmap?,
        eventHandler: IMultiVideoEventHandler?,
        micContainer: ViewGroup?,
        config: MultiVideoConfig
    ) {
        voiceImpl?.initMultipleVideoContainer(viewGroup, bgBitmap, eventHandler, micContainer, config)
    }

    override fun updateMultipleVideo(livingUsers: ArrayList<MicInfo>) {
        voiceImpl?.updateMultipleVideo(livingUsers)
    }

    override fun registerMultiVideoLayoutChangeListener(
        listener: OnVideoLayoutChangeListener,
        notifyWhenAdd: Boolean
    ) {
        voiceImpl?.registerMultiVideoLayoutChangeListener(listener, notifyWhenAdd)
    }

    override fun unRegisterMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener) {
        voiceImpl?.unRegisterMultiVideoLayoutChangeListener(listener)
    }

    override fun startCameraPreview(previewView: View, useFront: Boolean) {
        voiceImpl?.startCameraPreview(previewView, useFront)
    }

    override fun stopCameraPreview() {
        voiceImpl?.stopCameraPreview()
    }

    override fun updateMultiMicStatus(micStatus: ArrayList<MicStatusBean>) {
        voiceImpl?.updateMultiMicStatus(micStatus)
    }

    override fun getMultiLiveWatchView(): YYFrameLayout? {
        return voiceImpl?.getMultiLiveWatchView()
    }

    override fun getMultiVideoMicView(): YYFrameLayout? {
        return voiceImpl?.getMultiVideoMicView()
    }

    override fun updateMultiVideoMini(container: FrameLayout, mini: Boolean) {
        voiceImpl?.updateMultiVideoMini(container, mini)
    }

    override fun isTestAudienceWatchSource(): Boolean {
       return voiceImpl?.isTestAudienceWatchSource ?: false
    }

    override fun stopMultiVideo() {
        voiceImpl?.stopMultiVideo()
    }

    override fun showLightEffectView(data: MultiVideoLightItemData) {
        voiceImpl?.showLightEffectView(data)
    }

    override fun closeLightEffectView() {
        voiceImpl?.closeLightEffectView()
    }

    override fun showUserInfoOnMic() {
        voiceImpl?.showUserInfoOnMic()
    }

    override fun hideUserInfoOnMic() {
        voiceImpl?.hideUserInfoOnMic()
    }

    override fun startLinkVideo(role: LinkMicRoleEnum, cid: String?, otherLinkUid: Long?, audiencePreviewView: View, listener: OnWatchStateListener?) {
        // The role selects the path. Anchor and Audience re-enter watchOtherAnchorVideo, which
        // posts again, and LinkMicAudience only hands the preview view to the registry. Other
        // roles do nothing.
        MLog.info("YYVoiceImpl", "startLinkVideo role:$role")
        UiThreadHelper.post{
            when(role){
                LinkMicRoleEnum.Anchor -> {
                    // Anchors watch as the room owner, without subscribing. The cast throws
                    // ClassCastException when the view is not a ViewGroup.
                    watchOtherAnchorVideo(cid, otherLinkUid, audiencePreviewView as ViewGroup, true, false, listener);
                }
                LinkMicRoleEnum.Audience -> {
                    // The listener is stored on the registry before the decision, so it is in
                    // place for whichever watch path follows; the audio and hangup paths reset it
                    // to null.
                    voiceImpl?.watchStateListener = listener
                    // Elvis binds tighter than ||, so this reads (isAudienceWatch ?: true) ||
                    // (isAudienceSourceWatch ?: true). With no registry, or when either check is
                    // true, the listener is told watching=true and no watch is started. Only when
                    // both return false is the else branch taken.
                    if(voiceImpl?.isAudienceWatch(cid?:"") ?: true
                            || voiceImpl?.isAudienceSourceWatch(cid?:"") ?: true){
                        notifyAudienceWatch(true, listener)
                    }else{
                        MLog.info("YYVoiceImpl" , "startLinkVideo  Audience source watch")
                        // Source watch, not as the room owner.
                        watchOtherAnchorVideo(cid, otherLinkUid, audiencePreviewView as ViewGroup, false, false, listener);
                        // The false notice goes through YYTaskExecutor while the watch is queued
                        // through UiThreadHelper, so the listener can hear false before the watch
                        // starts.
                        notifyAudienceWatch(false, listener)
                    }
                }
                LinkMicRoleEnum.LinkMicAudience -> {
                    voiceImpl?.setAudiencePreviewView(audiencePreviewView)
                }
                else -> {}
            }
        }


    }

    override fun startLinkAudio(role: LinkMicRoleEnum, cid: String?, otherLinkUid: Long?) {
        MLog.info("YYVoiceImpl", "startLinkAudio role:$role")
        UiThreadHelper.post{
            when(role){
                // Anchor and Audience share one path: the watch listener is cleared, then the
                // registry starts the link for the role, with a null cid turned into an empty
                // string.
                LinkMicRoleEnum.Anchor, LinkMicRoleEnum.Audience -> {
                    voiceImpl?.watchStateListener = null
                    voiceImpl?.startLinkRole(role, cid?:"", otherLinkUid)
                }
                LinkMicRoleEnum.LinkMicAudience -> {
                    voiceImpl?.startLinkMicAudience()
                }
                else -> {}
            }
        }
    }

    override fun linkSwitchToAudio(role: LinkMicRoleEnum, cid: String?, otherLinkUid: Long?) {
        MLog.info("YYVoiceImpl", "linkSwitchToAudio role:$role")
        UiThreadHelper.post{
            // Each role leaves video differently. The Anchor asks the registry to switch the link
            // with otherLinkUid to audio, the linked audience stops its own live, and the Audience
            // clears its listener and sets its channel to otherLinkUid and cid.
            when(role){
                LinkMicRoleEnum.Anchor -> {
                    voiceImpl?.switchLinkToAudio(otherLinkUid)
                }
                LinkMicRoleEnum.LinkMicAudience -> {
                    voiceImpl?.stopLive()
                }
                LinkMicRoleEnum.Audience -> {
                    voiceImpl?.watchStateListener = null
                    voiceImpl?.setAudienceChannel(otherLinkUid, cid?:"")
                }

                else -> {}
            }
        }

    }

    override fun linkSwitchToVideo(
        role: LinkMicRoleEnum,
        cid: String?,
        otherLinkUid: Long?,
        audiencePreviewView: View,
        listener: OnWatchStateListener?
    ) {
        MLog.info("YYVoiceImpl", "linkSwitchToVideo role:$role")
        UiThreadHelper.post{
            when(role){
                LinkMicRoleEnum.Anchor -> {
                    watchOtherAnchorVideo(cid, otherLinkUid, audiencePreviewView as ViewGroup, true, false, listener);
                }
                LinkMicRoleEnum.Audience -> {
                    voiceImpl?.watchStateListener = listener
                    // Stricter than startLinkVideo: isAudienceSourceWatch is not consulted, and
                    // with no registry the comparison is false, so the source-watch branch is
                    // taken.
                    if(voiceImpl?.isAudienceWatch(cid?:"") == true){
                        notifyAudienceWatch(true, listener)
                    }else{
                        MLog.info("YYVoiceImpl" , "linkSwitchToVideo  Audience source watch")
                        watchOtherAnchorVideo(cid, otherLinkUid, audiencePreviewView as ViewGroup, false, false, listener);
                        notifyAudienceWatch(false, listener)
                    }
                }
                LinkMicRoleEnum.LinkMicAudience -> {
                    voiceImpl?.setAudiencePreviewView(audiencePreviewView)
                }
                else -> {}
            }
        }

    }


    override fun hangupLinkMic(role: LinkMicRoleEnum, cid: String?, otherLinkUid: Long?) {
        MLog.info("YYVoiceImpl", "hangupLinkMic role:$role otherUid:$otherLinkUid")
        UiThreadHelper.post{
            when(role){
                LinkMicRoleEnum.Anchor -> {
                    // The Anchor unwatches as the room owner; the Audience below does not. Unwatch
                    // runs before hangup.
                    voiceImpl?.unWatchOtherAnchorVideo(cid, otherLinkUid, true)
                    voiceImpl?.hangupLinkRole(role, otherLinkUid, cid?:"")
                }
                LinkMicRoleEnum.Audience -> {
                    // Clearing the listener first means the unwatch below runs with no watch
                    // listener set on the registry.
                    voiceImpl?.watchStateListener = null
                    voiceImpl?.unWatchOtherAnchorVideo(cid, otherLinkUid, false)
                    voiceImpl?.hangupLinkRole(role, otherLinkUid, cid?:"")
                }
                LinkMicRoleEnum.LinkMicAudience -> {
                    // The linked audience member only stops its own live; no unwatch or hangup is
                    // sent for it.
                    voiceImpl?.stopLive()
                }
                else -> {}

            }
        }

    }

    fun notifyAudienceWatch(watch: Boolean, listener: OnWatchStateListener?){
        // The ListenerNotifyTask goes to the main thread through YYTaskExecutor rather than
        // UiThreadHelper, and a null listener makes it a no-op.
        YYTaskExecutor.postToMainThread(ListenerNotifyTask(listener, watch))
    }

    override fun isAudienceWatch(channelId: String): Boolean {
        // Falls back to true, not false, when no registry exists, matching the ?: true in
        // startLinkVideo.
        return voiceImpl?.isAudienceWatch(channelId) ?: true
    }

    override fun isSelfLiving(): Boolean {
        return voiceImpl?.isSelfLiving ?: false
    }

    override fun getLowerCodeRateFetcher(): LowerCodeRateFetcher? {
        return voiceImpl?.lowerCodeRateFetcher
    }

    override fun setLowerCodeRateFetcher(fetcher: LowerCodeRateFetcher?) {
        voiceImpl?.setLowerCodeRateFetcher(fetcher)
    }

    override fun registerRemoteVideoCallback(previewCallback: IRemoteVideoStatsCallback) {
        voiceImpl?.registerRemoteVideoCallback(previewCallback)
    }

    override fun unregisterRemoteVideoCallback(previewCallback: IRemoteVideoStatsCallback) {
        voiceImpl?.unregisterRemoteVideoCallback(previewCallback)
    }

    override fun registerLocalVideoCallback(localVideoCallback: ILocalVideoStatsCallback) {
        voiceImpl?.registerLocalVideoCallback(localVideoCallback)
    }

    override fun unregisterLocalVideoCallback(localVideoCallback: ILocalVideoStatsCallback) {
        voiceImpl?.unregisterLocalVideoCallback(localVideoCallback)
    }

    override fun switchBroadcast() {
        voiceImpl?.switchBroadcast()
    }

    override fun getStreamInfo(): LiveStreamBean? {
        return voiceImpl?.streamInfo
    }


    override fun checkPushCdn(messageId: String?) {
        postRunnable{
            voiceImpl?.checkPushCdn(messageId)
        }
    }

    override fun muteAllRemoteAudioAndVideoStreams(cid: String, isMute: Boolean) {
        // The only method here dispatched with UiThreadHelper.postOrRun instead of post.
        UiThreadHelper.postOrRun{
            voiceImpl?.muteAllRemoteAudioAndVideoStreams(cid, isMute);
        }
    }

}
