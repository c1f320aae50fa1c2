/*
 * Watches a channel's CDN live stream through the Blitz media player and turns player events into
 * shared state, listener calls and quality reports. startWatch first initializes the video play
 * SDK with a SdkInitCallback that holds this watcher, its view, stream and config. startWatchLive
 * picks the view, records the stream in the shared watchState, arms an 8-second timeout and starts
 * the player with an event handler. The handler moves watchState from LOADING to PLAYING, cancels
 * the timeout on the first frame, an error or a handled status 1, and forwards audio and video
 * events to the listeners. stopWatchLive releases the player and clears the state, and onDestroy
 * reports load time and success once per start.
 */
package com.yy.voice.mediav1impl.watcher

import android.view.View
import android.view.ViewGroup
import com.yy.appbase.extensions.onUi
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.videorecord.IVideoPlayService
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.State
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.protocal.WatchFail
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.mediav1impl.room.LiveManagerConfig
import com.yy.voice.yyvoicemanager.QualityReporter
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceLiveSdk
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceSdkDelegate
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceSdkDelegateImpl
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceSdkListener
import com.yy.yylite.commonbase.hiido.HiidoStatis
import java.nio.ByteBuffer
import java.util.ArrayList
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.player.AbsMediaPlayerEventHandler
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ProxyAudioVolumeInfo

