/*
 * Manages one channel's media: the stream manager, watcher manager, voice manager and game voice
 * handler are created on first use and share one live service and one MediaRoomData. Stream
 * arrivals reported by the stream manager drive CDN preloading and an automatic upgrade from "sd"
 * to "hd". Video-play events move the room state forward and report watch quality. join registers
 * the Thunder listener and starts the watch strategy, and leave tears all of it down.
 * forceSourceWatch records a fallback to the Thunder source stream, and
 * audienceCheckWatchLinkValid answers from it, replaying the last check through pendingRunnable
 * when the CDN AV stream disappears.
 */
package com.yy.voice.mediav1impl.room

import android.os.SystemClock
import android.view.ViewGroup
import android.widget.Toast
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.StringUtils
import com.yy.base.utils.SystemUtils
import com.yy.base.utils.ToastUtils
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.channelvoice.OnWatchStateListener
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.IGameVoiceRoomHandler
import com.yy.hiyo.voice.base.mediav1.bean.IMediaInterface
import com.yy.hiyo.voice.base.mediav1.bean.IMediaRoom
import com.yy.hiyo.voice.base.mediav1.bean.MediaRoomData
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.bean.ThunderVideoStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.isCdnVideoType
import com.yy.hiyo.voice.base.mediav1.callback.StreamStatusListener
import com.yy.hiyo.voice.base.mediav1.protocal.IBaseMediaService
import com.yy.hiyo.voice.base.mediav1.protocal.IStreamManager
import com.yy.hiyo.voice.base.mediav1.protocal.IVoiceManager
import com.yy.hiyo.voice.base.mediav1.protocal.IWatcherManager
import com.yy.hiyo.voice.base.mediav1.protocal.OnVideoPlayListener
import com.yy.hiyo.voice.base.mediav1.protocal.OnWatchVideoFailCallback
import com.yy.hiyo.voice.base.mediav1.protocal.WatchFail
import com.yy.hiyo.voice.base.mediav1.protocal.WatchLiveStrategy
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.hiyo.voice.base.mediav1.service.IMediaRoomService
import com.yy.voice.mediav1impl.CdnLineSelector
import com.yy.voice.mediav1impl.LiveServiceFactory
import com.yy.voice.mediav1impl.preload.PreloadManager
import com.yy.voice.mediav1impl.preload.Preloader
import com.yy.voice.mediav1impl.watcher.EnterEntryProvider
import com.yy.voice.mediav1impl.watcher.strategy.WatchLiveStrategyFactory
import com.yy.voice.yyvoicemanager.QualityReporter
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceLiveSdk
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceSdkListener
import com.yy.yylite.commonbase.hiido.HiidoStatis
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import java.util.concurrent.CopyOnWriteArrayList

class VoiceRoom(cid: String, mediaInterface: IMediaInterface) : IMediaRoom(cid, mediaInterface) {

    private val tag = "VoiceRoom_$cid"

    /**
     * Values for state: prefetchVideo sets prefetchState, the first CDN arrival while prefetching
     * sets watchingState, a played video sets switchState and leave sets leaveState.
     */
    private val idleState = 0
    private val prefetchState = 1
    private val watchingState = 2
    private val switchState = 3
    private val leaveState = 4

    private var state: Int = idleState

    /**
     * Set by prefetchVideo and reset only by join, so a second prefetch does nothing until the
     * room is joined again.
     */
    private var preloading = false
    /**
     * Kept so that managers created later still receive it in getStreamManager and
     * getWatcherManager.
     */
    private var watchLiveCallback: VoiceSdkListener? = null
    /**
     * True after the watch strategy picks a Thunder stream, after switchBroadcast, or after the
     * CDN AV stream disappears; cleared by stopWatchLive and leave.
     */
    private var forceSourceWatch = false

    private var liveService: ILiveService = LiveServiceFactory.createLiveService()

    /**
     * Holds only the stream and watcher managers, each added once when created, so join,
     * join-result and destroy events reach both. Copy-on-write lets forEach run safely while a
     * manager is being added.
     */
    private val mediaServices = CopyOnWriteArrayList<IBaseMediaService>()

    private var streamManager: IStreamManager? = null

