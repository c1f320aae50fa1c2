/*
 * Keeps the state of one joined voice channel (its id, the local uid and the media room) and
 * routes each host call to that room's live service, to VoiceLiveSdk or to one of the watchers it
 * holds. join must come first: until it sets room, liveService is null, so most methods do nothing
 * or return -1 or false. exitChannel clears room again, and later calls fall back to the same
 * no-op path. Engine events come back through joinEventListener and the VoiceSdkListener
 * overrides. There they are matched against the current channel or decoded, then passed on to the
 * voice callback, the live callback, the watch-state listener, the join listeners and the
 * registered extra-info receivers.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.thunder.livesdk.ThunderAudioFilePlayer
import com.thunder.livesdk.ThunderRtcConstant
import com.thunder.livesdk.ThunderVideoCanvas
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.live.LiveCallback
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.StringUtils
import com.yy.base.utils.SystemUtils
import com.yy.base.utils.json.JsonParser
import com.yy.hago.media.MEBizCode
import com.yy.hago.media.MEKtvLyrics
import com.yy.hago.media.MediaEntity
import com.yy.hiyo.voice.base.bean.KtvAudioEffect
import com.yy.hiyo.voice.base.bean.LinkMicRoleEnum
import com.yy.hiyo.voice.base.bean.LiveStreamBean
import com.yy.hiyo.voice.base.bean.MaskInfo
import com.yy.hiyo.voice.base.bean.MicInfo
import com.yy.hiyo.voice.base.bean.MicStatusBean
import com.yy.hiyo.voice.base.bean.VideoEffect
import com.yy.hiyo.voice.base.bean.VideoEffectConfig
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.bean.event.VoiceCallBack
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback
import com.yy.hiyo.voice.base.channelvoice.IKtvVideoService.LowerCodeRateFetcher
import com.yy.hiyo.voice.base.channelvoice.ILocalVideoStatsCallback
import com.yy.hiyo.voice.base.channelvoice.IMultiVideoEventHandler
import com.yy.hiyo.voice.base.channelvoice.IRemoteVideoStatsCallback
import com.yy.hiyo.voice.base.channelvoice.IVoiceEngine
import com.yy.hiyo.voice.base.channelvoice.IVoiceService.OnAudioPlayCallback
import com.yy.hiyo.voice.base.channelvoice.MultiVideoConfig
import com.yy.hiyo.voice.base.channelvoice.OnLagCallback
import com.yy.hiyo.voice.base.channelvoice.OnRecvMediaExtraInfoListener
import com.yy.hiyo.voice.base.channelvoice.OnVideoLayoutChangeListener
import com.yy.hiyo.voice.base.channelvoice.OnWatchStateListener
import com.yy.hiyo.voice.base.mediav1.bean.IMediaRoom
import com.yy.hiyo.voice.base.mediav1.bean.MediaRoomType
import com.yy.hiyo.voice.base.mediav1.service.IMediaRoomService
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.hiyo.voice.base.roomvoice.OnLiveQualityListener
import com.yy.voice.mediav1impl.MediaRoomServiceImpl
import com.yy.voice.mediav1impl.room.VoiceRoom
import com.yy.voice.yyvoicemanager.mask.MaskManager
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.multivideo.MultiVideoWatcher
import java.io.IOException
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import tv.athena.live.component.videoeffect.render.EffectRender

/**
 * The voice module's engine-facing core behind VoiceManagerImpl, created and called on the UI
 * thread. It joins the channel's media room (one live service per room) with itself as the room's
 * VoiceSdkListener and drives the live SDK through that service, VoiceLiveSdk and the watchers it
 * owns; the watchers' events come back here and go on to the host's callbacks.
 */
class CameraPreviewRegistry(private val context: Context) : VoiceSdkListener, IVoiceEngine {
    /**
     * Empty until join, and reset to empty by exitChannel; onJoinRoomSuccess ignores any room
     * whose id differs from it.
     */
    private var channel = ""
    /**
     * Local uid given to join; getUid reports it as text, and it names the local video canvas and
     * the live started by startLive.
     */
    private var uid = 0L
    /**
     * The media room made in join and dropped in exitChannel; both isInRoom overloads test it.
     */
    private var room: IMediaRoom? = null
    /**
     * Read anew on each access, so it follows room: it is null before join and after exitChannel,
     * which turns every liveService?. call below into a no-op.
     */
    private val liveService: ILiveService?
        get() = room?.liveService

    private var voiceCallBack: VoiceCallBack? = null
    /**
     * Holds the current KTV lyrics receiver so registerVoiceCallback can remove the old one before
     * adding a new one; otherwise each re-registration would leave another helper listening on the
     * lyrics biz code.
     */
    private var ktvMessageHelper: KtvMessageHelper? = null
    private var liveCallback: LiveCallback? = null

    /**
     * Set only by onJoinRoomSuccess for the current channel and cleared by exitChannel; a sticky
     * join listener added while it is true hears the join at once.
     */
    var isJoinChannelSuccess = false
        private set
    /**
     * Set by startLive only when a live service exists, and cleared by stopLive and by
     * exitChannel.
     */
    var isSelfLiving = false
        private set
    var watchStateListener: OnWatchStateListener? = null
    var lowerCodeRateFetcher: LowerCodeRateFetcher? = null
        private set

