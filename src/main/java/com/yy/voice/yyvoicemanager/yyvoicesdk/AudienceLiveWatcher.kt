/*
 * Plays an audience live stream over CDN lines, driven by a small integer state machine.
 * listenLineInfo registers for line recommendations and a broadcast, and changeToVideo enters the
 * switching state. The recommendation callback caches candidate lines under lock and moves to
 * watching, after which startWatchLive picks a line by code rate and hands it to playStream.
 * playStream starts the media player with a handler that forwards audio, video and mix events to
 * watchCallback and to open hooks, and it can retry another definition when playback fails. Two
 * main-thread timeouts guard line selection and the first video frame, failures reach
 * statusCallback as negative codes, and stopWatchLive and onDestroy tear the player, timers and
 * listeners down.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.yy.appbase.abtest.newab.NewABDefine
import com.yy.appbase.extensions.setInvisibleRight
import com.yy.appbase.extensions.setVisibleRight
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.FP
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.SystemUtils
import com.yy.base.utils.ToastUtils
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.yyvoicemanager.QualityReporter
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.BufferWatcher.BufferListener
import com.yy.yylite.commonbase.hiido.HiidoStatis
import java.nio.ByteBuffer
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.wath.AudienceCDNStatus
import tv.athena.live.api.wath.MediaProtocol
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.player.AbsMediaPlayerEventHandler
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ATHLiveMixVideoInfo
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo
import tv.athena.live.player.bean.ProxyAudioVolumeInfo

/**
 * 音频直播观看者
 */
open class AudienceLiveWatcher(var watchCallback: VoiceSdkListener?) : LiveWatcher {

    private var isStopped = false
    /**
     * When true, startWatchLive rejects every line and reports -1.
     */
    private var isPlayingChannel = false

    /**
     * Set when onPlayerError switches to another definition. The next status 1 in onPlayStatus
     * clears it and skips the stopped notification, and onPlayerError uses it to hold back the
     * all-fail report.
     */
    @Volatile
    private var isChangingRate = false

    /**
     * Line most recently passed to playStream; null before the first play and after stopWatchLive.
     * onDestroy, the CDN END handler, the error handler and onAudioPlayData all read it.
     */
    @Volatile
    var lastLineInfo: LineStreamInfo? = null
        private set

    /** 禁忌分辨率管理器  */
    private val failedStreamDefinitions: HashSet<String> = HashSet()

    /**
     * Guards lineStreamInfos, which the recommendation callback replaces while startWatchLive,
     * onPlayerError and stopWatchLive read or clear it.
     */
    private val lock = Any()

    /**
     * Set by listenLineInfo. Recommendations whose first line names another streamRoomId are
     * dropped, and broadcast registration and the player both use it.
     */
    @Volatile
    private var channelId: String? = null
    private var statusCallback: WatchFailureListener? = null
    protected var liveService: ILiveService? = null
        private set
    private var streamStateListener: JoinThunderListener? = null
    protected var watchView: View? = null
        private set

    /**
     * Set by startWatchLive; it is the uid string passed in the video size, playing and stopped
     * callbacks, and onDestroy passes it to stopWatchLive.
     */
    @Volatile
    private var roomOwnerUid: Long = 0L
    /**
     * Latest recommended lines; each recommendation replaces the whole list, and stopWatchLive
     * clears it.
     */
    val lineStreamInfos: MutableList<LineStreamInfo> = ArrayList()
    private var statisticCallback: LiveInfoListener? = null

    /**
     * Holds one of the STATE_ constants from the companion; SDK callbacks and public methods both
     * write it.
     */
    @Volatile
    protected var state = 0
    private var bufferListener: BufferListener? = null

    // 是否开启超时任务
    @Volatile
    private var timeoutEnabled = true

    // 切换流失败是否切换为CDN
    @Volatile
    private var autoChangeCdnWhenFail = false

    // 是否已收到过视频播放回调
    @Volatile
    private var videoPlayed = false