    private var watcherManager: IWatcherManager? = null

    /**
     * Built on first access, either from getVoiceManager or indirectly from the game voice
     * handler.
     */
    private val voiceManagerLazy: Lazy<IVoiceManager> = lazy {
        VoiceRoomVoiceManager(cid, liveService, mediaInterface.context, mediaDataProvider)
    }

    private val gameVoiceHandlerLazy: Lazy<IGameVoiceRoomHandler> = lazy {
        GameVoiceRoomHandler(cid, liveService, voiceManagerLazy.value)
    }

    /**
     * JOINING on join, SUCCESS from the Thunder callback unless the room was left or the cid
     * differs, FAIL on any Thunder error, LEAVE on leave.
     */
    private var joinState: JoinRoomState = JoinRoomState.NONE

    /**
     * The line chosen while prefetching; it is passed to the preloader and later to
     * onPreviewTotalShow.
     */
    private var preloadStream: StreamInfo? = null

    /**
     * Start of the stream-select latency measurement; it is zero after switching out of video
     * mode.
     */
    private var startTs: Long = 0L

    /**
     * Last requested code rate; any non-empty value other than "sd" lets switchToHdIfNeeded
     * upgrade the viewer.
     */
    private var codeRate = ""
    private var noMatchCallback: OnNoMatchCodeRateCallback? = null
    private var preloader: Preloader? = null

    /**
     * Set by stopCdnWatch and cleared by bizChangeToVideoMode; while it is true, arriving CDN
     * streams are still selected but no preload is started.
     */
    private var cdnStopped = false

    private val mediaData = MediaRoomData()

    private var watchStateListener: OnWatchStateListener? = null

    private var watchStrategy: WatchLiveStrategy? = null

    /**
     * Hands every manager the same mediaData instance, so flags such as cdnHasPlayFail and
     * enterEntry are shared.
     */
    private val mediaDataProvider = object : LiveManagerConfig {
        override fun getMediaData(): MediaRoomData {
            return mediaData
        }
    }

    /**
     * Registered with the stream manager in init.
     */
    private val streamStatusListener = object : StreamStatusListener() {
        override fun onStreamArrive(holder: StreamHolder, added: List<StreamInfo>, type: StreamType) {

            MLog.info(
                tag,
                "onStreamArrive state:$state, added:$added, type:$type, isPreLoad:${preloading}, " +
                        "holder:$holder, mPauseAllPendingWatch:${cdnStopped}, mCuUid:${getCurrentLiveAnchor()}"
            )

            // 暂停大头播放时，媒体流还是会来的
            if (state == prefetchState && isCdnVideoType(type)) {
                // Only the first CDN arrival during a prefetch is handled here, because state then
                // leaves prefetchState.
                if (added.isNotEmpty()) {
                    if (preloading) {
                        val mediaRoomService = ServiceManagerProxy.getService(IMediaRoomService::class.java)

                        // The selection is kept even when cdnStopped is set, so
                        // setPreviewTotalShow can still use it.
                        preloadStream = CdnLineSelector.select(mediaRoomService.preloadCodeRate, added)
                        if (!cdnStopped) {
                            preloader?.startPreload(preloadStream)
                        }

                        state = watchingState
                    }
                }
            }

            // Reports milliseconds from startTs to the CDN AV arrival, for example 10350 - 10000 =
            // 350; if startTs is 0, the raw elapsed realtime is sent.
            if (type == StreamType.STREAM_TYPE_CDN_AV) {
                HiidoStatis.reportAppMonitorReturnCode(
                    "live/streamselect",
                    SystemClock.elapsedRealtime() - startTs,
                    "0"
                )
            }

            // Runs on every arrival, so an "hd" stream that shows up later still upgrades a viewer
            // who is on "sd".
            switchToHdIfNeeded()
        }

        // Upgrades only when the requested rate is something other than "sd", the current CDN
        // stream is "sd" and a view is attached. It switches to the first CdnStreamInfo with rate
        // "hd" in the holder. The toast appears only when the environment setting screen is
        // enabled.
        private fun switchToHdIfNeeded() {
            if (!StringUtils.isEmpty(codeRate) && codeRate != "sd") {
                // 如果高清可用的异步切换
                val currentWatchingLive = getWatcherManager()?.currentWatchingLive
                val currentCodeRate = currentWatchingLive?.watchingStream?.codeRate
                if (currentWatchingLive?.watchingView != null && "sd" == currentCodeRate) {
                    val streams = getStreamManager()?.streamHolder?.streams
                    val hdStream = streams?.find {
                        it is CdnStreamInfo && it.codeRate == "hd"
                    }
                    if (hdStream != null) {
                        getWatcherManager()?.changeToCodeRate(hdStream)

                        if (SystemUtils.isShowEnvSetting()) {
                            ToastUtils.showToast(
                                RuntimeContext.sApplicationContext,
                                "主播高清开播，切换到高清观看！！",
                                Toast.LENGTH_SHORT
                            )
                        }
                    }
                }
            }
        }

        // Replays the last link check after setting forceSourceWatch, so a caller whose CDN is no
        // longer playing now gets onFail(-3). The replay stores a new pendingRunnable, which the
        // next line discards, so each pending check is replayed once.
        override fun onNoStream(holder: StreamHolder, type: StreamType) {

            MLog.info(tag, "onNoStream type:$type, holder:$holder")

            if (type == StreamType.STREAM_TYPE_CDN_AV) {
                forceSourceWatch = true
                pendingRunnable?.run()
                pendingRunnable = null
            }
        }
    }
    /**
     * The first play moves state to switchState and reports which quality is in use.
     */
    private val videoPlayListener = object : OnVideoPlayListener {
        override fun onVideoPlay(streamInfo: StreamInfo) {
            state = switchState
            // 上报Media质量
            reportWatchQuality()
        }
    }