    private var audioFilePlayer: ThunderAudioFilePlayer? = null
    /**
     * Audio sources the host has published. Local audio stays on while any source is in the set:
     * enable 1 and 2, then disable 1 keeps audio on, and disabling 2 stops it.
     */
    private val publishedAudioSrcs = HashSet<Int>()
    /**
     * Other-room channel id mapped to the uids subscribed there, so a whole room or all rooms can
     * be unsubscribed later without the caller listing the uids again.
     */
    private val otherRoomVoices = HashMap<String, MutableSet<Long>>()
    /**
     * Copy-on-write, so listeners may add or remove themselves while a join result is being
     * delivered.
     */
    private val joinListeners = CopyOnWriteArrayList<ChannelJoinListener>()
    /**
     * Biz code mapped to its receivers; onRecvMediaExtraInfo hands each decoded entity only to the
     * set of its own code.
     */
    private val extraInfoReceivers = ConcurrentHashMap<Int, CopyOnWriteArraySet<OnRecvMediaExtraInfoListener>>()
    private val cameraPreviewCallbacks = CopyOnWriteArraySet<ICameraPreviewCallback>()
    /**
     * Internal rather than private, and the register and unregister methods below lock on the list
     * itself.
     */
    internal val startPreviewCallbacks = CopyOnWriteArrayList<ICameraPreviewCallback>()

    /**
     * The main-live watcher, whose listener is this registry.
     */
    private val watchSelector = WatchLiveSelector().also { it.listener = this }
    private val linkedAnchorWatcher = LinkedAnchorWatcher()
    private val maskManager = MaskManager()
    private var multiVideoWatcher: MultiVideoWatcher? = null

    /**
     * Registered on the live service in join and unregistered in exitChannel; it turns engine join
     * results into the voice callback and the join listeners.
     */
    private val joinEventListener = object : AbscThunderEventListener() {
        override fun onJoinRoomSuccess(room: String?, uid: String?, elapsed: Int) {
            MLog.info(TAG, "onJoinRoomSuccess room:$room, uid:$uid, elapsed:$elapsed, cur:$channel")
            // A result for another room, such as one arriving after a switch to a new channel,
            // must not mark the current channel joined.
            if (room != channel) {
                return
            }
            isJoinChannelSuccess = true
            // Passes the uid given to join, read through the outer class, not the uid string the
            // engine reported.
            voiceCallBack?.onJoinChannelSuccess(room, this@CameraPreviewRegistry.uid, elapsed)
            joinListeners.forEach { it.onJoinSuccess(channel) }
        }

        override fun onError(errorCode: Int) {
            MLog.error(TAG, "onError code:$errorCode, cur:$channel")
            // Any engine error is reported to the join listeners as a join failure of the current
            // channel with an empty message; isJoinChannelSuccess is left as it was.
            joinListeners.forEach { it.onJoinFail(channel, errorCode, "") }
        }
    }

    /** Tells the camera preview callbacks when the preview of startLive has started. */
    private val livePreviewCallback = object : ICameraPreviewCallback {
        // The callbacks are read at event time, so a callback registered after startLive still
        // hears the preview start.
        override fun startPreview() {
            cameraPreviewCallbacks.forEach { it.startPreview() }
        }
    }

    val rtcEngine: IVoiceEngine
        get() = this

    /**
     * True only when the environment settings are shown and the key_use_source_watch flag is 1;
     * the default of -1 reads as false.
     */
    val isTestAudienceWatchSource: Boolean
        get() = SystemUtils.isShowEnvSetting() && SettingFlags.getIntValue("key_use_source_watch", -1) == 1

    /**
     * Null while the selector has no stream; otherwise a new LiveStreamBean built from its room id
     * and definition.
     */
    val streamInfo: LiveStreamBean?
        get() = watchSelector.streamInfo?.let { LiveStreamBean(it.streamRoomId, it.streamDefinition) }

    /**
     * Zero when no mixing player exists, for example before startAudioMixing or after
     * stopAudioMixing.
     */
    val currentPlayerTimeMS: Long
        get() = audioFilePlayer?.getCurrentPlayTimeMS() ?: 0

    val totalPlayTimeMS: Long
        get() = audioFilePlayer?.getTotalPlayTimeMS() ?: 0

    /**
     * Fetched from ServiceManagerProxy on each call rather than kept in a field.
     */
    private fun mediaRoomService(): IMediaRoomService = ServiceManagerProxy.getService(IMediaRoomService::class.java)

    // ============================== join and exit ==============================

    fun joinNonMultiRoom(channel: String, uid: Long, voiceCallBack: VoiceCallBack) {
        // Joins without a token, and without the scene id and video interception that joinChannel
        // applies.
        join(channel, uid, voiceCallBack, null)
    }

    fun joinChannel(
        uid: Long, channel: String, voiceCallBack: VoiceCallBack, token: ByteArray?,
        multiVideoChannel: Boolean, sceneId: Long, interceptVideo: Boolean
    ) {
        MLog.info(TAG, "joinChannel multiVideo:$multiVideoChannel, scene:$sceneId, intercept:$interceptVideo")
        // The scene id and interception act on the room that join creates, so they must come after
        // it; multiVideoChannel is only logged.
        join(channel, uid, voiceCallBack, token)
        setSceneId(channel, sceneId)
        interceptVideo(interceptVideo)
    }