class SimpleCdnWatcher(cid: String, liveService: ILiveService, watchState: StateContainer, managerConfig: LiveManagerConfig)
    : BaseWatcher(cid, liveService, watchState, managerConfig) {

    private val TAG = "SimpleCdnWatcher_$cid"

    /**
     * Delay before timeoutRunnable fires; it is also sent as the value of that runnable's monitor
     * report.
     */
    private val playStatusTimeoutMs = 8000L

    /**
     * True only from the first frame until an error or a stop, so status 1 events that arrive
     * before playback has begun are ignored.
     */
    @Volatile
    private var mHasConsumeFirstIdle = false

    /**
     * Receives the listener from setVoiceSdkListener and the play status codes 3 and 4, which are
     * posted to it on the main thread.
     */
    private val videoSdk : VoiceSdkDelegate = VoiceSdkDelegateImpl()

    // reports a timeout when the stream has not started playing in time
    private val timeoutRunnable = Runnable {
        // Posted by startWatchLive and removed by cancelTimeout on the first frame, a player
        // error, a handled status 1, a stop and onDestroy, so it fires only when none of these
        // happens within playStatusTimeoutMs.
        HiidoStatis.reportAppMonitorReturnCode("live/streamselect", playStatusTimeoutMs, "6")
        watchFailCallback?.onWatchFailCallback(watchState, WatchFail.TIMEOUT, "timeout watch cdn")
    }

    override fun setVoiceSdkListener(listener: VoiceSdkListener?) {
        super.setVoiceSdkListener(listener)
        videoSdk.setListener(listener)
    }

    override fun startWatch(vg: ViewGroup, stream: StreamInfo, playConfig: PlayConfig?) {
        super.startWatch(vg, stream, playConfig)
        // Only records the start here; the player is started once the video play SDK initializes,
        // through the callback that carries this watcher, the view, the stream and the config.
        ServiceManagerProxy.getService(IVideoPlayService::class.java).initVideoPlaySdk(SdkInitCallback(this, vg, stream, playConfig))
    }

    fun startWatchLive(vg: ViewGroup, stream: StreamInfo, playConfig: PlayConfig?) {
        val isValid = isValidCdnStream(stream)
        MLog.info(TAG, "startWatchLive vg:$vg, stream:$stream, config:$playConfig, mPreLoad:${isPreLoaded()}, isValid:$isValid")
        // The view and the player config are applied before the validity check, so an invalid
        // stream still updates watchState.watchingView.
        val vgView = resolveWatchingView(vg)
        watchState.watchingView = vgView
        VoiceLiveSdk.setCdnPlayerConfig(liveService, playConfig)

        attachView(vgView)

        if (!isValid) return
        // A repeat call for the stream already in watchState does not restart the player; if that
        // stream is playing, it replays the play callbacks with the stored size and elapsed 0 so
        // that listeners catch up.
        if (watchState.watchingStream == stream) {
            MLog.error(TAG, "same stream!!!")
            if (watchState.state === State.PLAYING) {
                sdkListener?.onRemoteVideoPlaying(stream.uid, watchState.width, watchState.height, 0, true)
                videoPlayListener?.onVideoPlay(stream)
            }
            return
        }
        watchState.watchingStream = stream
        watchState.state = State.LOADING
        // Clears any timeout armed for an earlier stream before arming a new one.
        cancelTimeout()
        YYTaskExecutor.postToMainThread(timeoutRunnable, playStatusTimeoutMs)
        // The first cast is backed by isValidCdnStream; the handler below captures this stream and
        // playConfig, so its callbacks report this stream's uid.
        VoiceLiveSdk.startBlitzMediaPlayer(liveService, vgView, cid, (stream as CdnStreamInfo).lineInfo as LineStreamInfo,
                true, object : AbsMediaPlayerEventHandler() {

            override fun onVideoPlay(player: IAthLiveMediaPlayer?, width: Int, height: Int, elapsed: Int) {
                super.onVideoPlay(player, width, height, elapsed)
                MLog.info(TAG, "onVideoPlay player:$player, w:$width, h:$height, elapsed:$elapsed，" +
                        "${watchState.watchingView?.isShown}, ${watchState.watchingView?.width}, ${watchState.watchingView?.height}")
                player?.enableMediaExtraInfoCallBack(true)
                watchState.state = State.PLAYING
                watchState.width = width
                watchState.height = height
                sdkListener?.onRemoteVideoPlaying(stream.uid, width, height, elapsed, true)
                videoPlayListener?.onVideoPlay(stream)
                // From here on a status of 1 is handled as a stop, unless playConfig ignores idle.
                mHasConsumeFirstIdle = true
                cancelTimeout()
                // Records loadedTime so reportWatchStat can compute the load duration.
                markLoadFinished(watchState)
            }

            override fun onVideoSizeChanged(player: IAthLiveMediaPlayer?, width: Int, height: Int) {
                super.onVideoSizeChanged(player, width, height)
                MLog.info(TAG, "onVideoSizeChanged player:$player, w:$width, h:$height")
                sdkListener?.onRemoteVideoSizeChanged(stream.uid, width, height, 0)
                watchState.width = width
                watchState.height = height
                videoSizeListener?.onVideoSizeChangeListener(stream.uid, width, height, 0)
            }

            override fun onPlayerError(player: IAthLiveMediaPlayer?, what: Int, extra: Int) {
                super.onPlayerError(player, what, extra)
                MLog.error(TAG, "onPlayerError what:$what, ext:$extra, player:$player")
                // Marks the shared play context so other code using managerConfig can see that CDN
                // playback has failed.
                managerConfig.getMediaData().cdnHasPlayFail = true
                watchFailCallback?.onWatchFailCallback(watchState, WatchFail.PLAY_ERROR,
                        "watch cdn error, what:$what, extra:$extra")
                cancelTimeout()
                // Resetting the flag makes later status 1 events ignored until the next first
                // frame.
                mHasConsumeFirstIdle = false

                // Sends the delegate the same status as a status 4 event, with reason -1.
                YYTaskExecutor.postToMainThread {
                    videoSdk.onPlayStatusChanged(4, -1)
                }
            }

            override fun onPlayStatus(player: IAthLiveMediaPlayer?, status: Int, reason: Int) {
                super.onPlayStatus(player, status, reason)
                MLog.info(TAG, "onPlayStatus player:$player, status:$status, reason:$reason mHasConsumeFirstIdle:$mHasConsumeFirstIdle")
                // Every status of 4 or above goes to the monitor, with the status as its code and
                // 0 as its value.
                if (status >= 4) {
                    HiidoStatis.reportAppMonitorReturnCode("live/playstatus", 0L, status.toString())
                }
                when (status) {
                    1 -> {
                        // Both checks return before the timeout is cancelled, so an ignored status
                        // leaves the timeout armed.
                        if (!mHasConsumeFirstIdle) return
                        if (playConfig?.ignoreIdle() == true) return
                        cancelTimeout()
                        sdkListener?.onRemoteVideoStopped(stream.uid, true)
                    }
                    3, 4 -> {
                        // Forwarded on the main thread; statuses other than 1, 3 and 4 do nothing.
                        YYTaskExecutor.postToMainThread {
                            videoSdk.onPlayStatusChanged(status, reason)
                        }
                    }
                    else -> {

                    }
                }
            }

            override fun onAudioPlayData(player: IAthLiveMediaPlayer?, data: ByteArray?, cpt: Long, pts: Long, duration: Long) {
                super.onAudioPlayData(player, data, cpt, pts, duration)
                sdkListener?.onAudioPlayData(data, cpt, pts, stream.uid.toLong(), duration)
            }

            override fun onPlayVolumeIndication(player: IAthLiveMediaPlayer?, speakers: ArrayList<out ProxyAudioVolumeInfo>?, totalVolume: Int) {
                super.onPlayVolumeIndication(player, speakers, totalVolume)
                sdkListener?.onAudioVolumeIndication(player, speakers, totalVolume)
            }

            override fun onAudioPlaySpectrumData(player: IAthLiveMediaPlayer?, data: ByteArray?) {
                super.onAudioPlaySpectrumData(player, data)
                sdkListener?.onAudioPlaySpectrumData(data)
            }

            override fun onAudioRenderPcmData(player: IAthLiveMediaPlayer?, data: ByteArray?, dataSize: Int, timestampMs: Long, sampleRate: Int, channel: Int) {
                super.onAudioRenderPcmData(player, data, dataSize, timestampMs, sampleRate, channel)
                sdkListener?.onAudioRenderPcmData(data, dataSize, timestampMs, sampleRate, channel)
            }

            override fun onRecvMediaExtraInfo(player: IAthLiveMediaPlayer?, uid: String?, data: ByteBuffer?, dataLen: Int) {
                super.onRecvMediaExtraInfo(player, uid, data, dataLen)
                sdkListener?.onRecvMediaExtraInfo(uid, data, dataLen)
            }
        }, watchState.from.source, managerConfig.getMediaData())
    }

    override fun stopWatchLive() {
        MLog.info(TAG, "stopWatchLive v:${watchState.watchingView}")
        cancelTimeout()
        watchState.state = State.END
        mHasConsumeFirstIdle = false
        // Clearing the stream means that a later startWatchLive with the same stream restarts the
        // player instead of taking the same-stream branch.
        watchState.watchingStream = null
        // The player is stopped only when a view was recorded, because the stop call needs that
        // view.
        watchState.watchingView?.let { view ->
            VoiceLiveSdk.stopBlitzMediaPlayer(liveService, view, watchState.from)
            watchState.watchingView = null
        }
    }

    override fun preLoad(stream: StreamInfo, pre: ViewGroup?) {
        val valid: Boolean = isValidCdnStream(stream)
        MLog.info(TAG, "preLoad stream mPre:$pre, isValid:$valid")
        // An invalid stream or a missing container leaves the watcher untouched; otherwise the
        // watcher is marked preloaded and started with no play config.
        if (valid && pre != null) {
            setPreLoaded(true)
            setWatchingStream(stream)
            startWatch(pre, stream, null)
        }
    }

    private fun isValidCdnStream(stream: StreamInfo?): Boolean {
        if (stream is CdnStreamInfo && stream.isValid) {
            return true
        }
        return false
    }

    /**
     * Whenever a view is cached, that view is returned (in the first branch vg equals it).
     * Example: for a new container vg while the cached view sits in another parent, the cached
     * view is returned and moved into vg on the UI thread, so the player keeps rendering into one
     * view.
     */
    private fun resolveWatchingView(vg: ViewGroup): ViewGroup {
        val cacheView = watchState.watchingView
        return if (cacheView != null) {
            if (vg == cacheView) {
                vg
            } else if (cacheView.parent == vg) {
                cacheView
            } else { //cacheView被重用
                //保持cacheView与当前最后传进来的vg一致
                onUi(ViewMoveTask(cacheView, vg))
                cacheView
            }
        } else {
            vg
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelTimeout()
        // Reporting only while started, and then clearing the flag and the times, sends one report
        // per start and lets the next startWatch stamp a fresh startTime.
        if (isStarted()) {
            setStarted(false)
            reportWatchStat()
            startTime = 0
            loadedTime = 0
        }
    }

    private fun reportWatchStat() {
        var loadTime = 0L
        // Example: a startTime of 1000 and a loadedTime of 1800 give 800 ms; if no frame was
        // marked since the last reset, loadedTime is 0 and loadTime stays 0.
        if (startTime > 0 && loadedTime > 0 && loadedTime > startTime) {
            loadTime = loadedTime - startTime
        }
        // "0" when the current stream reached its first frame, and "1" otherwise.
        val errorReason = if (isLoadFinished()) "0" else "1"
        when (watchState.from) {
            From.NORMAL,
            From.CHANGE_CODE_RATE -> {
                // The path suffix is "/1" only when the enter entry is 24, and "/0" otherwise,
                // including when there is no provider.
                QualityReporter.reportWatchStat(errorReason, if (enterEntryProvider?.getEnterEntry() == 24) "/1" else "/0", loadTime)
            }
            // Preview sources report without the entry suffix; any other source sends no report.
            From.EXT_PREVIEW, From.EXT_LIST_PREVIEW -> {
                QualityReporter.reportPreviewWatchStat(errorReason, loadTime)
            }
            else -> {
            }
        }

    }

    private fun cancelTimeout() {
        YYTaskExecutor.removeRunnableFromMainThread(timeoutRunnable)
    }

    private fun attachView(view: View?) {
    }
}