    /**
     * A CDN stream reports its own rate as used, with "hd" as the highest if any CDN "hd" stream
     * exists, otherwise "sd". For example, watching "sd" while "hd" exists reports used "sd" and
     * highest "hd". A Thunder stream or no stream reports "src" for both.
     */
    private fun reportWatchQuality() {
        var usedQuality = "src"
        var availableHighestQuality = "src"

        val streamInfo = getWatcherManager()?.currentWatchingLive?.watchingStream
        streamInfo.let {
            if (it is CdnStreamInfo) {
                usedQuality = it.codeRate
                availableHighestQuality = "sd"

                val streams = getStreamManager()?.streamHolder?.streams
                streams?.forEach {
                    if (it is CdnStreamInfo && it.codeRate == "hd") {
                        availableHighestQuality = "hd"
                    }
                }
            }
        }

        MLog.info(
            tag, "reportWatchQuality mCodeRate:$codeRate usedQuality:$usedQuality " +
                    "availableHighestQuality:$availableHighestQuality"
        )

        QualityReporter.report(codeRate, usedQuality, availableHighestQuality)
    }

    /**
     * The join-state check only feeds the log; the strategy's result is forwarded unchanged.
     */
    private fun notifyStreamOpen(uid: String, result: Boolean) {
        val ret = joinState == JoinRoomState.SUCCESS

        MLog.info(tag, "notifyStreamOpen result:$ret, " + "uid:$uid")

        watchLiveCallback?.onStreamOpen(uid, result)
    }

    /**
     * Reads enterEntry at call time, so later setEnterEntry values reach the watcher manager.
     */
    private val enterEntryProvider: EnterEntryProvider = object : EnterEntryProvider {
        override fun getEnterEntry(): Int {
            return mediaData.enterEntry
        }
    }

    /**
     * The WatchFail ordinal is used as the error code. The shared cdnHasPlayFail flag stays set
     * until stopWatchLive or bizChangeToVideoMode clears it.
     */
    private val watchFailCallback =
        object : OnWatchVideoFailCallback {
            override fun onWatchFailCallback(state: StateContainer, type: WatchFail, errorMsg: String?) {
                val errorCode = type.ordinal
                mediaData.cdnHasPlayFail = true
                MLog.error(tag, "OnWatchStreamFail error:$errorCode:$errorMsg")
                watchStateListener?.onAudienceWatchError(errorCode, errorMsg)
            }
        }