    /**
     * 重置
     */
    override fun onDestroy() {
        super.onDestroy()
        // Stops the player only while watching, or mid-switch once a line has already been
        // started; in any other state there is no player to stop.
        if (state == STATE_WATCHING_CDN || lastLineInfo != null && state == STATE_CHANGINGCDN) {
            stopWatchLive(roomOwnerUid, true)
        }
        state = STATE_INIT
        statusCallback = null
        watchCallback?.setWatching(false)
        watchCallback = null
        failedStreamDefinitions.clear()
        // Unregisters with the channelId still set, and cancels both timeouts so neither runs
        // after destroy.
        unregisterListener()
        YYTaskExecutor.removeRunnableFromMainThread(timeoutTask)
        cancelCdnTimeout()
    }

    override fun setStatusCallback(callback: WatchFailureListener?) {
        statusCallback = callback
    }

    override fun setListener(listener: JoinThunderListener?) {
        streamStateListener = listener
    }

    /**
     * 监听线路信息，提前去选择cdn
     */
    open fun listenLineInfo(channel: String?, service: ILiveService?) {
        MLog.info(TAG, "listenerLineInfo channel:$channel, cur:$state")
        liveService = service
        channelId = channel
        // A new channel starts with every definition eligible for retry; both registrations below
        // use the liveService and channelId set just above, so they must come after.
        failedStreamDefinitions.clear()
        registerLineStreamListener()
        registerBroadcast()
    }

    fun getlastLineInfo(): LineStreamInfo? {
        return lastLineInfo
    }

    private fun registerLineStreamListener() {
        // Start of selection timing: each recommendation and CDN END reports the time elapsed
        // since registration, not since changeToVideo.
        val startTime = SystemClock.elapsedRealtime()
        VoiceLiveSdk.setLineStreamListener(liveService) {
            onAudienceLineStreamInfoArrive { lineStreamInfoList -> MLog.info(TAG, "onAudienceLineStreamInfoArrive list:$lineStreamInfoList") }
            onAudienceLineStreamLeave { lineStreamInfoList -> MLog.info(TAG, "onAudienceLineStreamLeave list:$lineStreamInfoList") }
            onRecommendLineStream { list: List<LineStreamInfo> ->
                val time = SystemClock.elapsedRealtime() - startTime
                MLog.info(TAG, "onRecommendLineStream list:$list, mCurState:$state")
                if (isStopped) {
                    return@onRecommendLineStream
                }
                // A non-empty list must belong to the current channel, judged by its first entry;
                // an empty list passes and empties the cache.
                if (!FP.empty(list)) {
                    val info = list.firstOrNull()
                    if (info?.streamRoomId != channelId) {
                        MLog.error(TAG, "onRecommendLineStream sid not equal!!!")
                        return@onRecommendLineStream
                    }
                }

                // A recommendation arrived, so the selection timeout is cancelled even when no
                // switch is pending.
                YYTaskExecutor.removeRunnableFromMainThread(timeoutTask)
                var empty = false
                var joinUid = 0L
                // Replace and read under lock so startWatchLive never scans a half-replaced list;
                // the first line's first join uid is the one reported below.
                synchronized(lock) {
                    lineStreamInfos.clear()
                    lineStreamInfos.addAll(list)
                    empty = lineStreamInfos.isEmpty()
                    joinUid = lineStreamInfos.firstOrNull()?.joinUids?.firstOrNull() ?: 0L
                }
                // Lines are cached in every state, but only a pending changeToVideo turns them
                // into a watch. For example, in INIT the list is kept, and a later changeToVideo
                // notifies at once from it.
                if (state != STATE_CHANGINGCDN) {
                    return@onRecommendLineStream
                }
                // The move to watching comes before the checks, so an empty list or a zero join
                // uid ends the switch with -6 and return code 1. Success reports 0 instead.
                state = STATE_WATCHING_CDN
                if (empty || joinUid <= 0) {
                    HiidoStatis.reportAppMonitorReturnCode("live/streamselect", time, "1")
                    MLog.error(TAG, "no match line info!!!")
                    statusCallback?.onWatchLiveFailed(-6, "recomment list empty")
                    return@onRecommendLineStream
                }
                HiidoStatis.reportAppMonitorReturnCode("live/streamselect", time, "0")
                // Success reaches watchCallback as onRemoteVideoStopped with the join uid and
                // false; stopWatchLive and a later status 1 pass true instead.
                watchCallback?.onRemoteVideoStopped(joinUid.toString(), false)
            }
            onAudienceCDNStatus { status ->
                MLog.info(TAG, "onAudienceCDNStatus $status, mCur:$state, videoOpen:${videoOpenChecker?.isVideoOpen()}")

                // When the checker says video is already open, an END while still INIT marks the
                // watcher IDLE, so a later changeToVideo reports -5 instead of switching.
                if (videoOpenChecker != null && videoOpenChecker?.isVideoOpen() == true && state == STATE_INIT && status == AudienceCDNStatus.END) {
                    state = STATE_IDLE
                    return@onAudienceCDNStatus
                }

                // Otherwise END matters only during a switch: with no line played yet it reports
                // -5, and with one played it reports -4.
                if (state != STATE_CHANGINGCDN || status != AudienceCDNStatus.END) {
                    return@onAudienceCDNStatus
                }
                val time = SystemClock.elapsedRealtime() - startTime
                HiidoStatis.reportAppMonitorReturnCode("live/streamselect", time, "2")
                YYTaskExecutor.removeRunnableFromMainThread(timeoutTask)
                if (null == lastLineInfo) {
                    notifyOldVersion()
                } else {
                    statusCallback?.onWatchLiveFailed(-4, "start watching but cdn invoke end error!!")
                }
            }
        }
    }