    private fun join(channel: String, uid: Long, voiceCallBack: VoiceCallBack, token: ByteArray?) {
        // Channel and uid are stored first so joinEventListener can match results that arrive
        // during the engine join. That listener is registered before room.join and
        // liveService.join for the same reason.
        MLog.info(TAG, "join channel:$channel, uid:$uid")
        this.channel = channel
        this.uid = uid
        // Replaces the voice callback together with its KTV lyrics receiver.
        registerVoiceCallback(voiceCallBack)
        val room = mediaRoomService().createMediaRoom(channel, MediaRoomType.VoiceRoom, context)
        this.room = room
        VoiceLiveSdk.registerThunderListener(room.liveService, joinEventListener)
        room.join(this)
        room.liveService.join(channel, uid, token)
    }

    /**
     * Leaves the room and drops what was started in it: the watchers, the mixing player, the
     * published sources and the other-room subscriptions.
     */
    fun exitChannel(channel: String?) {
        MLog.info(TAG, "exitChannel:$channel, cur:${this.channel}")
        // Unregistered while room is still set, because liveService is derived from room and is
        // null once room is cleared below.
        VoiceLiveSdk.unregisterThunderListener(liveService, joinEventListener)
        watchSelector.onDestroy()
        linkedAnchorWatcher.onDestroy()
        stopMultiVideo()
        // Must run before room is cleared, since it destroys the player through liveService.
        stopAudioMixing()
        // The room is destroyed by the id passed in, which may differ from the stored channel; a
        // null id destroys no room, but the state below is still reset.
        channel?.let { mediaRoomService().destroyRoom(it) }
        room = null
        this.channel = ""
        isJoinChannelSuccess = false
        isSelfLiving = false
        publishedAudioSrcs.clear()
        otherRoomVoices.clear()
    }

    fun isInRoom(): Boolean = room != null

    /**
     * True only when the given id equals the current channel while a room exists; a null id never
     * matches, because channel is a non-null String.
     */
    fun isInRoom(channel: String?): Boolean = room != null && channel == this.channel

    fun updateToken(channel: String, token: ByteArray) {
        // Looks the room up by id, so it can act on a room other than the current one; an unknown
        // id does nothing.
        mediaRoomService().getRoom(channel)?.liveService?.updateToken(token)
    }

    fun setSceneId(channelId: String?, sceneId: Long) {
        // A null channel id or an unknown room does nothing.
        mediaRoomService().getRoom(channelId ?: return)?.setSceneId(sceneId)
    }

    fun switchChannelMode(channelId: String, sceneId: Long, switchMode: Int) {
        // The scene id goes to the named room, while roomMode goes to the current room's live
        // service.
        setSceneId(channelId, sceneId)
        setParameter("roomMode", switchMode)
    }

    fun enableMediaMode(enable: Boolean) {
        setParameter("enableMediaMode", enable)
    }

    fun enableAIDenoise(enable: Boolean) {
        setParameter("enableAIDenoise", enable)
    }

    private fun setParameter(key: String, value: Any) {
        // Sends a JSON object whose only key is the given one, e.g. roomMode with the switch mode;
        // nothing is sent without a room.
        liveService?.setParameters(JsonParser.obtainJSONObject().put(key, value).toString())
    }

    /** The channels' middleware infos (their line streams) are loaded ahead for the host. */
    fun prefetchStreamInfoList(uid: Long, channelList: List<String>) {
        // The uid is only logged; when the service is not MediaRoomServiceImpl, nothing is
        // preloaded.
        MLog.info(TAG, "prefetchStreamInfoList uid:$uid, size:${channelList.size}")
        (mediaRoomService() as? MediaRoomServiceImpl)?.preloadRoomMiddleInfos(channelList)
    }

    /**
     * Only a VoiceRoom takes the info; any other room type, or no room, ignores it.
     */
    fun setMiddlewareInfo(info: String) {
        (room as? VoiceRoom)?.prefetchVideo(info)
    }

    fun checkPushCdn(messageId: String?) {
        // Only logs whether the audience stream has ended; messageId changes nothing.
        MLog.info(TAG, "checkPushCdn id:$messageId, cdnEnded:${VoiceLiveSdk.isAudienceStreamEnded(liveService)}")
    }

    fun muteAllRemoteAudioAndVideoStreams(cid: String, mute: Boolean) {
        // Acts on the room of cid: true stops both the remote audio and the remote video of all
        // users, false resumes them.
        mediaRoomService().getRoom(cid)?.liveService?.run {
            audioLiveService.stopAllRemoteAudioStreams(mute)
            videoLiveService.stopAllRemoteVideoStreams(mute)
        }
    }

    // ============================== publishing audio ==============================

    fun enablePublishAudio(audioSrc: Int) {
        // Adding a source already in the set still resumes local audio.
        publishedAudioSrcs.add(audioSrc)
        liveService?.audioLiveService?.stopLocalAudioStream(false)
    }

    /** Local audio stops once no source is published any more. */
    fun disablePublishAudio(audioSrc: Int) {
        publishedAudioSrcs.remove(audioSrc)
        if (publishedAudioSrcs.isEmpty()) {
            liveService?.audioLiveService?.stopLocalAudioStream(true)
        }
    }

    fun isAudioPublishEnabled(audioSrc: Int): Boolean = publishedAudioSrcs.contains(audioSrc)

    /**
     * Always the negation of isAudioPublishEnabled.
     */
    fun isAudioPublishDisabled(audioSrc: Int): Boolean = !publishedAudioSrcs.contains(audioSrc)

    fun publishByMode(mode: Int) {
        liveService?.audioLiveService?.setAudioSourceType(mode)
    }

    // ============================== audio mixing ==============================

