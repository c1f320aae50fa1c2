/*
 * Runs a single watch of another anchor's live video through one BroadcastLiveWatcher session and
 * turns the session's video callbacks into OnWatchStateListener calls. watchOtherAnchorVideo
 * checks its inputs, refuses to start while a watch is linking or linked, stores the target,
 * replaces any previous session and starts a new one. unWatchOtherAnchorVideo stops the session
 * and resets state, and onDestroy unwatches only when a target was recorded. State moves from NONE
 * to LINKING on start, to LINK_SUCCEED when the session reports video not stopped, and back to
 * NONE on unwatch.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.ViewGroup
import com.yy.base.logger.MLog
import com.yy.base.utils.StringUtils
import com.yy.hiyo.voice.base.channelvoice.OnWatchStateListener
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ProxyAudioVolumeInfo

/**
 * Watches the video of another linked anchor.
 */
class LinkedAnchorWatcher {
    /**
     * Holds one of the STATE_ constants and decides whether a new watch request is accepted.
     */
    private var state = 0
    private var anchorSid = ""
    private var anchorUid = 0L

    private var liveService: ILiveService? = null
    private var container: ViewGroup? = null
    private var watchSession: BroadcastLiveWatcher? = null

    /**
     * Read when each callback fires rather than captured, so clearing it silences a session that
     * is still reporting.
     */
    private var watchListener: OnWatchStateListener? = null

    fun watchOtherAnchorVideo(liveService: ILiveService?, anchorSid: String?, anchorUid: Long?, container: ViewGroup?,
                              isSelfRoomOwner: Boolean, subscribe: Boolean, listener: OnWatchStateListener?) {
        MLog.info(
                TAG, "watchOtherAnchorVideo sid:$anchorSid, uid:$anchorUid, container:$container, "
                + "lister:$listener, state:$state, isOwner:$isSelfRoomOwner")
        // Bad input is rejected with code -1 before any field changes, for example an anchorUid of
        // 0 or an empty sid.
        if (StringUtils.isEmpty(anchorSid) || anchorUid == null || anchorUid <= 0 || container == null) {
            listener?.onError(-1, "input param has some error")
            return
        }
        // A repeat request while linking or linked returns silently, even for a different anchor,
        // and the listener is not called.
        if (state == STATE_LINKING || state == STATE_LINK_SUCCEED) {
            return
        }
        this.liveService = liveService
        this.anchorSid = anchorSid!!
        this.anchorUid = anchorUid
        this.container = container
        this.watchListener = listener
        state = STATE_LINKING

        watchSession?.onDestroy()
        // The session's listener reports empty channel ids and keeps no join listeners; only the
        // video callbacks are forwarded.
        watchSession = BroadcastLiveWatcher(object : VoiceSdkListener {
            override fun getChannelId() = ""
            override fun getSubChannelId() = ""
            override fun addJoinListener(listener: ChannelJoinListener, sticky: Boolean) {}
            override fun removeJoinListener(listener: ChannelJoinListener) {}

            override fun onRemoteVideoSizeChanged(uid: String, width: Int, height: Int, rotation: Int) {
                MLog.info(TAG, "onVideoSizeChanged uid:$uid, w:$width, h:$height, r:$rotation, state:$state")
                watchListener?.onVideoSizeChanged(uid, width, height, rotation)
            }

            override fun onRemoteVideoPlaying(uid: String, width: Int, height: Int, elapsed: Int, isCdn: Boolean) {
                MLog.info(TAG, "onRemoteVideoPlay sid:$anchorSid, wu:$anchorUid, uid:$uid, w:$width, h:$height, el:$elapsed, isCdn:$isCdn")
                watchListener?.onVideoStart(anchorSid, anchorUid)
                watchListener?.onVideoPlay(uid, width, height)
            }

            override fun onRemoteVideoStopped(uid: String?, stopped: Boolean) {
                MLog.info(TAG, "onRemoteVideoStopped sid:$anchorSid, wu:$anchorUid, uid:$uid, mute:$stopped")
                // A stop reports onVideoEnd, with an empty uid if none was given, and leaves state
                // unchanged. A non-stop is the only path to STATE_LINK_SUCCEED.
                if (stopped) {
                    watchListener?.onVideoEnd(uid ?: "", anchorUid)
                } else {
                    state = STATE_LINK_SUCCEED
                }
            }

            override fun onAudioVolumeIndication(player: IAthLiveMediaPlayer?, volumeInfos: ArrayList<out ProxyAudioVolumeInfo>?, totalVolume: Int) {
            }

            override fun onStreamStateChanged(reason: Int) {
            }
        })
        watchSession?.setStatusCallback(object : WatchFailureListener {
            override fun onWatchLiveFailed(code: Int, reason: String) {
                MLog.error(TAG, "onWatchLiveFailed code:$code, reason:$reason")
                // Failures reach the caller as -2 with the inner code in the message. State is not
                // reset, so it stays LINKING and new watches are ignored until an unwatch or
                // onDestroy.
                watchListener?.onError(-2, "inner code:$code, reason:$reason")
            }
        })
        watchSession?.setSubscribe(true)
        watchSession?.setLineInfo(anchorSid, liveService)
        watchSession?.changeToVideo()
        // Subscribe is forced on while the line and video mode are configured, then set to the
        // caller's subscribe choice before the watch starts.
        watchSession?.setSubscribe(subscribe)
        watchSession?.startWatchLive(this.liveService, container, anchorUid, anchorSid, "")
    }

    fun unWatchOtherAnchorVideo(anchorSid: String?, anchorUid: Long?, isSelfRoomOwner: Boolean) {
        MLog.info(TAG, "unWatchOtherAnchorVideo anchorSid:$anchorSid, anchorUid:$anchorUid, staate:$state")
        // A null uid is passed as 0. The sid and uid are not checked against the stored target.
        watchSession?.stopWatchLive(anchorUid
                ?: 0L, true)
        // Clearing the listener stops later session callbacks from reaching the caller; state
        // returns to STATE_NONE so a later watch is accepted.
        watchListener = null
        state = STATE_NONE
    }

    fun onDestroy() {
        MLog.info(TAG, "onDestroy state:$state, mAnchorSid:$anchorSid, mAnchorUid:$anchorUid")
        // Unwatch runs only when a target was recorded; the reset below then makes a repeated
        // onDestroy just log and clear.
        if (StringUtils.isNotEmpty(anchorSid) && anchorUid > 0) {
            unWatchOtherAnchorVideo(anchorSid, anchorUid, false)
        }
        state = STATE_NONE
        anchorSid = ""
        anchorUid = 0L
        watchListener = null
    }


    companion object {
        private const val TAG = "LinkedAnchorWatcher"

        private const val STATE_NONE = 0
        private const val STATE_LINKING = 1
        private const val STATE_LINK_SUCCEED = 2
    }
}