    /**
     * Registered in join and unregistered in leave.
     */
    private val thunderEventListener: AbscThunderEventListener =
        object : AbscThunderEventListener() {
            override fun onJoinRoomSuccess(room: String?, uid: String?, elapsed: Int) {
                super.onJoinRoomSuccess(room, uid, elapsed)
                MLog.info(
                    tag, "onJoinRoomSuccess room:$room, uid:$uid, " +
                            "elapse:$elapsed, state:$joinState, cur:$cid"
                )

                // Ignores callbacks for another room id, and a success that arrives after leave
                // does not overwrite LEAVE.
                if (isCidChanged(room)) {
                    return
                }

                if (joinState == JoinRoomState.LEAVE) {
                    return
                }

                joinState = JoinRoomState.SUCCESS
                mediaServices.forEach { it.onJoinSuccess() }
            }


            // Unlike success, this has no cid or leave check, so any error marks FAIL and notifies
            // the services with an empty message.
            override fun onError(errorCode: Int) {
                super.onError(errorCode)
                MLog.error(tag, "onError error:$errorCode")

                joinState = JoinRoomState.FAIL
                mediaServices.forEach { it.onJoinFail(errorCode, "") }
            }

            override fun onFirstLocalVideoFrameSent(elapsedTime: Int) {
                super.onFirstLocalVideoFrameSent(elapsedTime)

                // mMediaEvents comes from IMediaRoom.
                mMediaEvents.forEach { listener ->
                    listener.onFirstVideoFrameSent()
                }
            }
        }

    /**
     * The most recent audienceCheckWatchLinkValid call, replayed by onNoStream; leave and
     * bizStopLinkMic drop it.
     */
    private var pendingRunnable: Runnable? = null

    /**
     * Creating the stream manager here attaches the listener before prefetchVideo or
     * listenerLineInfo can request lines.
     */
    init {
        getStreamManager()?.addStreamListener(streamStatusListener)
    }


    /**
     * A null room id counts as changed.
     */
    fun isCidChanged(newCid: String?): Boolean {
        return cid != newCid
    }

    /**
     * A callback that is not a VoiceSdkListener is ignored, and the previous callback stays.
     * Resetting preloading allows a new prefetch. The Thunder listener is registered before the
     * strategy, which is created and started on first use, receives onJoin.
     */
    override fun join(watchLiveCallback: Any) {
        MLog.info(tag, "join voice room")

        if (watchLiveCallback is VoiceSdkListener) {
            this.watchLiveCallback = watchLiveCallback
            mediaServices.forEach { it.setWatchLiveCallback(watchLiveCallback) }
        }
        preloading = false
        joinState = JoinRoomState.JOINING
        mediaServices.forEach { it.onJoining() }
        liveService.registerAbsThunderEventListener(thunderEventListener)
        getWatchStrategy().onJoin()

    }

    /**
     * Dropping the strategy makes the next getWatchStrategy build and start a fresh one. The
     * listener is removed before the SDK leaves. Pending replays and listeners are cleared so that
     * late events reach nobody.
     */
    override fun leave() {
        super.leave()
        MLog.info(tag, "leave voice room mStreamManager:$streamManager")

        mediaServices.forEach { it.onDestroy() }
        watchStrategy?.stop()
        watchStrategy = null
        VoiceLiveSdk.unregisterThunderListener(liveService, thunderEventListener)
        VoiceLiveSdk.leave(liveService)

        joinState = JoinRoomState.LEAVE
        state = leaveState
        forceSourceWatch = false

        pendingRunnable = null
        noMatchCallback = null
        watchStateListener = null
    }

    /**
     * The setting is read only when the environment settings are shown, and a value of 1 disables
     * prefetching; the default of -1 lets it run. Prefetching also needs preloading to be false
     * and PreloadManager to be enabled. Otherwise the call only resets startTs. Streams requested
     * by listenLineInfo come back through streamStatusListener.
     */
    fun prefetchVideo(middleWareInfo: String) {
        startTs = SystemClock.elapsedRealtime()
        var settingWatchType = -1
        if (SystemUtils.isShowEnvSetting()) {
            settingWatchType = SettingFlags.getIntValue("key_use_source_watch", -1)
        }

        MLog.info(
            tag, "prefetchVideo settingWatchType:$settingWatchType, "
                    + "lunMicChannel:${false}, info:${middleWareInfo.length}"
        )

        if (!preloading) {
            if (settingWatchType != 1) {
                if (PreloadManager.isPreloadEnabled()) {
                    preloader = PreloadManager.createPreloader(getWatcherManager(), mediaInterface)
                    preloading = true
                    state = prefetchState
                    getStreamManager()?.listenLineInfo(middleWareInfo)
                }
            }
        }
    }