    fun startAudioMixing(filePath: String?, callback: OnAudioPlayCallback?, enablePublish: Boolean) {
        // Any running player is stopped and destroyed first, so at most one exists; without a live
        // service nothing new is created.
        stopAudioMixing()
        val player = liveService?.audioLiveService?.createAudioFilePlayer() ?: return
        audioFilePlayer = player
        player.setPlayerEventCallback(object : ThunderAudioFilePlayer.PlayerEventCallback {
            override fun onPlayEnd() {
                callback?.onPlayEnd()
            }

            override fun onPlayError(errorCode: Int) {
                callback?.onPlayError(errorCode)
            }
        })
        player.enablePublish(enablePublish)
        // A null path returns after the player is stored and its callback set, so a later
        // stopAudioMixing still destroys it.
        player.open(filePath ?: return)
        player.play()
    }

    fun pauseAudioMixing() {
        audioFilePlayer?.pause()
    }

    fun resumeAudioMixing(enablePublish: Boolean) {
        // The publish setting is applied before the resume.
        audioFilePlayer?.enablePublish(enablePublish)
        audioFilePlayer?.resume()
    }

    fun stopAudioMixing() {
        audioFilePlayer?.let {
            it.stop()
            liveService?.audioLiveService?.destroyAudioFilePlayer(it)
        }
        audioFilePlayer = null
    }

    fun adjustAudioMixingVolume(volume: Int) {
        audioFilePlayer?.setPlayVolume(volume)
    }

    // ============================== audio effects ==============================

    fun setEnableReverb(enable: Boolean) {
        liveService?.audioLiveService?.setEnableReverb(enable)
    }

    /**
     * -1 when there is no live service; otherwise the SDK's own return value. The setters below
     * follow the same rule.
     */
    fun setReverbExParameter(param: ThunderRtcConstant.ReverbExParameter): Int =
        liveService?.audioLiveService?.setReverbExParameter(param) ?: -1

    fun setEnableEqualizer(enabled: Boolean) {
        liveService?.audioLiveService?.setEnableEqualizer(enabled)
    }

    fun setEqGains(gains: IntArray): Int = liveService?.audioLiveService?.setEqGains(gains) ?: -1

    fun setEnableCompressor(enabled: Boolean) {
        liveService?.audioLiveService?.setEnableCompressor(enabled)
    }

    fun setCompressorParam(param: ThunderRtcConstant.CompressorParam): Int =
        liveService?.audioLiveService?.setCompressorParam(param) ?: -1

    fun setEnableLimiter(enabled: Boolean) {
        liveService?.audioLiveService?.setEnableLimiter(enabled)
    }

    fun setLimiterParam(param: ThunderRtcConstant.LimterParam): Int =
        liveService?.audioLiveService?.setLimiterParam(param) ?: -1

    /**
     * The KTV preset sets the four effects at once; a group the preset leaves null is turned off.
     */
    fun setAudioEffect(effect: KtvAudioEffect) {
        // Inside run the calls go to audioLiveService itself, not to this class's wrappers. Each
        // group is enabled or disabled before its parameters are set: a preset with only eqGains
        // turns on the equalizer with those gains and turns reverb, compressor and limiter off.
        liveService?.audioLiveService?.run {
            setEnableReverb(effect.reverbExParameter != null)
            effect.reverbExParameter?.let { setReverbExParameter(it) }
            setEnableEqualizer(effect.eqGains != null)
            effect.eqGains?.let { setEqGains(it) }
            setEnableCompressor(effect.compressorParam != null)
            effect.compressorParam?.let { setCompressorParam(it) }
            setEnableLimiter(effect.limiterParam != null)
            effect.limiterParam?.let { setLimiterParam(it) }
        }
    }

    fun setVoiceChange(mode: Int) {
        liveService?.audioLiveService?.setVoiceChanger(mode)
    }

    fun setSoundEffect(mode: Int) {
        liveService?.audioLiveService?.setSoundEffect(mode)
    }

    fun setMicVolume(volume: Int) {
        liveService?.audioLiveService?.setMicVolume(volume)
    }

    fun enableAudioPlaySpectrum(enable: Boolean) {
        // Goes through the room rather than the live service.
        room?.enableAudioPlaySpectrum(enable)
    }

    // ============================== remote audio ==============================

    fun muteRemoteAudioStream(uids: MutableList<Long>, muted: Boolean) {
        // Each uid is muted or unmuted in turn through the single-uid overload.
        uids.forEach { muteRemoteAudioStream(it, muted) }
    }

    fun muteRemoteAudioStream(uid: Long, muted: Boolean) {
        liveService?.audioLiveService?.stopRemoteAudioStream(uid.toString(), muted)
    }

    fun muteAllRemoteAudioStreams(muted: Boolean) {
        liveService?.audioLiveService?.stopAllRemoteAudioStreams(muted)
    }

    /** The users' streams in the other room are subscribed; their audio plays only with subscribeAudio. */
    fun subscribeOtherRoomVoice(otherCid: String, uids: MutableList<Long>, subscribeAudio: Boolean) {
        // Returns before recording anything when no live service exists.
        val audio = liveService?.audioLiveService ?: return
        uids.forEach {
            audio.addSubscribe(otherCid, it.toString())
            // With subscribeAudio false, each user stays subscribed but its audio is stopped.
            audio.stopRemoteAudioStream(it.toString(), !subscribeAudio)
        }
        // Uids accumulate across calls; the set keeps each uid once.
        otherRoomVoices.getOrPut(otherCid) { HashSet() }.addAll(uids)
    }

