/*
 * Runs video watching for one room cid. It keeps one StateContainer and at most one watcher per
 * uid, picking SimpleCdnWatcher for CdnStreamInfo and ThunderWatcher for ThunderVideoStreamInfo.
 * The same handler objects are set on every watcher. watchLive, watchPreviewLive and
 * preWatchCdnLive first get or create the uid's container and make it current, then get or create
 * the watcher and start it. The query methods read the container map, and onDestroy destroys the
 * watchers, stops players on container views and clears the map.
 */
package com.yy.voice.mediav1impl.room

import android.content.Context
import android.view.ViewGroup
import com.thunder.livesdk.video.ThunderPlayerView
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.hiyo.videorecord.IVideoPlayService
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.State
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.bean.ThunderVideoStreamInfo
import com.yy.hiyo.voice.base.mediav1.protocal.IWatcherManager
import com.yy.hiyo.voice.base.mediav1.protocal.OnParseVideoFailCallback
import com.yy.hiyo.voice.base.mediav1.protocal.OnVideoPlayListener
import com.yy.hiyo.voice.base.mediav1.protocal.OnVideoSizeChangeListener
import com.yy.hiyo.voice.base.mediav1.protocal.OnWatchVideoFailCallback
import com.yy.hiyo.voice.base.mediav1.protocal.ParseFail
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.mediav1impl.CdnLineSelector
import com.yy.voice.mediav1impl.watcher.BaseWatcher
import com.yy.voice.mediav1impl.watcher.EnterEntryProvider
import com.yy.voice.mediav1impl.watcher.PlayConfig
import com.yy.voice.mediav1impl.watcher.SimpleCdnWatcher
import com.yy.voice.mediav1impl.watcher.ThunderWatcher
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceLiveSdk
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceSdkListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.component.business.utils.ATHVideoUtils