    /**
     * Leaves preloading and state as they are, so prefetchVideo stays blocked until the next join.
     */
    fun stopPrefetchVideo() {
        MLog.info(tag, "stopPrefetchVideo")

        preloader?.stop()
        preloader = null
    }

    override fun startWatchVideo(
        uid: Long,
        codeRate: String,
        container: ViewGroup,
        callback: OnNoMatchCodeRateCallback?
    ) {
        startWatchVideoInternal(uid, codeRate, container, callback, true)
    }

    /**
     * Stores the rate and callback for the HD upgrade and the quality report. The strategy returns
     * the stream it chose. A ThunderVideoStreamInfo sets forceSourceWatch and tells the listener
     * (false, -3) on the main thread. Any other result, null included, clears the flag and calls
     * stopRemoteAudioStream for the anchor uid.
     */
    private fun startWatchVideoInternal(
        uid: Long,
        rate: String,
        parent: ViewGroup,
        noMatchListener: OnNoMatchCodeRateCallback?,
        useCdnFirst: Boolean
    ) {
        codeRate = rate
        noMatchCallback = noMatchListener

        val watchingItem =
            getWatchStrategy().startWatchVideo(uid, codeRate, parent, noMatchCallback, useCdnFirst)
        forceSourceWatch = watchingItem is ThunderVideoStreamInfo

        if (forceSourceWatch) {
            YYTaskExecutor.postToMainThread {
                watchStateListener?.onAudienceWatch(false, -3)
            }
        } else {
            liveService.audioLiveService.stopRemoteAudioStream(uid.toString(), true)
        }

    }

    /**
     * Not synchronized; it is created once, added to mediaServices and given any stored callback.
     */
    override fun getStreamManager(): IStreamManager? {
        if (streamManager == null) {
            streamManager = VoiceRoomStreamManager(cid, liveService, mediaInterface.context, mediaDataProvider)
            mediaServices.add(streamManager!!)
            watchLiveCallback?.let { streamManager?.setWatchLiveCallback(it) }
        }

        return streamManager
    }

    /**
     * The video-play, watch-fail and entry-provider hooks are attached only at creation.
     */
    override fun getWatcherManager(): IWatcherManager? {
        if (watcherManager == null) {
            watcherManager = VoiceRoomLiveManager(cid, liveService, mediaInterface.context, mediaDataProvider)
            mediaServices.add(watcherManager!!)
            val liveManager = watcherManager as VoiceRoomLiveManager
            watchLiveCallback?.let { liveManager.setWatchLiveCallback(it) }

            liveManager.setOnVideoPlayListener(videoPlayListener)
            liveManager.setOnWatchFailCallback(watchFailCallback)
            liveManager.setInfoFetcher(enterEntryProvider)
        }

        return watcherManager
    }

    override fun getVoiceManager(): IVoiceManager {
        return voiceManagerLazy.value
    }

    /**
     * Same callback handling as join, without changing the join state.
     */
    override fun setWatchLiveCallback(callback: Any) {
        if (callback is VoiceSdkListener) {
            watchLiveCallback = callback
            mediaServices.forEach { it.setWatchLiveCallback(callback) }
        }
    }

    override fun enableAudioPlaySpectrum(enable: Boolean) {
        getWatcherManager()?.enableAudioPlaySpectrum(enable)

    }

    /**
     * Official rooms listen with an empty sid; other rooms use the callback's channel id, or an
     * empty string when there is no callback.
     */
    override fun listenerLineInfo() {
        MLog.info(tag, "listenerLineInfo state:$state")
        getStreamManager()?.let {
            val sid = if (mediaInterface.isOfficialRoom(cid)) "" else watchLiveCallback?.getChannelId() ?: ""
            it.listenLineInfo(sid)
        }
    }