    fun unsubscribeOtherRoomVoice(otherCid: String, uids: MutableList<Long>) {
        uids.forEach { liveService?.audioLiveService?.removeSubscribe(otherCid, it.toString()) }
        // Removes only the given uids from the record; the room's entry stays even when it becomes
        // empty.
        otherRoomVoices[otherCid]?.removeAll(uids.toSet())
    }

    fun unsubscribeOtherRoomVoice(otherCid: String) {
        // The entry is removed first, so the inner call finds no entry to change and only
        // unsubscribes the copied uids.
        otherRoomVoices.remove(otherCid)?.let { unsubscribeOtherRoomVoice(otherCid, it.toMutableList()) }
    }

    fun unsubscribeAllOtherRoomVoice() {
        // The keys are copied to a list first because each unsubscribe removes its key from the
        // map being iterated.
        otherRoomVoices.keys.toList().forEach { unsubscribeOtherRoomVoice(it) }
    }

    // ============================== PCM, app data, extra info, saver ==============================

    fun enableCapturePcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int) {
        liveService?.audioLiveService?.enableCapturePcmDataCallBack(enable, sampleRate, channel)
    }

    fun enableRenderPcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int) {
        liveService?.audioLiveService?.enableRenderPcmDataCallBack(enable, sampleRate, channel)
    }

    /**
     * App data travels as KTV lyrics in the media extra info, which KtvMessageHelper turns back into
     * onReceiveUserAppMsgData and onAudioPlayTimestamp on the receiving side.
     */
    fun sendUserAppMsgData(msgData: ByteArray?, uid: Long, playerTs: Long): Int {
        // Null data returns -1 before anything is built; otherwise the bytes are decoded as UTF-8
        // text and carried as the lyrics, with the uid and the player timestamp.
        val lyrics = MEKtvLyrics.Builder().uid(uid).pts(playerTs).lyrics(String(msgData ?: return -1)).build()
        val entity = MediaEntity.Builder().bizCode(MEBizCode.KKtvLyrics.value)
            .info(MEKtvLyrics.ADAPTER.encodeByteString(lyrics)).build()
        // -1 without a live service.
        return liveService?.audioLiveService?.setMediaExtraInfo(MEBizCode.KKtvLyrics.value, MediaEntity.ADAPTER.encode(entity)) ?: -1
    }

    /** The entity goes out with the stream until stopSendMediaExtraInfo of its biz code. */
    fun startSendMediaExtraInfo(data: MediaEntity) {
        liveService?.audioLiveService?.setMediaExtraInfo(data.bizCode, MediaEntity.ADAPTER.encode(data))
    }

    fun stopSendMediaExtraInfo(bizCode: Int) {
        // Null data clears the extra info of that one biz code.
        liveService?.audioLiveService?.setMediaExtraInfo(bizCode, null)
    }

    fun registerMediaExtraInfoReceiver(bizCode: Int, listener: OnRecvMediaExtraInfoListener) {
        // A listener already in the set of that code is not added twice.
        extraInfoReceivers.getOrPut(bizCode) { CopyOnWriteArraySet() }.add(listener)
    }

    fun unRegisterMediaExtraInfoReceiver(bizCode: Int, listener: OnRecvMediaExtraInfoListener) {
        // The set stays in the map even when it becomes empty.
        extraInfoReceivers[bizCode]?.remove(listener)
    }

    fun startAudioSaver(fileName: String, saverMode: Int, fileMode: Int): Boolean =
        liveService?.audioLiveService?.startAudioSaver(fileName, saverMode, fileMode) ?: false

    /**
     * false when no live service exists.
     */
    fun stopAudioSaver(): Boolean = liveService?.audioLiveService?.stopAudioSaver() ?: false

    // ============================== callbacks ==============================

    /** The voice callback also hears the KTV lyrics of the media extra info. */
    fun registerVoiceCallback(voiceCallBack: VoiceCallBack) {
        this.voiceCallBack = voiceCallBack
        ktvMessageHelper?.let { unRegisterMediaExtraInfoReceiver(MEBizCode.KKtvLyrics.value, it) }
        // The helper holds the callback through a WeakReference, so it does not keep the host's
        // callback alive.
        ktvMessageHelper = KtvMessageHelper(WeakReference(voiceCallBack)).also {
            registerMediaExtraInfoReceiver(MEBizCode.KKtvLyrics.value, it)
        }
    }

    fun registerVideoCallback(liveCallback: LiveCallback) {
        this.liveCallback = liveCallback
    }

    // Lag, live-quality and video-stats callbacks of the host: no engine event of this module
    // carries what they would be told, so registering them does nothing.
    fun registerLiveQualityNotify(listener: OnLiveQualityListener?) {
    }

    fun unRegisterLiveQualityNotify(listener: OnLiveQualityListener?) {
    }

    fun registerLagCallback(onLagCallback: OnLagCallback) {
    }

    fun unRegisterLagCallback(onLagCallback: OnLagCallback) {
    }

    fun registerRemoteVideoCallback(previewCallback: IRemoteVideoStatsCallback) {
    }

    fun unregisterRemoteVideoCallback(previewCallback: IRemoteVideoStatsCallback) {
    }

    fun registerLocalVideoCallback(localVideoCallback: ILocalVideoStatsCallback) {
    }

    fun unregisterLocalVideoCallback(localVideoCallback: ILocalVideoStatsCallback) {
    }

    fun registerCameraPreviewCallback(previewCallback: ICameraPreviewCallback) {
        // A set, so registering the same callback twice keeps it once.
        cameraPreviewCallbacks.add(previewCallback)
    }

    fun unregisterCameraPreviewCallback(previewCallback: ICameraPreviewCallback) {
        cameraPreviewCallbacks.remove(previewCallback)
    }

    fun registerStartCameraPreviewCallback(previewCallback: ICameraPreviewCallback) {
        // A list, so the same callback registered twice is held twice; each unregister removes
        // only one entry.
        synchronized(startPreviewCallbacks) { startPreviewCallbacks.add(previewCallback) }
    }

    fun unregisterStartCameraPreviewCallback(previewCallback: ICameraPreviewCallback) {
        synchronized(startPreviewCallbacks) { startPreviewCallbacks.remove(previewCallback) }
    }

    fun setLowerCodeRateFetcher(fetcher: LowerCodeRateFetcher?) {
        lowerCodeRateFetcher = fetcher
    }

    // ============================== anchor live and camera ==============================

    /**
     * With notifyPreviewStart, the start camera preview callbacks hear the first preview once
     * (CameraPreviewStarter); the camera preview callbacks always do.
     */
    fun startLive(previewView: View, useFront: Boolean, mode: Int, codeRate: Int, notifyPreviewStart: Boolean) {
        MLog.info(TAG, "startLive mode:$mode, codeRate:$codeRate, front:$useFront")
        // Without a live service nothing happens, and isSelfLiving stays false.
        val service = liveService ?: return
        if (notifyPreviewStart) {
            // A new CameraPreviewStarter is registered on each call made with notifyPreviewStart.
            VoiceLiveSdk.registerThunderListener(service, CameraPreviewStarter(service, this))
        }
        service.videoLiveService.switchFrontCamera(useFront)
        // livePreviewCallback is handed to the SDK instead of the host's callbacks, so the
        // callbacks registered when the event fires are the ones told.
        VoiceLiveSdk.startInnerLive(service, uid, previewView, channel, codeRate, livePreviewCallback)
        isSelfLiving = true
    }

    fun stopLive() {
        VoiceLiveSdk.stopLive(liveService)
        isSelfLiving = false
    }

    fun pauseLive() {
        // true stops only the local video stream; the live session and isSelfLiving are left as
        // they are.
        liveService?.videoLiveService?.stopLocalVideoStream(true)
    }

    fun resumeLive() {
        liveService?.videoLiveService?.stopLocalVideoStream(false)
    }

    fun setMirrorMode(mirrorMode: Int) {
        liveService?.videoLiveService?.setLocalVideoMirrorMode(mirrorMode)
    }

    fun switchFrontCamera(useFront: Boolean) {
        liveService?.videoLiveService?.switchFrontCamera(useFront)
    }

    fun setAnchorLiveQualityLevel(qualityLevel: Int) {
        VoiceLiveSdk.setVideoEncoderLevel(liveService, qualityLevel)
    }

    /** Only the local preview, nothing published; the start camera preview callbacks hear it once. */
    fun startCameraPreview(previewView: View, useFront: Boolean) {
        val service = liveService ?: return
        // Registered before startVideoPreview is called, and a new one on every call.
        VoiceLiveSdk.registerThunderListener(service, CameraPreviewStarter(service, this))
        service.videoLiveService.run {
            switchFrontCamera(useFront)
            // The canvas shows previewView for the local uid.
            setLocalVideoCanvas(ThunderVideoCanvas(previewView, 2, uid.toString()))
            startVideoPreview()
        }
    }

    fun stopCameraPreview() {
        liveService?.videoLiveService?.stopVideoPreview()
    }

    // ============================== watching ==============================

    fun startWatchLive(playView: View, roomOwnerUid: Long, codeRate: String, callback: OnNoMatchCodeRateCallback?) {
        // Passes the current channel and live service, which is null before join.
        watchSelector.startWatchLive(liveService, playView, roomOwnerUid, channel, codeRate, callback)
    }

    fun stopWatchLive(channelId: String?, anchorUid: Long) {
        MLog.info(TAG, "stopWatchLive cid:$channelId, uid:$anchorUid")
        // The arguments are only logged; the one main-live watch ends whatever channel or uid is
        // given.
        watchSelector.onDestroy()
    }

    fun changeWatchLiveCodeRate(codeRate: String, callback: OnNoMatchCodeRateCallback) {
        watchSelector.changeCodeRate(codeRate, callback)
    }

    fun listenLineStreamInfos() {
        watchSelector.listenLineInfo(channel, liveService)
    }

    fun changeShowVideo(show: Boolean) {
        // The global flag is set before the room and the selector are told.
        VideoOpenCheckerImpl.videoOpen = show
        room?.bizChangeToVideoMode(show)
        // Only a switch to video restarts the selector's watch; leaving video is handled only by
        // the room call above.
        if (show) {
            watchSelector.changeToVideo()
        }
    }

    fun interceptVideo(interceptVideo: Boolean) {
        // true stops every remote video stream of the current room; joinChannel applies its
        // interceptVideo flag through here.
        liveService?.videoLiveService?.stopAllRemoteVideoStreams(interceptVideo)
    }

    fun switchBroadcast() {
        room?.switchBroadcast()
    }

    fun reusePlay(playView: View, remoteUid: Long) {
        MLog.info(TAG, "reusePlay uid:$remoteUid")
        // remoteUid is only logged; the play view is only handed to SurfaceViewRemover.
        SurfaceViewRemover(playView).invoke()
    }

    /**
     * false for an unknown channel, since == true maps null to false; the next method does the
     * same.
     */
    fun isAudienceWatch(channelId: String): Boolean = mediaRoomService().getRoom(channelId)?.isPlayingVideo == true

    fun isAudienceSourceWatch(channelId: String): Boolean =
        mediaRoomService().getRoom(channelId)?.isAudienceWatchSourceLive == true

    // ============================== other anchor and link mic ==============================

    fun watchOtherAnchorVideo(
        channelId: String?, anchorUid: Long?, container: ViewGroup?,
        isSelfRoomOwner: Boolean, subscribe: Boolean, listener: OnWatchStateListener?
    ) {
        // Passes the current live service, so the watch is made in the current room.
        linkedAnchorWatcher.watchOtherAnchorVideo(liveService, channelId, anchorUid, container, isSelfRoomOwner, subscribe, listener)
    }

    fun unWatchOtherAnchorVideo(channelId: String?, anchorUid: Long?, isSelfRoomOwner: Boolean) {
        linkedAnchorWatcher.unWatchOtherAnchorVideo(channelId, anchorUid, isSelfRoomOwner)
    }

    fun handleSpanChannelWatch(subscribe: Boolean, virtualRoom: String, channelOwnerUid: Long) {
        liveService?.audioLiveService?.run {
            // Subscribes or unsubscribes the channel owner's stream in the virtual room; nothing
            // happens without a live service.
            if (subscribe) addSubscribe(virtualRoom, channelOwnerUid.toString())
            else removeSubscribe(virtualRoom, channelOwnerUid.toString())
        }
    }

    fun audienceCheckWatchLinkValid(
        cid: String?, linkMicUid: Long?, otherAnchorSid: String?, otherAnchorUid: Long?, callback: ICommonCallback<Boolean>?
    ) {
        room?.audienceCheckWatchLinkValid(cid, linkMicUid, otherAnchorSid, otherAnchorUid, callback)
    }

    fun bizStopLinkMic() {
        room?.bizStopLinkMic()
    }

    /** An audio link hears the other user's stream in its channel. */
    fun startLinkRole(role: LinkMicRoleEnum, cid: String, otherUid: Long?) {
        MLog.info(TAG, "startLinkRole role:$role, cid:$cid, uid:$otherUid")
        // role is only logged; a null otherUid returns without subscribing.
        liveService?.audioLiveService?.addSubscribe(cid, (otherUid ?: return).toString())
    }

    fun hangupLinkRole(role: LinkMicRoleEnum, otherUid: Long?, cid: String) {
        MLog.info(TAG, "hangupLinkRole role:$role, cid:$cid, uid:$otherUid")
        liveService?.audioLiveService?.removeSubscribe(cid, (otherUid ?: return).toString())
    }

    fun startLinkMicAudience() {
        liveService?.audioLiveService?.enableAudioEngine()
    }

    /** The link mic audience publishes its camera at the code rate of a linked self preview. */
    fun setAudiencePreviewView(view: View) {
        // Starts a full live with the front camera, mode 0, code rate 3 and preview notice on, so
        // isSelfLiving becomes true.
        startLive(view, true, 0, 3, true)
    }

    /**
     * The other user's video stops and its watch ends, so a later switch to video watches it again;
     * its audio is resumed after the unwatch stopped it.
     */
    fun switchLinkToAudio(otherUid: Long?) {
        // Stopping the source watch and the unwatch come before the audio resume.
        VoiceLiveSdk.stopSourceVideoWatch(liveService, otherUid)
        linkedAnchorWatcher.unWatchOtherAnchorVideo(null, otherUid, false)
        liveService?.audioLiveService?.stopRemoteAudioStream(otherUid.toString(), false)
    }

    /** The audience of an audio link stops the other user's video and hears it in its channel. */
    fun setAudienceChannel(otherUid: Long?, cid: String) {
        // A null uid still runs switchLinkToAudio, but startLinkRole then subscribes nothing.
        switchLinkToAudio(otherUid)
        startLinkRole(LinkMicRoleEnum.Audience, cid, otherUid)
    }

    // ============================== masks and video effects ==============================

    fun useMask(mask: MaskInfo?, callback: ICommonCallback<Boolean>?) {
        // A null mask returns without calling the callback.
        maskManager.useMask(mask ?: return, callback)
    }

    fun userArGift(path: String, callback: ICommonCallback<String>?) {
        maskManager.useArGiftMask(path, callback)
    }

    /** The host's configuration carries no settings of its own, so the SDK's default is used. */
    fun initVideoEffectConfig(config: VideoEffectConfig) {
        MLog.info(TAG, "initVideoEffectConfig $config")
        // The given config is only logged.
        VoiceLiveSdk.updateVideoEffectConfig(tv.athena.live.component.videoeffect.render.VideoEffectConfig())
    }

    fun updateVideoEffect(effect: VideoEffect) {
        VoiceLiveSdk.updateVideoEffect(effect)
    }

    fun deInitVideoEffect() {
        // The manager's mask is cleared before an EffectRender built with no settings is applied.
        maskManager.clearMask()
        VoiceLiveSdk.useMaskEffect(EffectRender.Builder().build())
    }

    // ============================== multi-person video ==============================

    /** One multi-video watcher per channel, made on the first container. */
    fun initMultipleVideoContainer(
        viewGroup: FrameLayout, bgBitmap: Bitmap?, eventHandler: IMultiVideoEventHandler?,
        micContainer: ViewGroup?, config: MultiVideoConfig
    ) {
        // Reuses any existing watcher, so a later call keeps the channel and live service the
        // watcher was made with until stopMultiVideo clears it.
        val watcher = multiVideoWatcher ?: MultiVideoWatcher(context, channel, liveService, this, liveCallback)
        multiVideoWatcher = watcher
        watcher.initMultipleVideoContainer(viewGroup, bgBitmap, eventHandler, micContainer, config)
    }

    /**
     * This and the following multi-video calls do nothing until initMultipleVideoContainer has
     * made the watcher.
     */
    fun updateMultipleVideo(livingUsers: ArrayList<MicInfo>) {
        multiVideoWatcher?.updateMultipleVideo(livingUsers)
    }

    fun registerMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener, notifyWhenAdd: Boolean) {
        multiVideoWatcher?.registerMultiVideoLayoutChangeListener(listener, notifyWhenAdd)
    }

    fun unRegisterMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener) {
        multiVideoWatcher?.unRegisterMultiVideoLayoutChangeListener(listener)
    }

    fun updateMultiMicStatus(micStatus: ArrayList<MicStatusBean>) {
        multiVideoWatcher?.updateMultiMicStatus(micStatus)
    }

    fun getMultiLiveWatchView(): YYFrameLayout? = multiVideoWatcher?.getMultiLiveWatchView()

    fun getMultiVideoMicView(): YYFrameLayout? = multiVideoWatcher?.getMultiVideoMicView()

    fun updateMultiVideoMini(container: FrameLayout, mini: Boolean) {
        multiVideoWatcher?.updateMultiVideoMini(container, mini)
    }

    fun stopMultiVideo() {
        // Also called from exitChannel; the field is then null, so the next container makes a new
        // watcher.
        multiVideoWatcher?.stopMultiVideo()
        multiVideoWatcher = null
    }

    fun showLightEffectView(data: MultiVideoLightItemData) {
        multiVideoWatcher?.showLightEffectView(data)
    }

    fun closeLightEffectView() {
        multiVideoWatcher?.closeLightEffectView()
    }

    fun showUserInfoOnMic() {
        multiVideoWatcher?.showUserInfoOnMic()
    }

    fun hideUserInfoOnMic() {
        multiVideoWatcher?.hideUserInfoOnMic()
    }

    // ============================== VoiceSdkListener ==============================

    override fun getChannelId(): String = channel

    /**
     * The uid stored by join, as text.
     */
    override fun getUid(): String = uid.toString()

    /** A sticky listener hears a join that already succeeded at once. */
    override fun addJoinListener(listener: ChannelJoinListener, sticky: Boolean) {
        // addIfAbsent keeps each listener once even when it is added twice.
        joinListeners.addIfAbsent(listener)
        // A sticky listener added before the join succeeds hears it later through
        // joinEventListener, like any other listener.
        if (sticky && isJoinChannelSuccess) {
            listener.onJoinSuccess(channel)
        }
    }

    override fun removeJoinListener(listener: ChannelJoinListener) {
        joinListeners.remove(listener)
    }

    override fun onRemoteVideoPlaying(uid: String, width: Int, height: Int, elapsed: Int, isCdn: Boolean) {
        // The live callback gets the uid parsed with safeParseLong; the watch-state listener gets
        // the text as it came.
        liveCallback?.onVideoStart(StringUtils.safeParseLong(uid), width, height, isCdn)
        watchStateListener?.onVideoPlay(uid, width, height)
    }

    override fun onRemoteVideoSizeChanged(uid: String, width: Int, height: Int, rotation: Int) {
        watchStateListener?.onVideoSizeChanged(uid, width, height, rotation)
    }

    /** Not stopped means the stream of uid is open and can be watched. */
    override fun onRemoteVideoStopped(uid: String?, stopped: Boolean) {
        if (stopped) {
            // A null uid reaches the listener as an empty string.
            watchStateListener?.onVideoEnd(uid ?: "", StringUtils.safeParseLong(uid))
        } else {
            // Reported the same way as a successful onStreamOpen.
            liveCallback?.onVideoStreamOpen(StringUtils.safeParseLong(uid))
        }
    }

    override fun onStreamOpen(uid: String, result: Boolean) {
        // A failed open is not passed on.
        if (result) {
            liveCallback?.onVideoStreamOpen(StringUtils.safeParseLong(uid))
        }
    }

    /** Extra info is decoded once and handed to the receivers of its biz code. */
    override fun onRecvMediaExtraInfo(uid: String?, data: ByteBuffer?, dataLen: Int) {
        val bytes = ByteArray(dataLen)
        // duplicate shares the buffer's content but has its own position, so reading leaves the
        // caller's buffer position as it was; a null buffer returns before decoding.
        data?.duplicate()?.get(bytes) ?: return
        val entity = try {
            MediaEntity.ADAPTER.decode(bytes)
        } catch (e: IOException) {
            MLog.error(TAG, "onRecvMediaExtraInfo uid:$uid, bad data:${e.message}")
            return
        }
        // An entity whose biz code has no receivers is dropped.
        extraInfoReceivers[entity.bizCode]?.forEach { it.onRecvMediaExtraInfo(uid, entity) }
    }

    companion object {
        /**
         * Log tag of every message of this class.
         */
        private const val TAG = "YYVoiceImpl"
    }
}
