/*
 * Picks and drives the watcher that plays a room owner's live stream for a viewer, and passes its
 * events on to an outer VoiceSdkListener. startWatchLive, changeCodeRate and listenLineInfo store
 * the channel, view and code rate, create the watcher on first use through ensureWatcher, and then
 * pass the request to it. If the AudienceLiveWatcher reports a failure, it is destroyed and
 * replaced by a BroadcastLiveWatcher, which is prepared with the stored values and, for some error
 * codes, started. Events from either watcher come back through sdkListener, which updates
 * currentStatus, hides stop events while the line changes, and feeds quality reporting.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.View
import android.widget.Toast
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.utils.ToastUtils
import com.yy.hiidostatis.api.StatisContent
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.quality.QualityReporter
import com.yy.yylite.commonbase.hiido.HiidoStatis
import java.nio.ByteBuffer
import java.util.ArrayList
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ProxyAudioVolumeInfo

class WatchLiveSelector : WatchLiveListener {

    companion object {
        private const val TAG = "WatchLiveSelector"
    }

    /**
     * Created lazily by ensureWatcher and reused until onDestroy or the failure fallback replaces
     * it, so a later code-rate change goes to whichever watcher is current.
     */
    private var watcher: LiveWatcher? = null

    private var currentUid: Long = 0
    private var liveService: ILiveService? = null
    private var view: View? = null
    private var channel: String? = null
    private var codeRate: String? = null
    private var codeRateCallback: OnNoMatchCodeRateCallback? = null

    private var pendingTask: Runnable? = null

    /**
     * Set here to 1 when a watch starts or falls back, 2 when video plays, 3 on a muted stop, and
     * 4 when the broadcast watcher fails with -3.
     */
    private var currentStatus: Int = 0
    var streamInfo: LineStreamInfo? = null
        private set

    /**
     * thunder VS gd
     * 0 : use gd
     * 1 : use thunder
     */
    private var watcherMode = 0
    var listener: VoiceSdkListener? = null
    private var stopData: VideoStopData? = null
    private var changingCdn = false
    private var watchFailChanging = false
    private var qualityReporter: QualityReporter? = null

    /**
     * Clears both stop-suppression flags so stops are forwarded again, stores the inputs, and then
     * starts the watch through the same path changeCodeRate uses.
     */
    override fun startWatchLive(liveService: ILiveService?, view: View, roomOwnerUid: Long, channel: String, codeRate: String, callback: OnNoMatchCodeRateCallback?) {
        codeRateCallback = callback
        changingCdn = false
        watchFailChanging = false
        this.liveService = liveService
        this.view = view
        // Logged before currentUid is overwritten, so the line shows the previous uid beside the
        // new owner.
        MLog.info(TAG, "startWatchLive curStat:$currentStatus, mCurUid:$currentUid, roomOwnerUid:$roomOwnerUid, view:${this.view}")
        currentUid = roomOwnerUid
        this.channel = channel
        doStartWatchWithCodeRateChange(codeRate)
    }

    /**
     * Lets the audience watcher listen for the channel's line streams before the watch starts, so
     * startWatchLive can pick a line by code rate.
     */
    fun listenLineInfo(channel: String?, liveService: ILiveService?) {
        this.liveService = liveService
        this.channel = channel
        ensureWatcher()
        (watcher as? AudienceLiveWatcher)?.listenLineInfo(channel, liveService)
    }

    fun changeToVideo() {
        (watcher as? AudienceLiveWatcher)?.changeToVideo()
    }

    /**
     * With watcherMode 0 it builds an AudienceLiveWatcher and attaches its failure fallback; any
     * other mode builds a BroadcastLiveWatcher directly. Nothing happens if a watcher already
     * exists.
     */
    private fun ensureWatcher() {
        if (watcher == null) {
            if (watcherMode == 0) {
                MLog.info(TAG, "ensureWatcher")
                val audienceLiveWatcher = AudienceLiveWatcher(sdkListener)
                watcher = audienceLiveWatcher
                audienceLiveWatcher.setListener(joinThunderListener)
                //视频外放接口判断是否开启视频
                audienceLiveWatcher.setVideoOpenChecker(VideoOpenCheckerImpl())
                setupAudienceLiveListener()
            } else {
                val broadcastLiveWatcher = BroadcastLiveWatcher(sdkListener)
                broadcastLiveWatcher.setListener(joinThunderListener)
                setupBroadcastLiveListener(broadcastLiveWatcher)
                watcher = broadcastLiveWatcher
                return
            }
        }
    }

    private fun setupAudienceLiveListener() {
        // Fallback path: the failed audience watcher is replaced in place by a broadcast watcher,
        // which is wired to the same sdkListener.
        watcher?.setStatusCallback(object : WatchFailureListener {
            override fun onWatchLiveFailed(errorCode: Int, reason: String) {
                // Stays true until a video plays or a new startWatchLive call, so any stops
                // reported during the switch are not forwarded.
                watchFailChanging = true
                watcher?.onDestroy()
                MLog.info(TAG, "onWatchLiveFailed go old way, code:$errorCode, reason:$reason")
                // The toast and the callback note appear only in debuggable builds running the
                // "radio" channel plugin.
                if (RuntimeContext.sIsDebuggable && "radio" == RuntimeContext.getChannelPluginId()) {
                    ToastUtils.showToast(RuntimeContext.sApplicationContext, "没有流信息，走老版本thunder观看", Toast.LENGTH_SHORT)
                    codeRateCallback?.codeRadeChangeInfo("thunder观看")
                }

                currentStatus = 1
                watcher = BroadcastLiveWatcher(sdkListener)
                // This local shadows the field and holds the new BroadcastLiveWatcher so that its
                // setters can be called.
                val watcher = watcher as BroadcastLiveWatcher
                setupBroadcastLiveListener(watcher)
                // Only the first group attaches joinThunderListener, and only the second group
                // starts playback. Error codes in neither group leave the new watcher built but
                // neither prepared nor started.
                when (errorCode) {
                    -2, -5, -6, -7 -> {
                        watcher.setListener(joinThunderListener)
                        watcher.setLineInfo(channel, liveService)
                        watcher.changeToVideo()
                    }
                    -1, -4, -8 -> {
                        watcher.setLineInfo(channel, liveService)
                        watcher.changeToVideo()
                        // If no view was ever given, the fallback watcher is prepared but not
                        // started.
                        if (view != null) {
                            watcher.startWatchLive(liveService, view!!, currentUid, channel
                                    ?: "", codeRate
                                    ?: "", codeRateCallback)
                        }
                    }
                }
                pendingTask?.run()
                pendingTask = null
            }
        })
        (watcher as? AudienceLiveWatcher)?.watchCallback = sdkListener
        // Only the listener stored at this moment reaches the watcher. A later setLiveInfoListener
        // call does not update a watcher that already exists.
        watcher?.setLiveInfoListener(callback)
    }

    private fun setupBroadcastLiveListener(broadcastLiveWatcher: BroadcastLiveWatcher) {
        broadcastLiveWatcher.setStatusCallback(object : WatchFailureListener {
            override fun onWatchLiveFailed(errorCode: Int, reason: String) {
                MLog.error(TAG, "onWatchLiveFailed code:$errorCode, reason:$reason")
                // Error -3 is turned into a muted stop through sdkListener, so the suppression
                // flags and the status-3 handling apply before status becomes 4.
                if (errorCode == -3) {
                    sdkListener.onRemoteVideoStopped(currentUid.toString(), true)
                    currentStatus = 4
                }
            }
        })
        // Each time a broadcast watcher is set up, the outer listener is told that video is off.
        listener?.onVideoEnabled(false)
    }

    /**
     * Watches the same anchor at another code rate; stops reported while the line changes are not
     * forwarded (changingCdn, cleared on the next onRemoteVideoPlaying).
     */
    fun changeCodeRate(codeRate: String, callback: OnNoMatchCodeRateCallback?) {
        codeRateCallback = callback
        // Stays true until the next onRemoteVideoPlaying, so the stop caused by leaving the old
        // line is not forwarded.
        changingCdn = true
        doStartWatchWithCodeRateChange(codeRate)
    }

    /**
     * The view and channel must already be set by startWatchLive, and listenLineInfo for the
     * channel; otherwise the non-null assertions throw. The code rate is stored before the call so
     * the fallback and reportQuality can read it.
     */
    private fun doStartWatchWithCodeRateChange(codeRate: String) {
        currentStatus = 1
        ensureWatcher()
        this.codeRate = codeRate
        watcher?.startWatchLive(liveService, view!!, currentUid, channel!!, codeRate, codeRateCallback)
    }

    override fun setListener(listener: JoinThunderListener?) {
    }

    override fun setLiveInfoListener(liveInfoListener: LiveInfoListener?) {
        super.setLiveInfoListener(liveInfoListener)
        callback = liveInfoListener
    }


    /**
     * Destroys and drops the watcher so the next start builds a fresh one through
     * ensureWatcher.
     */
    override fun onDestroy() {
        // Drops the watcher, callback, pending task and stream info. A later start then rebuilds
        // the watcher through ensureWatcher.
        super.onDestroy()
        watcher?.onDestroy()
        watcher = null
        codeRateCallback = null
        pendingTask = null
        streamInfo = null
        VoiceLiveSdk.unregisterThunderListener(liveService, thunderListener)
    }

    /**
     * For an audience watcher, sfieldtwo is the last line's definition ("unknown" if none) and
     * sfieldthree is "hd" if any line is hd, otherwise "sd". For any other watcher, both fields
     * are "src".
     */
    private fun reportQuality(success: Boolean) {
        // 上报观众观看的直播质量
        val contentWatch = StatisContent().apply {
            put("act", "hagoperf")
            put("perftype", "watchquality")
            put("sfield", codeRate)
        }

        var streamType = "src"
        var sendCodeRate = "src"
        (watcher as? AudienceLiveWatcher)?.run {
            streamType = "sd"
            // 现在默认取第一个，后续如果加功能，需要设置每个流对应的 quality
            if (lineStreamInfos.size > 0) {
                streamInfo = lineStreamInfos[0]
            }

            sendCodeRate = lastLineInfo?.streamDefinition ?: "unknown"

            // If several lines are hd, the last one becomes streamInfo.
            lineStreamInfos.forEach {
                if (it.streamDefinition == "hd") {
                    streamType = "hd"
                    streamInfo = it
                }
            }
        }

        contentWatch.put("sfieldtwo", sendCodeRate)
        // 拉流的类型，判断是否切过线
        contentWatch.put("sfieldthree", streamType)
        HiidoStatis.reportContent(contentWatch)
    }

    data class VideoStopData(val uid: String?, val stop: Boolean)

    /**
     * Adapter between the current watcher and the outer listener. Its getters return an empty
     * string when no listener is set.
     */
    private val sdkListener = object : VoiceSdkListener {
        override fun getChannelId(): String {
            return listener?.getChannelId() ?: ""
        }

        override fun getUid(): String {
            return listener?.getUid() ?: ""
        }

        override fun onRemoteVideoSizeChanged(uid: String, width: Int, height: Int, rotation: Int) {
            listener?.onRemoteVideoSizeChanged(uid, width, height, rotation)
        }


        override fun onRemoteVideoPlaying(uid: String, width: Int, height: Int, elapsed: Int, isCdn: Boolean) {
            // Playing marks the end of a code-rate or fallback switch, so both suppression flags
            // are cleared here.
            currentStatus = 2
            changingCdn = false
            watchFailChanging = false
            listener?.onRemoteVideoPlaying(uid, width, height, elapsed, isCdn)
            // isCdn is passed as the success flag, though reportQuality does not read it.
            reportQuality(isCdn)
        }

        override fun onRemoteVideoStopped(uid: String?, muted: Boolean) {
            MLog.info(TAG, "onRemoteVideoStopped uid:$uid, muted:$muted, mChangingCdn:${changingCdn}, mWatchFailChanging:${watchFailChanging}")

            // Stops during a switch are dropped completely: the status, the reporter and the outer
            // listener are all left unchanged.
            if (changingCdn || watchFailChanging) {
                return
            }
            listener?.onRemoteVideoStopped(uid, muted)
            // A muted stop ends quality timing. An unmuted one starts a new QualityReporter, but
            // only for the audience watcher.
            if (muted) {
                currentStatus = 3
                qualityReporter?.stop()
                qualityReporter = null
            } else {
                //mute false，开始观看计时
                if (watcher is AudienceLiveWatcher) {
                    qualityReporter = QualityReporter().also {
                        it.start(channel ?: "", listener?.getChannelId() ?: "")
                    }
                }
            }
        }

        override fun addJoinListener(channelJoinListener: ChannelJoinListener, sticky: Boolean) {
            listener?.addJoinListener(channelJoinListener, sticky)
        }

        override fun onVideoEnabled(enabled: Boolean) {
            super.onVideoEnabled(enabled)
            listener?.onVideoEnabled(enabled)
        }

        override fun onAudioVolumeIndication(player: IAthLiveMediaPlayer?, speakers: ArrayList<out ProxyAudioVolumeInfo>?, totalVolume: Int) {
            listener?.onAudioVolumeIndication(player, speakers, totalVolume)
        }

        override fun onAudioPlayData(audioData: ByteArray?, timeInMs: Long, taskId: Long, uid: Long, sampleRate: Long) {
            super.onAudioPlayData(audioData, timeInMs, taskId, uid, sampleRate)
            listener?.onAudioPlayData(audioData, timeInMs, taskId, uid, sampleRate)
        }

        override fun onAudioPlaySpectrumData(audioData: ByteArray?) {
            super.onAudioPlaySpectrumData(audioData)
            listener?.onAudioPlaySpectrumData(audioData)
        }

        override fun onAudioRenderPcmData(audioData: ByteArray?, size: Int, timestampMs: Long, sampleRate: Int, channels: Int) {
            super.onAudioRenderPcmData(audioData, size, timestampMs, sampleRate, channels)
            listener?.onAudioRenderPcmData(audioData, size, timestampMs, sampleRate, channels)
        }

        override fun onRecvMediaExtraInfo(uid: String?, buffer: ByteBuffer?, length: Int) {
            super.onRecvMediaExtraInfo(uid, buffer, length)
            listener?.onRecvMediaExtraInfo(uid, buffer, length)
        }


        /**
         * A reason of 0 counts as success. Any other reason is reported as a failure together with
         * the current line definition: "src" for a broadcast watcher, or "unknown" when the
         * audience watcher has no last line.
         */
        override fun onStreamStateChanged(reason: Int) {
            listener?.onStreamStateChanged(reason)
            if (reason == 0) {
                qualityReporter?.success()
            } else {
                var lineInfo = "src"
                if (watcher is AudienceLiveWatcher) {
                    lineInfo = (watcher as AudienceLiveWatcher).lastLineInfo?.streamDefinition ?: "unknown"
                }
                qualityReporter?.fail(reason.toString(), lineInfo)
            }
        }
    }

    /**
     * Set by setLiveInfoListener and handed to the audience watcher when it is built.
     */
    private var callback: LiveInfoListener? = null

    /**
     * On joining, replays a stored stop event once through sdkListener and then clears it, so it
     * is not delivered again.
     */
    private val joinThunderListener = object : JoinThunderListener {
        override fun onJoinThunder() {
            MLog.info(TAG, "onJoinThunder enter")
            stopData?.let {
                MLog.info(TAG, "onJoinThunder onRemoteVideoStopped $it")
                sdkListener.onRemoteVideoStopped(it.uid, it.stop)
            }
            stopData = null
        }

    }

    /**
     * Unregistered from VoiceLiveSdk in onDestroy, together with the stored liveService.
     */
    private val thunderListener = object : AbscThunderEventListener() {}
}