    /**
     * SDK版本兼容
     */
    private fun notifyOldVersion() {
        statusCallback?.onWatchLiveFailed(-5, "old version live")
    }

    override fun startWatchLive(service: ILiveService?, view: View, roomOwnerUid: Long, channel: String, codeRate: String, callback: OnNoMatchCodeRateCallback?) {
        liveService = service
        watchView = view
        this.roomOwnerUid = roomOwnerUid
        val resultCode: Int
        var info: LineStreamInfo? = null
        var targetCdnInfo: LineStreamInfo? = null
        // Drops any pending selection timeout; playStream arms the chosen line's own load timeout.
        YYTaskExecutor.removeRunnableFromMainThread(timeoutTask)

        // Scans the non-Thunder lines: an exact codeRate match becomes the target, and every other
        // line overwrites info, so info ends as the last non-matching line. With lines [hd, sd],
        // codeRate sd plays sd (result 0), codeRate fhd falls back to sd (result 1), and no usable
        // line gives -1 and result 4.
        synchronized(lock) {
            for (lineinfo in lineStreamInfos) {
                if (isThunderProtocol(lineinfo)) {
                    continue
                }
                if (codeRate == lineinfo.streamDefinition) {
                    targetCdnInfo = lineinfo
                } else {
                    info = lineinfo
                }
            }
        }
        MLog.info(TAG, "startWatchLive roomOwnerUid:$roomOwnerUid, channel:$channel, codeRate:$codeRate, mAudientInfo:$info, mTargetCdnInfo:$targetCdnInfo")
        when {
            null != targetCdnInfo && !isPlayingChannel -> {
                resultCode = 0
                playStream(targetCdnInfo!!, view, callback)
            }

            null != info && !isPlayingChannel -> {
                resultCode = 1
                playStream(info!!, view, callback)
            }

            else -> {
                state = STATE_INIT
                statusCallback?.onWatchLiveFailed(-1, "info not match!!!")
                resultCode = 4
            }
        }
        HiidoStatis.reportAppMonitorReturnCode("live/watchline", 0L, resultCode.toString())
    }