class VoiceRoomLiveManager constructor(
    private val cid: String,
    private val liveService: ILiveService,
    context: Context,
    managerConfig: LiveManagerConfig
) : BaseLiveManager(context, managerConfig), IWatcherManager {

    /**
     * Carries the cid so log lines from managers of different rooms can be told apart;
     * ParseFailHandler logs under it too.
     */
    internal val logTag = "VoiceRoomLiveManager_$cid"

    /**
     * Keyed by uid string. Containers are created lazily by getOrCreateContainer and removed only
     * when onDestroy clears the map.
     */
    private val containers = ConcurrentHashMap<String, StateContainer>()

    /**
     * Held while iterating containers in enableAudioPlaySpectrum, registerOnVideoPlayListener and
     * onDestroy; the other readers of containers do not take it.
     */
    private val playLock = Object()

    /**
     * The container last touched by preWatchCdnLive or watchLive. It is read by
     * getCurrentWatchingLive, getCacheWatchView and the size replay in
     * registerOnVideoSizeChangeListener.
     */
    private var currentContainer: StateContainer? = null

    internal var videoPlayListener: OnVideoPlayListener? = null

    internal var watchFailCallback: OnWatchVideoFailCallback? = null

    init {
        // Runs at construction, before any watcher exists, with a null argument.
        ServiceManagerProxy.getService(IVideoPlayService::class.java).initVideoPlaySdk(null)
    }

    /**
     * Copy-on-write, so ParseFailHandler can iterate it while callbacks are added or removed. Null
     * entries are allowed and are skipped on dispatch.
     */
    internal val parseFailCallbacks = CopyOnWriteArrayList<OnParseVideoFailCallback?>()

    /**
     * Keyed by uid; getOrCreateWatcher replaces the entry when the stream kind for that uid
     * changes.
     */
    private val watchers = ConcurrentHashMap<String, BaseWatcher>()
    private val watchersLock = Object()

    /**
     * One view shared by every preload. It is built on first use; getPreVideoView and
     * getCacheWatchView can also force its creation.
     */
    private val mPreVideoPlayView by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ThunderPlayerView(context)
    }

    //IWatcherManager 主动注册的监听
    internal val sizeChangeListeners = CopyOnWriteArrayList<OnVideoSizeChangeListener?>()
    internal val playListeners = CopyOnWriteArrayList<OnVideoPlayListener?>()
    internal val watchFailCallbacks = CopyOnWriteArrayList<OnWatchVideoFailCallback?>()

    /**
     * This instance, and the two below it, are set on every watcher each time getOrCreateWatcher
     * runs.
     */
    private val sizeChangeHandler = SizeChangeHandler(this)

    private val playHandler = PlayHandler(this)

    private val watchFailHandler = WatchFailHandler(this)

    /**
     * It is never set on a watcher; only watchPreviewLive calls it directly.
     */
    private val parseFailHandler = ParseFailHandler(this)

    /**
     * Null until setInfoFetcher is called. A watcher receives the current value only the next time
     * getOrCreateWatcher returns it.
     */
    private var infoFetcher: EnterEntryProvider? = null

    /**
     * Set only by preLoadStream, and only for a CDN stream whose lineInfo is a LineStreamInfo.
     */
    private var preloadedStream: StreamInfo? = null

    /**
     * A single slot, separate from the playListeners list; each call replaces the previous
     * listener.
     */
    fun setOnVideoPlayListener(l: OnVideoPlayListener) {
        this.videoPlayListener = l
    }


    /**
     * Marks the uid's container as PREVIEW and makes it current before preloading into the shared
     * pre-video view, not a caller-supplied one.
     */
    override fun preWatchCdnLive(streamInfo: CdnStreamInfo) {
        MLog.info(logTag, "preWatchCdnLive streamInfo:$streamInfo")
        val container = getOrCreateContainer(streamInfo.uid)
        currentContainer = container
        container.from = From.PREVIEW
        getOrCreateWatcher(streamInfo, container).preLoad(streamInfo, mPreVideoPlayView)
    }

    /**
     * Watchers that already exist get the listener here; watchers fetched later get theirs from
     * resolveVoiceManager inside getOrCreateWatcher.
     */
    override fun setWatchLiveCallback(callback: Any) {
        super.setWatchLiveCallback(callback)
        if (callback is VoiceSdkListener) {
            synchronized(watchersLock) {
                watchers.values.forEach {
                    it.setVoiceSdkListener(callback)
                }
            }
        }
    }

    private fun getWatcher(uid: String): BaseWatcher? {
        return watchers[uid]
    }

    /**
     * Any StreamInfo subtype other than these two throws NullPointerException, so callers must
     * pass one of them.
     */
    private fun newWatcher(info: StreamInfo, container: StateContainer): BaseWatcher {
        return when (info) {
            is CdnStreamInfo -> {
                SimpleCdnWatcher(cid, liveService, container, config())
            }
            is ThunderVideoStreamInfo -> {
                ThunderWatcher(cid, liveService, container, config())
            }
            else -> {
                throw NullPointerException()
            }
        }
    }

    /**
     * A watcher of the wrong kind for this uid is destroyed before a new one is made; a matching
     * one is reused. Listeners, config, enter-entry provider and SDK listener are set again either
     * way, so a reused watcher picks up the current ones.
     */
    private fun getOrCreateWatcher(info: StreamInfo, container: StateContainer): BaseWatcher {
        val current = watchers[info.uid]
        var watcher: BaseWatcher = run {
            if (current == null) {
                newWatcher(info, container)
            } else if (info is CdnStreamInfo && current !is SimpleCdnWatcher) {
                current.onDestroy()
                newWatcher(info, container)
            } else if (info is ThunderVideoStreamInfo && current !is ThunderWatcher) {
                current.onDestroy()
                newWatcher(info, container)
            } else {
                current
            }
        }
        watchers[info.uid] = watcher
        watcher.setOnVideoPlayListener(playHandler)
        watcher.setOnVideoSizeChangeListener(sizeChangeHandler)
        watcher.setOnWatchFailCallback(watchFailHandler)
        watcher.config = playConfig()
        watcher.setEnterEntryProvider(this.infoFetcher)
        // When resolveVoiceManager returns null, a reused watcher keeps whatever SDK listener it
        // already had.
        resolveVoiceManager()?.let { watcher.setVoiceSdkListener(it) }
        return watcher
    }

    /**
     * Later calls with the same uid get the same object, so preview and full watch share one
     * container and overwrite each other's from.
     */
    private fun getOrCreateContainer(uid: String): StateContainer {
        return containers[uid] ?: StateContainer(null).also {
            containers[uid] = it
        }
    }

    /**
     * Checks every container regardless of its from value, so a non-preview stream in PLAYING also
     * returns true.
     */
    override fun isPlayingPreVideo(): Boolean {
        return this.containers.values.any { it.state == State.PLAYING }
    }

    /**
     * Looks only at the stream kind, not the state. An unknown uid or a Thunder stream gives
     * false.
     */
    override fun isCdnPlaying(uid: String): Boolean {
        val playing = containers[uid]?.watchingStream
        return playing is CdnStreamInfo
    }

    override fun hasCdnPlay(): Boolean {
        return this.containers.values.any { it.watchingStream is CdnStreamInfo }
    }

    /**
     * True only before any container is created, or after onDestroy has cleared them.
     */
    override fun waitStartWatch(): Boolean {
        return this.containers.isEmpty()
    }

    /**
     * A null view or a destroyed manager returns without creating a container. The container's
     * from is set before the watcher is fetched and started.
     */
    override fun watchLive(streamInfo: StreamInfo, container: ViewGroup?, from: From) {
        MLog.info(logTag, "watchLive stream:$streamInfo, v:$container, isDestroy:${isDestroy()}")
        container ?: return
        if (isDestroy()) {
            return
        }
        val stateContainer = getOrCreateContainer(streamInfo.uid)
        stateContainer.from = from
        currentContainer = stateContainer
        // Only CHANGE_CODE_RATE sets the third PlayConfig flag; every case takes the fourth from
        // from.mutateVoice.
        val cfg = when (from) {
            From.CHANGE_CODE_RATE -> PlayConfig(false, false, true, from.mutateVoice)
            else -> PlayConfig(false, false, false, from.mutateVoice)
        }
        val watcher = getOrCreateWatcher(streamInfo, stateContainer)
        watcher.startWatch(container, streamInfo, cfg)
    }

    /**
     * Each failure path reports through parseFailHandler: an empty string gives ERR_INPUT_ERROR,
     * while no parsed lines or no selected line gives ERR_NO_CDN. On success the "sd" line
     * selected by CdnLineSelector is watched with EXT_LIST_PREVIEW.
     */
    fun watchPreviewLive(middleWareInfo: String, container: ViewGroup) {
        MLog.info(logTag, "loadExtVideo info: $middleWareInfo, container:$container")

        val logAndNotify = { type: ParseFail, msg: String ->
            MLog.error(logTag, msg)
            parseFailHandler.onParseVideoFailCallback(type, msg)
        }

        if (middleWareInfo.isEmpty()) {
            logAndNotify(ParseFail.ERR_INPUT_ERROR, "argument invalid. cid or middleWare is null or empty.")
            return
        }
        val parseLineStreamInfo = ATHVideoUtils.parseLineStreamInfo(middleWareInfo)
        if (!parseLineStreamInfo.isNullOrEmpty()) {
            val selected = CdnLineSelector.selectLine("sd", parseLineStreamInfo)
            if (selected == null) {
                logAndNotify(ParseFail.ERR_NO_CDN, "get cdn from list error")
                return
            }
            // The uid is the first joined uid, or "0" when none are listed.
            val info = CdnStreamInfo(StreamType.STREAM_TYPE_CDN_AV,
                if (selected.joinUids.isEmpty()) {
                    "0"
                } else {
                    // With joinUids [123, 456], the uid is "123".
                    selected.joinUids[0].toString()
                }, selected, selected.streamDefinition)
            watchLive(info, container, From.EXT_LIST_PREVIEW)
        } else {
            logAndNotify(ParseFail.ERR_NO_CDN, "midwareinfo parse without cdn info")
        }
    }

    fun hasVideoPlaying(): Boolean {
        return this.containers.values.any { it.state == State.PLAYING }
    }

    /**
     * If several CDN containers have views, the last one in map iteration order wins. When none
     * does, null is still passed to the SDK.
     */
    override fun enableAudioPlaySpectrum(enable: Boolean) {
        var playingView: ViewGroup? = null
        synchronized(playLock) {
            this.containers.forEach {
                if (it.value.watchingStream is CdnStreamInfo && it.value.watchingView != null) {
                    playingView = it.value.watchingView
                }
            }
        }
        VoiceLiveSdk.enableAudioIndication(liveService, enable, playingView)
    }

    /**
     * Only the watcher is told to stop; the container stays in the map with its state.
     */
    override fun stopWatchLive(uid: String) {
        val stateInfo = this.containers[uid]
        MLog.info(logTag, "stopWatchLive uid:$uid, state:$stateInfo")
        getWatcher(uid)?.stopWatchLive()
    }

    /**
     * 停止所有cdn预览
     */
    fun stopPreviewLive() {
        MLog.info(logTag, "stopPreviewVideo")
        stopWatchCdn()
    }

    /**
     * The Long uid is turned into the string key, for example 42L becomes "42". The result needs
     * LOADING or PLAYING plus a non-null view.
     */
    fun isLoadingOrWatching(uid: Long): Boolean {
        val stateInfo = this.containers[uid.toString()]
        return (stateInfo?.state == State.PLAYING || stateInfo?.state == State.LOADING) && stateInfo.watchingView != null
    }

    override fun getCurrentWatchingLive(): StateContainer? {
        return this.currentContainer
    }

    /**
     * Replays a CDN stream into the view already showing this uid, using CHANGE_CODE_RATE. A
     * non-CDN stream, or a uid with no view, does nothing.
     */
    override fun changeToCodeRate(find: StreamInfo) {
        MLog.info(logTag, "changeToCodeRate find:$find")
        val current = this.containers[find.uid]
        val render = current?.watchingView
        if (find is CdnStreamInfo && render != null) {
            watchLive(find, render, From.CHANGE_CODE_RATE)
        }
    }

    fun setPreviewTotalShow() {

    }

    override fun getPreVideoView(): ViewGroup? {
        return mPreVideoPlayView
    }

    /**
     * A listener already in the list is ignored. With notifyWhenAdd, only the current container's
     * size is replayed, once, and the uid is "" when it has no watching stream.
     */
    override fun registerOnVideoSizeChangeListener(l: OnVideoSizeChangeListener?, notifyWhenAdd: Boolean) {
        if (this.sizeChangeListeners.contains(l)) {
            return
        }
        this.sizeChangeListeners.add(l)
        if (notifyWhenAdd) {
            if (currentContainer?.hasValidSize() == true) {
                currentContainer?.let {
                    val uid = it.watchingStream?.uid ?: ""
                    l?.onVideoSizeChangeListener(uid, it.width, it.height, it.rotation)
                }
            }
        }
    }

    override fun unregisterOnVideoSizeChangeListener(l: OnVideoSizeChangeListener?) {
        this.sizeChangeListeners.remove(l)
    }

    /**
     * The new listener gets onVideoPlay for each container that is already playing. The !! means
     * isPlaying containers must have a watchingStream.
     */
    override fun registerOnVideoPlayListener(l: OnVideoPlayListener?) {
        if (playListeners.contains(l)) {
            return
        }
        playListeners.add(l)
        synchronized(playLock) {
            this.containers.values.forEach {
                if (it.isPlaying()) {
                    l?.onVideoPlay(it.watchingStream!!)
                }
            }
        }
    }

    override fun unregisterOnVideoPlayListener(l: OnVideoPlayListener?) {
        this.playListeners.remove(l)
    }

    override fun registerOnWatchVideoFailCallback(callback: OnWatchVideoFailCallback?) {
        if (!watchFailCallbacks.contains(callback)) {
            watchFailCallbacks.add(callback)
        }
    }

    override fun unRegisterOnWatchVideoFailCallback(callback: OnWatchVideoFailCallback?) {
        watchFailCallbacks.remove(callback)
    }

    fun setOnWatchFailCallback(onWatchFailCallback: OnWatchVideoFailCallback) {
        watchFailCallback = onWatchFailCallback
    }

    /**
     * addIfAbsent does the duplicate check and the insert atomically, unlike the contains-then-add
     * in the other register methods.
     */
    fun registerOnParseVideoFailCallback(callback: OnParseVideoFailCallback?) {
        parseFailCallbacks.addIfAbsent(callback)
    }

    fun unRegisterOnParseVideoFailCallback(callback: OnParseVideoFailCallback?) {
        parseFailCallbacks.remove(callback)
    }

    /**
     * Falls back to the shared preview view when there is no current container or it has no view.
     */
    fun getCacheWatchView(): ViewGroup? {
        return getCurrentWatchingLive()?.watchingView ?: getPreVideoView()
    }

    override fun onJoinSuccess() {
        super.onJoinSuccess()
    }

    /**
     * Order: the base teardown first, then watcher destruction, then stopping players on container
     * views before the map is cleared. Of the listener lists, only sizeChangeListeners and
     * parseFailCallbacks are cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        synchronized(watchersLock, {
            watchers.values.forEach { it.onDestroy() }
        })
        synchronized(playLock, {
            this.containers.forEach {
                val view = it.value.watchingView
                if (view != null) {
                    VoiceLiveSdk.stopBlitzMediaPlayer(liveService, view, it.value.from)
                }
            }
            this.containers.clear()
        })
        sizeChangeListeners.clear()
        parseFailCallbacks.clear()
    }

    /**
     * 停止所有的cdn预览，停止拉流
     */
    override fun stopWatchCdn() {
        // Only CDN watchers with a watching view are destroyed, and they stay in the watchers map.
        synchronized(watchersLock, {
            this.watchers.forEach {
                if (it.value is SimpleCdnWatcher) {
                    val watcher = it.value
                    if (watcher.watchState.watchingView != null) {
                        val info = watcher.watchState.watchingStream
                        MLog.info(logTag, "stopWatchCdn stream:${info}")
                        it.value.onDestroy()
                    }
                }
            }
        })
    }

    /**
     * Anything other than a CDN stream with a LineStreamInfo line is only logged.
     */
    override fun preLoadStream(find: StreamInfo?) {
        MLog.info(logTag, "preLoadStream find:$find")
        val target = find as? CdnStreamInfo
        val line = target?.lineInfo as? LineStreamInfo
        if (line != null) {
            this.preloadedStream = find
            VoiceLiveSdk.startPreloadIfEnabled(liveService, line)
        }
    }

    /**
     * Affects only watchers returned by later getOrCreateWatcher calls.
     */
    fun setInfoFetcher(mInfoFetcher: EnterEntryProvider) {
        this.infoFetcher = mInfoFetcher
    }

    fun getLiveService(): ILiveService {
        return this.liveService
    }
}
