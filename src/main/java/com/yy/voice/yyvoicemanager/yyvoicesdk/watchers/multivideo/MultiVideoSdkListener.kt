/*
 * Adapts the SDK's VoiceSdkListener callbacks to one MultiVideoWatcher. Channel ids, volume
 * indications, mic-mute changes and join listeners are forwarded to the watcher's liveEventSource.
 * Remote-video callbacks drive the watcher's view manager, watch controller and LiveCallback. The
 * watcher builds one of these for its audience path and hands it to WatchController. The overrides
 * that only call super add no behaviour of their own.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.multivideo

import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.StringUtils
import com.yy.voice.yyvoicemanager.yyvoicesdk.ChannelJoinListener
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceSdkListener
import java.nio.ByteBuffer
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ProxyAudioVolumeInfo

/**
 * 多人视频 VoiceSdkListener 实现
 */
class MultiVideoSdkListener(
    private val watcher: MultiVideoWatcher
) : VoiceSdkListener {

    override fun getChannelId(): String {
        // Returns an empty string when the watcher has no event source, so callers never receive
        // null.
        return watcher.liveEventSource?.getChannelId() ?: ""
    }

    override fun getSubChannelId(): String {
        return watcher.liveEventSource?.getSubChannelId() ?: ""
    }

    override fun onRemoteVideoPlaying(
        uid: String,
        width: Int,
        height: Int,
        elapsed: Int,
        isCdn: Boolean
    ) {
        super.onRemoteVideoPlaying(uid, width, height, elapsed, isCdn)
        MLog.info(MultiVideoWatcher.TAG, "onRemoteVideoPlay uid:$uid, status:${watcher.curState}")
        // Shows the owner's video using watcher.ownerUid, whatever uid started playing.
        watcher.videoViewManager.showOwnerVideo(watcher.ownerUid)
        // The trailing true separates this start from the watcher's own thunder listener, which
        // reports the same event with false.
        watcher.liveCallback?.onVideoStart(uid.toLong(), width, height, true)
    }

    override fun onRemoteVideoStatus(uid: String, state: Int, reason: Int, elapsed: Int) {
        super.onRemoteVideoStatus(uid, state, reason, elapsed)
    }

    override fun onRemoteVideoStopped(uid: String?, stopped: Boolean) {
        super.onRemoteVideoStopped(uid, stopped)
        // The body runs later on the main thread, so curState is read when the task runs, not when
        // the callback fired.
        YYTaskExecutor.postToMainThread {
            MLog.info(
                MultiVideoWatcher.TAG,
                "onRemoteVideoStopped uid:$uid, muted:$stopped, state:${watcher.curState}"
            )
            // The stream is restarted only while the watcher is in audience-watch mode and the
            // stream has resumed (stopped is false). It uses the "sd" quality and the uid parsed
            // with safeParseLong.
            if (watcher.curState == MultiVideoWatcher.STATUS_AUDIENCE_WATCH && !stopped) {
                val view = watcher.videoViewManager.getPlayerView()
                watcher.watchController?.startWatchLive(
                    watcher.liveService,
                    view,
                    StringUtils.safeParseLong(uid),
                    watcher.cid,
                    "sd"
                )
                // The stream-open notice is skipped when uid is null.
                uid?.let { watcher.liveCallback?.onVideoStreamOpen(it.toLong()) }
            }
        }
    }

    override fun onAudioVolumeIndication(
        player: IAthLiveMediaPlayer?,
        speakers: ArrayList<out ProxyAudioVolumeInfo>?,
        totalVolume: Int
    ) {
        super.onAudioVolumeIndication(player, speakers, totalVolume)
        watcher.liveEventSource?.onAudioVolumeIndication(player, speakers, totalVolume)
    }

    override fun onMicMuteChanged(muted: Boolean) {
        super.onMicMuteChanged(muted)
        watcher.liveEventSource?.onMicMuteChanged(muted)
    }

    override fun addJoinListener(joinListener: ChannelJoinListener, sticky: Boolean) {
        // Join listeners are kept by the event source, not by this adapter, and the sticky flag is
        // passed through unchanged. With no event source the call does nothing.
        watcher.liveEventSource?.addJoinListener(joinListener, sticky)
    }

    override fun removeJoinListener(listener: ChannelJoinListener) {
        watcher.liveEventSource?.removeJoinListener(listener)
    }

    override fun onAudioPlayData(
        data: ByteArray?,
        timestamp: Long,
        taskId: Long,
        uid: Long,
        sampleRate: Long
    ) {
        super.onAudioPlayData(data, timestamp, taskId, uid, sampleRate)
    }

    override fun onAudioPlaySpectrumData(data: ByteArray?) {
        super.onAudioPlaySpectrumData(data)
    }

    override fun onAudioRenderPcmData(
        data: ByteArray?,
        size: Int,
        timestampMs: Long,
        sampleRate: Int,
        channel: Int
    ) {
        super.onAudioRenderPcmData(data, size, timestampMs, sampleRate, channel)
    }

    override fun setAudienceMode(isAudience: Boolean) {
        super.setAudienceMode(isAudience)
    }

    override fun onRecvMediaExtraInfo(uid: String?, data: ByteBuffer?, dataLen: Int) {
        super.onRecvMediaExtraInfo(uid, data, dataLen)
    }

    override fun getLocalUid(): Long? {
        return super.getLocalUid()
    }

    override fun onRoleChange(role: Int) {
        super.onRoleChange(role)
    }
}