    /**
     * Double-checked creation locked on the WatchLiveStrategy class, a lock shared by every room.
     * Official rooms get the Official strategy and all others get Personal. It is started at
     * creation with notifyStreamOpen as its stream-open callback.
     */
    private fun getWatchStrategy(): WatchLiveStrategy {
        if (watchStrategy == null) {
            synchronized(WatchLiveStrategy::class.java) {
                if (watchStrategy == null) {
                    val type = if (mediaInterface.isOfficialRoom(cid)) {
                        WatchLiveStrategyFactory.Type.Official
                    } else {
                        WatchLiveStrategyFactory.Type.Personal
                    }
                    watchStrategy = WatchLiveStrategyFactory.create(type, this)
                    watchStrategy?.start { uid, result -> notifyStreamOpen(uid, result) }
                }
            }
        }

        return watchStrategy!!
    }

    override fun isPlayingVideo(): Boolean {
        return getWatcherManager()?.isPlayingPreVideo() ?: false
    }

    fun setPreviewTotalShow() {
        MLog.info(tag, "setPreviewTotalShow mPreLoadStream:$preloadStream, mPreloader:$preloader")

        preloader?.onPreviewTotalShow(preloadStream)
    }

    /**
     * forceSourceWatch is set even when nothing switches. A switch happens only when the current
     * stream is CDN and the holder has a Thunder stream with the same uid; the CDN watch is
     * stopped and the Thunder stream plays in the same container.
     */
    override fun switchBroadcast() {
        forceSourceWatch = true
        val currentWatchingLive: StateContainer? = getWatcherManager()?.currentWatchingLive

        MLog.info(tag, "switchBroadcast start")

        val streamInfo: StreamInfo? = currentWatchingLive?.watchingStream
        val cdnStreamInfo: CdnStreamInfo? = streamInfo as? CdnStreamInfo
        cdnStreamInfo?.let {
            val streamHolder = getStreamManager()?.streamHolder
            val streams = streamHolder?.streams

            val findThunderStream = streams?.find {
                it is ThunderVideoStreamInfo && it.uid == cdnStreamInfo.uid
            }

            MLog.info(tag, "switchBroadcast findThunderStream;$findThunderStream")
            if (findThunderStream != null) {
                getWatcherManager()?.let {
                    val container: ViewGroup? = currentWatchingLive?.watchingView
                    it.stopWatchLive(cdnStreamInfo.uid)
                    it.watchLive(findThunderStream, container, From.FORCE_SWITCH_THUNDER)
                }
            }
        }
    }

    /**
     * Clears the source-watch and play-fail flags, so the next watch starts clean.
     */
    override fun stopWatchLive(uid: Long) {
        getWatcherManager()?.stopWatchLive(uid.toString())

        forceSourceWatch = false
        mediaData.cdnHasPlayFail = false
    }

    /**
     * Succeeds only while watching CDN and the holder has a CDN stream with the requested rate;
     * only then is codeRate updated. For example, requesting "hd" when only "sd" exists posts
     * onNoCodeRate to the main thread and leaves codeRate unchanged.
     */
    override fun changeCodeRate(codeRate: String, callback: OnNoMatchCodeRateCallback) {
        val currentWatchingLive: StateContainer? = getWatcherManager()?.currentWatchingLive
        MLog.info(tag, "changeCodeRate rate:$codeRate, currentWatchingLive:$currentWatchingLive")

        val currentStream: StreamInfo? = currentWatchingLive?.watchingStream
        val runnable = NoCodeRateRunnable(callback)

        val streamHolder = getStreamManager()?.streamHolder

        if (currentStream is CdnStreamInfo && streamHolder != null) {

            val streams = streamHolder.streams
            val find =
                streams.find { it is CdnStreamInfo && it.codeRate == codeRate }
            if (find != null) {
                YYTaskExecutor.postToMainThread(CodeRateChangedRunnable(callback))

                getWatcherManager()?.changeToCodeRate(find)
                callback.codeRadeChangeInfo("cdn " + codeRate)
                this.codeRate = codeRate
            } else {
                MLog.error(tag, "not find target stream!!!")
                YYTaskExecutor.postToMainThread(runnable)
            }
        } else {
            MLog.error(tag, "can not change:$currentStream")
            YYTaskExecutor.postToMainThread(runnable)
        }
    }