    private fun showCodeRateToast(info: LineStreamInfo, callback: OnNoMatchCodeRateCallback?) {
        // Acts only in debuggable builds of the radio plugin: it toasts whether the line is the
        // Thunder source or a CDN definition and passes the same text to the callback.
        if (RuntimeContext.sIsDebuggable && "radio" == RuntimeContext.getChannelPluginId()) {
            val sb = StringBuilder()
            sb.append(if (info.mediaProtocol == MediaProtocol.THUNDER_BOLOT) "源流观看" else "cdn观看:" + info.streamDefinition)
            ToastUtils.showToast(RuntimeContext.sApplicationContext, sb.toString(), Toast.LENGTH_SHORT)
            callback?.codeRadeChangeInfo(sb.toString())
        }
    }

    /**
     * Cancels the load timeout armed by playStream; runs on first video frame, on a handled player
     * error, on stop and on destroy.
     */
    internal fun cancelCdnTimeout() {
        YYTaskExecutor.removeRunnableFromMainThread(mLoadCdnTimeoutTask)
    }

    /**
     * 快速清晰度切换
     * 传递需要切换的LineStreamInfo
     */
    private fun playStream(info: LineStreamInfo, view: View, callback: OnNoMatchCodeRateCallback?) {
        // Cancel before posting so each line has one pending load timeout; a retry from
        // onPlayerError re-arms it for the new line.
        cancelCdnTimeout()
        YYTaskExecutor.postToMainThread(mLoadCdnTimeoutTask, loadCdnUrlTimeout)
        // Recorded before the player starts, so the error handler knows which definition failed
        // and stop and destroy know a player exists.
        lastLineInfo = info
        showCodeRateToast(info, callback)
        view.setVisibleRight()
        MLog.info(TAG, "setCodeRate info:$info, v:$view")
        // The player attaches to view as a ViewGroup. Each call builds a new handler that captures
        // callback, so retries started from it keep the same callback.
        VoiceLiveSdk.startBlitzMediaPlayer(liveService, view as ViewGroup, channelId
                ?: "", info, true, object : AbsMediaPlayerEventHandler() {
            override fun onATHRecMixVideoInfo(
                    player: IAthLiveMediaPlayer?,
                    mixWidth: Int,
                    mixHeight: Int,
                    mixUid: Int,
                    info: ArrayList<ATHMixLayoutVideoInfo>
            ) {
                super.onATHRecMixVideoInfo(player, mixWidth, mixHeight, mixUid, info)
                this@AudienceLiveWatcher.onMixLayoutInfo(player, mixWidth, mixHeight, mixUid, info)
            }

            override fun onRecvMediaExtraInfo(
                    player: IAthLiveMediaPlayer?,
                    uid: String?,
                    data: ByteBuffer?,
                    dataLen: Int
            ) {
                super.onRecvMediaExtraInfo(player, uid, data, dataLen)
                watchCallback?.onRecvMediaExtraInfo(uid, data, dataLen)
                this@AudienceLiveWatcher.onMediaExtraInfo(player, uid, data, dataLen)
            }

            override fun onATHRecMixFrameContentType(
                    player: IAthLiveMediaPlayer?,
                    uid: Int,
                    subMixUid: Int,
                    contentType: Int,
                    infos: ArrayList<ATHLiveMixVideoInfo>
            ) {
                super.onATHRecMixFrameContentType(player, uid, subMixUid, contentType, infos)
                this@AudienceLiveWatcher.onMixVideoFrameContentType(player, uid, subMixUid, contentType, infos)
            }

            override fun onVideoSizeChanged(player: IAthLiveMediaPlayer?, width: Int, height: Int) {
                super.onVideoSizeChanged(player, width, height)
                MLog.info(TAG, "onVideoSizeChanged player:$player, w:$width, h:$height")
                watchCallback?.onRemoteVideoSizeChanged(roomOwnerUid.toString(), width, height, 0)
            }

            override fun onVideoPlay(player: IAthLiveMediaPlayer?, width: Int, height: Int, elapsed: Int) {
                super.onVideoPlay(player, width, height, elapsed)
                MLog.info(TAG, "onVideoPlay player:$player, w:$width, h:$height, el:$elapsed")
                watchCallback?.onRemoteVideoPlaying(roomOwnerUid.toString(), width, height, elapsed, true)
                this@AudienceLiveWatcher.onMediaPlayerEvent(player, width, height, elapsed)
                // First frame: marks videoPlayed so a later status 1 is not skipped, reports watch
                // success ("0") and cancels the load timeout.
                videoPlayed = true
                watchCallback?.setWatching(true)
                QualityReporter.WatchStatReporter.report("0")
                cancelCdnTimeout()
            }

            override fun onPlayerError(player: IAthLiveMediaPlayer?, code: Int, extra: Int) {
                super.onPlayerError(player, code, extra)
                MLog.info(TAG, "on play error state:$state, v:$watchView, mIsChangingRate:$isChangingRate, mEnableAutoChangeCdnWhenFail: $autoChangeCdnWhenFail")
                // Errors are handled only while watching with a view; in other states the error is
                // ignored and the load timeout stays armed.
                if (state != STATE_WATCHING_CDN || watchView == null) {
                    return
                }
                cancelCdnTimeout()
                if (autoChangeCdnWhenFail){
                    // Marks the current definition failed, then picks the last line that is not
                    // Thunder, not the current definition and not yet failed. With lines hd, sd,
                    // ld and hd failing, ld is picked; if ld then fails, failed is {hd, ld} and sd
                    // is picked.
                    failedStreamDefinitions.add(lastLineInfo?.streamDefinition ?: "")
                    var willTakeCdnInfo: LineStreamInfo? = null
                    synchronized(lock) {
                        for (lineinfo in lineStreamInfos) {
                            if (isThunderProtocol(lineinfo) || lastLineInfo?.streamDefinition == lineinfo.streamDefinition) {
                                continue
                            }
                            if (!failedStreamDefinitions.contains(lineinfo.streamDefinition)) {
                                willTakeCdnInfo = lineinfo
                            }
                        }
                    }
                    MLog.info(TAG, "exception watch!!!,test change, willTakeCdnInfo:$willTakeCdnInfo,")

                    // 优先切一次码率
                    if (null != willTakeCdnInfo) {
                        // Replays on the same view with the original callback; the new player's
                        // handler repeats this logic for any further failure.
                        isChangingRate = true
                        playStream(willTakeCdnInfo!!, watchView!!, callback)
                    } else {
                        // With no candidate left, -4 is reported only when no switch is still
                        // waiting for status 1; the flag is reset either way.
                        if (!isChangingRate) {
                            statusCallback?.onWatchLiveFailed(-4, "all fail flow!!")
                        }
                        isChangingRate = false
                    }
                }else{
                    // Without auto-switch, any playback error while watching fails the watch with
                    // -4.
                    statusCallback?.onWatchLiveFailed(-4, "all fail flow2!!")
                }
            }

            override fun onPlayStatus(player: IAthLiveMediaPlayer?, status: Int, reason: Int) {
                super.onPlayStatus(player, status, reason)
                this@AudienceLiveWatcher.onMediaPlayerStatus(player, status, reason)
                MLog.info(TAG, "player:$player, status:$status, reason:$reason, mIsChangingRate:$isChangingRate")

                // Statuses 4 and above are reported for monitoring; status 3 goes only to
                // playStatusRecorder.
                if (status >= 4) {
                    HiidoStatis.reportAppMonitorReturnCode("live/playstatus", 0L, status.toString())
                }
                when (status) {
                    1 -> {
                        //如何第一次收到视频帧，就忽略，首次开播在拉流回调走
                        if (!videoPlayed) {
                            videoPlayed = true
                            return
                        }
                        // A status 1 after the first frame notifies onRemoteVideoStopped with
                        // true, unless it ends a definition switch started by onPlayerError.
                        if (!isChangingRate) {
                            watchCallback?.onRemoteVideoStopped(roomOwnerUid.toString(), true)
                        }
                        isChangingRate = false
                    }

                    // Statuses 3 and 4 are handled on the main thread; only 3 also signals buffer
                    // start for the channel.
                    3, 4 -> YYTaskExecutor.postToMainThread(Runnable {
                        playStatusRecorder.onPlayStatusChanged(status, reason)
                        if (status == 3) {
                            bufferListener?.onBufferStart(channelId)
                        }
                    })
                }
            }

            override fun onAudioPlayData(player: IAthLiveMediaPlayer?, data: ByteArray?, timestamp: Long, taskId: Long, sampleRate: Long) {
                // Audio is credited to the playing line's first join uid, or 0 when there is none.
                val uid = lastLineInfo?.joinUids?.firstOrNull() ?: 0L
                watchCallback?.onAudioPlayData(data, timestamp, taskId, uid, sampleRate)
            }

            // 通知最大音量的索引值。
            override fun onPlayVolumeIndication(
                    player: IAthLiveMediaPlayer?,
                    speakers: ArrayList<out ProxyAudioVolumeInfo>?,
                    totalVolume: Int
            ) {
                super.onPlayVolumeIndication(player, speakers, totalVolume)
                watchCallback?.onAudioVolumeIndication(player, speakers, totalVolume)
            }

            override fun onAudioPlaySpectrumData(player: IAthLiveMediaPlayer?, data: ByteArray?) {
                super.onAudioPlaySpectrumData(player, data)
                watchCallback?.onAudioPlaySpectrumData(data)
            }

            override fun onAudioRenderPcmData(
                    player: IAthLiveMediaPlayer?,
                    data: ByteArray?,
                    size: Int,
                    timestampMs: Long,
                    sampleRate: Int,
                    channel: Int
            ) {
                super.onAudioRenderPcmData(player, data, size, timestampMs, sampleRate, channel)
                watchCallback?.onAudioRenderPcmData(data, size, timestampMs, sampleRate, channel)
            }
        })
    }

