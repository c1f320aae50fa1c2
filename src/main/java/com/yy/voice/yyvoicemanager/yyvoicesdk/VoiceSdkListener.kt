package com.yy.voice.yyvoicemanager.yyvoicesdk

import java.nio.ByteBuffer
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ProxyAudioVolumeInfo

/**
 * The events a watcher sends to the voice engine around it, and what it asks it. Every member has
 * a default body, so each listener overrides only the events it handles.
 */
interface VoiceSdkListener {

    /**
     * Getters default to empty strings or null, so callers must handle a listener that overrides
     * none.
     */
    fun getChannelId(): String = ""

    fun getSubChannelId(): String = ""

    /** The uid the watcher joins with when registering for the channel's broadcasts. */
    fun getUid(): String = ""

    /**
     * Defaults to null, unlike the string ids, which default to empty.
     */
    fun getLocalUid(): Long? = null

    /**
     * The default ignores the listener, so it never hears onJoinSuccess or onJoinFail.
     */
    fun addJoinListener(listener: ChannelJoinListener, sticky: Boolean) {}

    fun removeJoinListener(listener: ChannelJoinListener) {}

    /** The first frame of uid's video is shown; isCdn is true when it comes over a CDN line. */
    fun onRemoteVideoPlaying(uid: String, width: Int, height: Int, elapsed: Int, isCdn: Boolean) {}

    fun onRemoteVideoStatus(uid: String, state: Int, reason: Int, elapsed: Int) {}

    /** stopped true: uid's stream stopped; false: uid's stream is open and can be watched. */
    fun onRemoteVideoStopped(uid: String?, stopped: Boolean) {}

    fun onRemoteVideoSizeChanged(uid: String, width: Int, height: Int, rotation: Int) {}

    fun onVideoEnabled(enabled: Boolean) {}

    fun onStreamOpen(uid: String, result: Boolean) {}

    /** Reason 0: the stream plays; any other reason: it failed. */
    fun onStreamStateChanged(reason: Int) {}

    fun setWatching(watching: Boolean) {}

    fun setAudienceMode(isAudience: Boolean) {}

    fun onRoleChange(role: Int) {}

    fun onMicMuteChanged(muted: Boolean) {}

    /**
     * Both player and speakers can be null, so implementations check them before use.
     */
    fun onAudioVolumeIndication(
        player: IAthLiveMediaPlayer?,
        speakers: ArrayList<out ProxyAudioVolumeInfo>?,
        totalVolume: Int
    ) {
    }

    /** Played audio of the stream owned by uid. */
    fun onAudioPlayData(data: ByteArray?, timestamp: Long, taskId: Long, uid: Long, sampleRate: Long) {}

    fun onAudioRenderPcmData(data: ByteArray?, size: Int, timestampMs: Long, sampleRate: Int, channel: Int) {}

    fun onAudioPlaySpectrumData(data: ByteArray?) {}

    fun onRecvMediaExtraInfo(uid: String?, data: ByteBuffer?, dataLen: Int) {}
}
