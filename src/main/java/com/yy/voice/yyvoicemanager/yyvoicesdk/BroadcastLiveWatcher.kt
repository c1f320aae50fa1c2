/*
 * Watches a remote broadcaster's video stream through VoiceLiveSdk and relays the SDK's remote
 * video events to a VoiceSdkListener. startWatchLive stores the uid, channel and service,
 * registers the event listener and sets up remote watching; stopWatchLive tears that down using
 * the stored channel and service. setSubscribe must come before start or stop, since both read the
 * flag. On destroy, any active watch is stopped, listeners are dropped, and a watch quality report
 * is sent if watching ever began.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.View
import com.yy.appbase.callback.ICommonCallback
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.bean.LocalVideoStatus
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.yyvoicemanager.QualityReporter
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

class BroadcastLiveWatcher(listener: VoiceSdkListener?) : LiveWatcher {
    /**
     * A value of 0 means no stream is being watched; onDestroy relies on this.
     */
    private var liveUid: Long = 0
    private var liveService: ILiveService? = null
    private var channelName: String? = null
    private var joinThunderListener: JoinThunderListener? = null
    private var statusCallback: WatchFailureListener? = null
    private var videoListener: VoiceSdkListener? = listener
    private var subscribe = false
    /**
     * Set by startWatchLive and never reset, so the destroy report is sent even after an explicit
     * stop.
     */
    private var watching = false
    /**
     * Becomes true on the first remote frame and stays true, deciding the report value on destroy.
     */
    private var remoteVideoOn = false //是否有视频帧展示
    private val thunderListener: AbscThunderEventListener =
        object : AbscThunderEventListener() {
            private val localVideoStatus = LocalVideoStatus()

            override fun onRemoteVideoPlay(
                speakerUid: String?, width: Int, height: Int, elapsed: Int
            ) {
                super.onRemoteVideoPlay(speakerUid, width, height, elapsed)
                MLog.info(
                    TAG,
                    "onRemoteVideoPlay uid:$speakerUid, w:$width, h:$height, e:$elapsed"
                )
                // A null uid is passed on as an empty string so the listener always receives a
                // non-null id.
                getVideoListener()?.onRemoteVideoPlaying(speakerUid ?: "", width, height, elapsed, false)
                remoteVideoOn = true
            }

            override fun onRemoteVideoStopped(streamOwnerUid: String?, mute: Boolean) {
                super.onRemoteVideoStopped(streamOwnerUid, mute)
                MLog.info(TAG, "onRemoteVideoStopped uid:$streamOwnerUid, stop:$mute")
                getVideoListener()?.onRemoteVideoStopped(streamOwnerUid ?: "", mute)
            }

            override fun onVideoSizeChanged(
                streamOwnerUid: String?,
                width: Int,
                height: Int,
                rotation: Int
            ) {
                super.onVideoSizeChanged(streamOwnerUid, width, height, rotation)
                MLog.info(
                    TAG,
                    "onVideoSizeChanged uid:$streamOwnerUid, w:$width, h:$height, r:$rotation"
                )
                getVideoListener()?.onRemoteVideoSizeChanged(streamOwnerUid ?: "", width, height, rotation)
            }
        }

    fun changeToVideo() {
        MLog.info(TAG, "changeToVideo")
        // The join listener is notified before the event listener is registered against the stored
        // service.
        joinThunderListener?.onJoinThunder()
        VoiceLiveSdk.registerThunderListener(liveService, thunderListener)
    }

    override fun setListener(listener: JoinThunderListener?) {
        this.joinThunderListener = listener
    }

    /**
     * The cid is only logged; just the service is kept, replacing any earlier one.
     */
    fun setLineInfo(cid: String?, liveService: ILiveService?) {
        MLog.info(TAG, "listenerLineInfo cid:$cid")
        this.liveService = liveService
    }

    override fun startWatchLive(
        liveService: ILiveService?,
        view: View,
        liveUid: Long,
        channel: String,
        codeRate: String,
        onNoMatchCodeRateCallback: OnNoMatchCodeRateCallback?
    ) {
        this.liveUid = liveUid
        this.channelName = channel
        this.liveService = liveService
        watching = true
        // The event listener is registered before remote watching is set up.
        VoiceLiveSdk.registerThunderListener(this.liveService, thunderListener)
        VoiceLiveSdk.setUpRemoteWatch(
            this.liveService,
            view,
            liveUid,
            channel,
            subscribe,
            object : ICommonCallback<Boolean> {
                override fun onSuccess(data: Boolean?, vararg ext: Any?) {}
                override fun onFail(errCode: Int, msg: String?, vararg ext: Any?) {
                    // Any setup failure is reported to the status callback as code -3.
                    statusCallback?.onWatchLiveFailed(-3, "startWatchLive fail!!!")
                }
            })
    }

    fun stopWatchLive(liveUid: Long, cameraHasChange: Boolean) {
        // Uses the channel saved by startWatchLive, or an empty name if none was saved.
        VoiceLiveSdk.stopSourceWatch(liveService, liveUid, channelName ?: "", subscribe)
        VoiceLiveSdk.unregisterThunderListener(liveService, thunderListener)

        // The listener is told the stream stopped with mute set to true, whatever the SDK later
        // reports.
        videoListener?.onRemoteVideoStopped(liveUid.toString(), true)
        this.liveUid = 0
    }

    override fun setStatusCallback(failureListener: WatchFailureListener?) {
        statusCallback = failureListener
    }

    fun setSubscribe(subscribe: Boolean) {
        MLog.info(TAG, "set subscribe: $subscribe")
        this.subscribe = subscribe
    }


    override fun onDestroy() {
        super.onDestroy()
        // liveUid is 0 after a stop, so a stop followed by destroy does not stop again.
        if (liveUid > 0) {
            stopWatchLive(liveUid, true)
        }
        VoiceLiveSdk.unregisterThunderListener(liveService, thunderListener)
        videoListener = null
        statusCallback = null
        if (watching) {
            // Reports "0" when at least one remote frame played and "1" otherwise.
            QualityReporter.WatchStatReporter.report(if (remoteVideoOn) "0" else "1")
        }
    }

    /**
     * Returns null after onDestroy, so SDK events arriving late are dropped.
     */
    fun getVideoListener(): VoiceSdkListener? {
        return videoListener
    }

    override fun setLiveInfoListener(liveInfoListener: LiveInfoListener?) {
        super.setLiveInfoListener(liveInfoListener)
    }

    companion object {
        private const val TAG = "BroadcastLiveWatcher"
    }
}