    /**
     * No-op hooks for subclasses; the player handler calls each one with the arguments it
     * received.
     */
    open fun onMediaPlayerStatus(player: IAthLiveMediaPlayer?, status: Int, reason: Int) {}
    open fun onMediaPlayerEvent(player: IAthLiveMediaPlayer?, width: Int, height: Int, elapsed: Int) {}
    open fun onMixVideoFrameContentType(
            player: IAthLiveMediaPlayer?,
            uid: Int,
            subMixUid: Int,
            contentType: Int,
            infos: ArrayList<ATHLiveMixVideoInfo>
    ) {
    }

    open fun onMediaExtraInfo(player: IAthLiveMediaPlayer?, uid: String?, data: ByteBuffer?, dataLen: Int) {}
    open fun onMixLayoutInfo(player: IAthLiveMediaPlayer?, mixWidth: Int, mixHeight: Int, mixUid: Int, info: ArrayList<ATHMixLayoutVideoInfo>) {}

    open fun stopWatchLive(roomOwnerUid: Long, changeStream: Boolean) {
        MLog.info(TAG, "stopWatchLive roomOwnerUid:$roomOwnerUid")
        // Resets to INIT first, so SDK callbacks that arrive during teardown see no switch or
        // watch in progress.
        state = STATE_INIT
        val v = watchView as? ViewGroup
        // Player teardown and the clearing of lastLineInfo and cached lines happen only when
        // startWatchLive attached a view. Timers, the watching flag and the recorder are reset
        // either way.
        if (v != null) {
            val info = lastLineInfo
            v.setInvisibleRight()
            MLog.info(TAG, "stopWatchLive inner lastWatchInnfo this:$v, last:$info")
            VoiceLiveSdk.stopBlitzMediaPlayer(liveService, v)
            lastLineInfo = null
            synchronized(lock) { lineStreamInfos.clear() }
        }
        watchCallback?.setWatching(false)
        YYTaskExecutor.removeRunnableFromMainThread(timeoutTask)
        cancelCdnTimeout()
        // changeStream true also notifies onRemoteVideoStopped with true, as onDestroy does.
        if (changeStream) {
            watchCallback?.onRemoteVideoStopped(roomOwnerUid.toString(), true)
        }
        // Posted to the main thread, where the status 3 and 4 updates also run, so the recorder is
        // always touched from one thread.
        YYTaskExecutor.postToMainThread(Runnable { playStatusRecorder.reset() })
    }