    /**
     * A null uid is checked as an empty string, and a null result counts as not playing. The call
     * answers onFail(-3) only when CDN is not playing and forceSourceWatch is set; otherwise it
     * answers success, even with CDN stopped. Each call stores itself for a replay from
     * onNoStream.
     */
    override fun audienceCheckWatchLinkValid(sid: String?, uid: Long?, otherSid: String?, otherUid: Long?, callback: ICommonCallback<Boolean>?) {
        val cdnPlaying: Boolean? = getWatcherManager()?.isCdnPlaying(uid?.toString() ?: "")

        MLog.info(
            tag, "audienceCheckWatchLinkValid sid:$sid, uid:$uid, otherAnchorSid:$otherSid, "
                    + "oUid:$otherUid, cdnPlaying:$cdnPlaying"
        )

        pendingRunnable = Runnable { audienceCheckWatchLinkValid(sid, uid, otherSid, otherUid, callback) }

        val fail = cdnPlaying != true
        if (fail && forceSourceWatch) {
            MLog.info(tag, "anchor system playing, change to watch other user")
            callback?.onFail(
                -3, "force using source watcher, biz need to use spilt mode!!!"
            )
        } else {
            MLog.info(tag, "cdn playing, no need to change")
            callback?.onSuccess(true)
        }
    }

    /**
     * Re-enables CDN preloading, clears the play-fail flag and forwards the mode to the stream
     * manager and strategy. startTs restarts in video mode and is zeroed otherwise.
     */
    override fun bizChangeToVideoMode(videoMode: Boolean) {
        cdnStopped = false
        mediaData.cdnHasPlayFail = false

        getStreamManager()?.bizChangeToVideoMode(videoMode)
        getWatchStrategy().bizChangeToVideoMode(videoMode)

        if (videoMode) {
            startTs = SystemClock.elapsedRealtime()
        } else {
            startTs = 0L
        }

        MLog.info(
            tag, "bizChangeToVideoMode mStartTs:$startTs ," +
                    "videoMode:$videoMode"
        )
    }

    override fun isAudienceWatchSourceLive(): Boolean {
        val stream = getWatcherManager()?.currentWatchingLive?.watchingStream
        return stream is ThunderVideoStreamInfo
    }

    override fun toString(): String {
        return "VoiceRoom(cid:$cid)"
    }

    /**
     * Also blocks preload starts from later stream arrivals until bizChangeToVideoMode.
     */
    override fun stopCdnWatch() {
        cdnStopped = true
        getWatcherManager()?.stopWatchCdn()
    }

    /**
     * Returns line info only for a CDN stream, and null for Thunder or when nothing is watched.
     */
    override fun getStreamInfo(): Any? {
        val currentWatchingLive = getWatcherManager()?.currentWatchingLive
        val watchingStream = currentWatchingLive?.watchingStream
        if (watchingStream is CdnStreamInfo) {
            return watchingStream.lineInfo
        }

        return null
    }

    /**
     * Stops onNoStream from replaying the last link check.
     */
    override fun bizStopLinkMic() {
        pendingRunnable = null
    }

    fun setEnterEntry(entry: Int) {
        mediaData.enterEntry = entry
    }

    /**
     * Stored in the shared data and also pushed to the SDK.
     */
    override fun setSceneId(scene: Long) {
        mediaData.sceneId = scene
        VoiceLiveSdk.setBlitzScene(liveService, scene)
    }

    override fun getLiveService(): ILiveService {
        return liveService
    }

    fun getMediaData(): MediaRoomData {
        return mediaData
    }

    /**
     * Never returns null; the first call also creates the voice manager.
     */
    fun getGameVoiceRoomHandler(): IGameVoiceRoomHandler? {
        return gameVoiceHandlerLazy.value
    }

    /**
     * Creates and starts the strategy if there is none yet.
     */
    fun refreshAnchorInfo(anchorUid: Long) {
        getWatchStrategy().updateWatchUid(anchorUid)
    }

    override fun setOnWatchStateListener(listener: OnWatchStateListener?) {
        watchStateListener = listener
    }
}
