/*
 * Plays one remote uid's video into a container. startWatch sets the shared watchState to LOADING,
 * moves one reusable player view into the container and binds it to the uid. The engine listener
 * then moves the state to PLAYING. stopWatchLive removes that listener and resets the state to
 * END, so the next startWatch begins from scratch.
 */
package com.yy.voice.mediav1impl.watcher

import android.view.ViewGroup
import com.thunder.livesdk.video.ThunderPlayerView
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.extensions.onUi
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.mediav1.bean.State
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.protocal.WatchFail
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.mediav1impl.room.LiveManagerConfig
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceLiveSdk
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

/**
 * Watches a Thunder (source) stream: the owner's video is bound to a player view inside the
 * container through the live SDK's remote canvas, and the engine's remote video events for that uid
 * drive watchState and the listeners.
 */
class ThunderWatcher(cid: String, liveService: ILiveService, watchState: StateContainer, managerConfig: LiveManagerConfig)
    : BaseWatcher(cid, liveService, watchState, managerConfig) {

    private val TAG = "ThunderWatcher_$cid"

    /**
     * Made on the first watch and kept, so a later watch moves it into the new container.
     */
    private var playerView: ThunderPlayerView? = null

    /**
     * Each callback lets the base class handle the event first. It then stops unless a stream is
     * watched and its uid matches, because the listener hears the whole engine.
     */
    private val thunderListener = object : AbscThunderEventListener() {
        override fun onRemoteVideoPlay(uid: String?, width: Int, height: Int, elapsed: Int) {
            super.onRemoteVideoPlay(uid, width, height, elapsed)
            val stream = watchState.watchingStream
            if (stream == null || stream.uid != uid) {
                return
            }
            MLog.info(TAG, "onRemoteVideoPlay uid:$uid, w:$width, h:$height, elapsed:$elapsed")
            // On the first frame, the state and size are set before the SDK listener, the play
            // listener and markLoadFinished run. For example, uid "12" playing at 720 by 1280
            // leaves width 720 and height 1280.
            watchState.state = State.PLAYING
            watchState.width = width
            watchState.height = height
            sdkListener?.onRemoteVideoPlaying(stream.uid, width, height, elapsed, false)
            videoPlayListener?.onVideoPlay(stream)
            markLoadFinished(watchState)
        }

        override fun onVideoSizeChanged(uid: String?, width: Int, height: Int, rotation: Int) {
            super.onVideoSizeChanged(uid, width, height, rotation)
            val stream = watchState.watchingStream
            if (stream == null || stream.uid != uid) {
                return
            }
            watchState.width = width
            watchState.height = height
            // Rotation is stored only on a size change, never on first play.
            watchState.rotation = rotation
            sdkListener?.onRemoteVideoSizeChanged(stream.uid, width, height, rotation)
            videoSizeListener?.onVideoSizeChangeListener(stream.uid, width, height, rotation)
        }

        override fun onRemoteVideoStopped(uid: String?, stop: Boolean) {
            super.onRemoteVideoStopped(uid, stop)
            val stream = watchState.watchingStream
            if (stream == null || stream.uid != uid) {
                return
            }
            // A stop event only reaches the SDK listener; watchState is left as it is.
            sdkListener?.onRemoteVideoStopped(stream.uid, stop)
        }
    }

    /**
     * The same stream in the same container is not set up again.
     */
    override fun startWatch(vg: ViewGroup, stream: StreamInfo, playConfig: PlayConfig?) {
        super.startWatch(vg, stream, playConfig)
        MLog.info(TAG, "startWatch vg:$vg, stream:$stream, state:${watchState.state}")
        // This check runs after super.startWatch, so the base class sees every call, including
        // ones that return early here.
        if (watchState.watchingStream == stream && watchState.watchingView == vg) {
            return
        }
        watchState.watchingView = vg
        watchState.watchingStream = stream
        watchState.state = State.LOADING
        // The view is made once with vg's context and then reused. Its move into vg is handed to
        // ViewMoveTask on the UI thread.
        val view = playerView ?: ThunderPlayerView(vg.context).also { playerView = it }
        onUi(ViewMoveTask(view, vg))
        VoiceLiveSdk.registerThunderListener(liveService, thunderListener)
        VoiceLiveSdk.setUpRemoteWatch(liveService, view, stream.uid.toLong(), cid, false,
            object : ICommonCallback<Boolean> {
                // Success needs no action because onRemoteVideoPlay sets PLAYING. Only a failure
                // is reported, as PLAY_ERROR with the code in the message.
                override fun onSuccess(data: Boolean?, vararg ext: Any?) {}

                override fun onFail(errCode: Int, msg: String?, vararg ext: Any?) {
                    watchFailCallback?.onWatchFailCallback(watchState, WatchFail.PLAY_ERROR,
                        "watch thunder error, code:$errCode, msg:$msg")
                }
            })
    }

    /**
     * Only the owner's video is stopped; the audio belongs to the voice room.
     */
    override fun stopWatchLive() {
        val stream = watchState.watchingStream
        MLog.info(TAG, "stopWatchLive stream:$stream")
        // The listener is removed first, so no late event for this uid touches the state cleared
        // below.
        VoiceLiveSdk.unregisterThunderListener(liveService, thunderListener)
        stream?.let { VoiceLiveSdk.stopSourceVideoWatch(liveService, it.uid.toLong()) }
        // The view is only detached and stays in playerView for the next startWatch.
        playerView?.let { view ->
            onUi { (view.parent as? ViewGroup)?.removeView(view) }
        }
        watchState.state = State.END
        watchState.watchingStream = null
        watchState.watchingView = null
    }

    /**
     * A source stream has no preload.
     */
    override fun preLoad(stream: StreamInfo, pre: ViewGroup?) {
        MLog.info(TAG, "preLoad ignored for source stream:$stream")
    }
}