    // 注册广播
    private fun registerBroadcast() {
        val uid = watchCallback?.getUid() ?: ""
        MLog.info(TAG, "registerBroadcastByStreamRoomId cid:$this, uid:$uid")
        // The registration result arrives in dataCallback, which decides whether the state becomes
        // INIT_FAIL or a switch fails with -7.
        VoiceLiveSdk.registerBroadcast(liveService, channelId, uid, dataCallback)
    }

    private fun unregisterListener() {
        MLog.info(TAG, "unRegisterListener cid:$channelId")
        VoiceLiveSdk.unregisterBroadcast(liveService, channelId, dataCallback)
    }

    // 上报HIIDO
    override fun setLiveInfoListener(callback: LiveInfoListener?) {
        super.setLiveInfoListener(callback)
        statisticCallback = callback
    }

    /**
     * Thunder lines are skipped by both line pickers, so only CDN lines are ever played here.
     */
    private fun isThunderProtocol(lineinfo: LineStreamInfo?) = lineinfo?.mediaProtocol == MediaProtocol.THUNDER_BOLOT

    open fun changeToVideo() {
        val isDebug = RuntimeContext.sIsDebuggable || SystemUtils.isShowEnvSetting()
        val sourceWatch = SettingFlags.getIntValue("key_use_source_watch", 0)
        MLog.info(TAG, "changeToVideo state:$state, cid:$channelId, infos:${lineStreamInfos.size}, debug:$isDebug, sourse:$sourceWatch, test:${NewABDefine.VIDEO_WATCH_SOURCE.test}")

        // INIT_FAIL means the earlier broadcast registration failed. Switching is entered first so
        // a repeat failure in dataCallback reports -7, then registration is retried with the
        // selection timeout armed.
        if (state == STATE_INIT_FAIL) {
            state = STATE_CHANGINGCDN
            startTimeoutCountDown()
            listenLineInfo(channelId, liveService)
        } else if (state == STATE_IDLE) {
            notifyOldVersion()
        } else {
            // With lines already cached, the first line's join uid is reported at once and no
            // timeout is armed. Otherwise the watcher waits for onRecommendLineStream, bounded by
            // the selection timeout.
            if (lineStreamInfos.isNotEmpty()) {
                state = STATE_CHANGINGCDN
                watchCallback?.onRemoteVideoStopped(lineStreamInfos.first().joinUids.firstOrNull()?.toString(), false)
            } else {
                state = STATE_CHANGINGCDN
                startTimeoutCountDown()
            }
        }
    }

    fun setBufferListener(bufferListener: BufferListener?) {
        this.bufferListener = bufferListener
    }

    private fun startTimeoutCountDown() {
        MLog.info(TAG, "startTimeoutTaskCountDown enable:$timeoutEnabled")
        // Posts the 10 s selection timeout unless it is disabled; setTimeoutEnabled(false) also
        // removes one already pending.
        if (!timeoutEnabled) return
        YYTaskExecutor.postToMainThread(timeoutTask, 10000L)
    }

    fun setTimeoutEnabled(enable: Boolean) {
        MLog.info(TAG, "setEnableTimeoutTask enable:$enable")
        timeoutEnabled = enable
        if (!timeoutEnabled) {
            YYTaskExecutor.removeRunnableFromMainThread(timeoutTask)
        }
    }

    fun setAutoChangeCdnWhenFail(enable: Boolean) {
        MLog.info(TAG, "mEnableAutoChangeCdnWhenFail enable:$enable")
        autoChangeCdnWhenFail = enable
    }

    /**
     * Only the CDN END handler consults it.
     */
    private var videoOpenChecker: VideoOpenChecker? = null
    fun setVideoOpenChecker(videoOpenChecker: VideoOpenChecker?) {
        this.videoOpenChecker = videoOpenChecker
    }

    private val dataCallback = object : IDataCallback<Int>() {

        override fun onDataLoaded(data: Int) {
            MLog.info(TAG, "onDataLoaded result:$data, state:$state")
            // Registration failure while switching fails the watch (-7); while idle it only
            // records STATE_INIT_FAIL so changeToVideo retries.
            if (state == STATE_CHANGINGCDN) {
                if (data != 0) {
                    statusCallback?.onWatchLiveFailed(-7, "register listener onDataLoaded:$data")
                }
            } else if (state == STATE_INIT && data != 0) {
                state = STATE_INIT_FAIL
            }
        }

        override fun onDataNotAvailable(errorCode: Int, desc: String) {
            MLog.info(TAG, "onDataNotAvailable errorCode:$errorCode, desc:$desc, state:$state")
            // Unlike onDataLoaded, an unavailable result outside switching always sets INIT_FAIL,
            // even from WATCHING_CDN or IDLE.
            if (state == STATE_CHANGINGCDN) {
                statusCallback?.onWatchLiveFailed(-7, "register listener onDataNotAvailable :$errorCode, desc:$desc")
            } else {
                state = STATE_INIT_FAIL
            }
        }
    }

    /**
     * 选线超时处理
     */
    private val timeoutTask = Runnable {
        MLog.info(TAG, "mTimeOutTask state:$state")
        // Runs 10 s after startTimeoutCountDown. It fails with -2 only if a switch is still
        // pending; otherwise it only records return code 5.
        if (state == STATE_CHANGINGCDN) {
            HiidoStatis.reportAppMonitorReturnCode("live/streamselect", 10000L, "4")
            statusCallback?.onWatchLiveFailed(-2, "timeout and not origin")
        } else {
            HiidoStatis.reportAppMonitorReturnCode("live/streamselect", 10000L, "5")
        }
    }

    /**
     * Its listener is the watchCallback given at construction; later reassigning or clearing
     * watchCallback does not reach it.
     */
    private val playStatusRecorder: VoiceSdkDelegate = VoiceSdkDelegateImpl().also { it.setListener(watchCallback) }

    /**
     * Milliseconds playStream waits for onVideoPlay before mLoadCdnTimeoutTask fails the watch
     * with -8.
     */
    private val loadCdnUrlTimeout = 10000L

    /**
     * 未收到cdn url通知的兜底
     */
    private val mLoadCdnTimeoutTask = Runnable {
        val msg = "mLoadCdnTimeoutTask execute info:$lastLineInfo, state:$state"
        MLog.error(TAG, msg)
        statusCallback?.onWatchLiveFailed(-8, msg)
        // Records a failed watch ("1"), the counterpart of the "0" reported in onVideoPlay.
        QualityReporter.WatchStatReporter.report("1")
    }

    /**
     * Lets the host report that video is already open, so an early CDN END marks the watcher IDLE.
     */
    interface VideoOpenChecker {
        fun isVideoOpen(): Boolean;
    }

    /**
     * State values do not follow the flow order: INIT 0, switching 1, watching 2, registration
     * failed 3, idle after CDN END 4. The code compares them only for equality.
     */
    companion object {
        private const val TAG = "AudientLiveWatcher"
        private const val STATE_INIT = 0
        private const val STATE_INIT_FAIL = 3
        private const val STATE_CHANGINGCDN = 1
        private const val STATE_WATCHING_CDN = 2
        private const val STATE_IDLE = 4
    }
}
