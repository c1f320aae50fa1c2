/*
 * Holds the shared state and listener wiring for a watcher of one channel's live stream, and
 * leaves preLoad and stopWatchLive to subclasses. Subclasses read the listeners and callbacks that
 * are set through the open setters. They call startWatch before playback so that the start time is
 * stamped, and call markLoadFinished on the first frame. The two timestamps and the load-finished
 * flag then feed their reporting. The StateContainer passed in is shared with callers, and
 * onDestroy stops watching through the subclass's stopWatchLive.
 */
package com.yy.voice.mediav1impl.watcher

import android.content.Context
import android.os.SystemClock
import android.view.ViewGroup
import com.yy.appbase.extensions.TAG
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.protocal.OnVideoPlayListener
import com.yy.hiyo.voice.base.mediav1.protocal.OnVideoSizeChangeListener
import com.yy.hiyo.voice.base.mediav1.protocal.OnWatchVideoFailCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.mediav1impl.room.LiveManagerConfig
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceSdkListener

abstract class BaseWatcher(
        val cid: String,
        val liveService: ILiveService,
        val watchState: StateContainer,
        val managerConfig: LiveManagerConfig
) : Watcher {

    protected var sdkListener: VoiceSdkListener? = null
        private set

    protected var videoPlayListener: OnVideoPlayListener? = null
        private set
    protected var videoSizeListener: OnVideoSizeChangeListener? = null
        private set

    protected var watchFailCallback: OnWatchVideoFailCallback? = null
        private set

    var config: PlayConfig? = null

    private var watchingStream: StreamInfo? = null

    private var label = ""

    private var context: Context? = null

    private var mPreLoad = false

    private var mStarted = false

    /**
     * Cleared when a different stream starts and set by markLoadFinished, so it tells whether the
     * current stream reached its first frame.
     */
    private var mLoadFinished: Boolean = false

    protected var enterEntryProvider: EnterEntryProvider? = null
        private set

    /**
     * Stamped with elapsedRealtime only while it is zero, so it keeps the time of the first start;
     * subclasses reset it to zero after reporting.
     */
    protected var startTime: Long = 0

    protected var loadedTime: Long = 0

    open fun setVoiceSdkListener(listener: VoiceSdkListener?) {
        sdkListener = listener
    }

    fun setOnVideoPlayListener(listener: OnVideoPlayListener?) {
        videoPlayListener = listener
    }

    fun setOnVideoSizeChangeListener(listener: OnVideoSizeChangeListener) {
        videoSizeListener = listener
    }

    open fun setOnWatchFailCallback(callback: OnWatchVideoFailCallback?) {
        watchFailCallback = callback
    }

    open fun setEnterEntryProvider(provider: EnterEntryProvider?) {
        enterEntryProvider = provider
    }

    /**
     * stopWatchLive is the subclass's implementation, so an override of this method needs to call
     * super for playback to stop.
     */
    open fun onDestroy() {
        MLog.info(TAG, "onDestroy")
        stopWatchLive()
    }

    fun setContext(context: Context) {
        this.context = context
    }

    fun isPreLoaded(): Boolean {
        return mPreLoad
    }

    protected fun setPreLoaded(preLoad: Boolean) {
        mPreLoad = preLoad
    }

    protected fun setWatchingStream(stream: StreamInfo?) {
        this.watchingStream = stream
    }

    protected fun isStarted(): Boolean {
        return mStarted
    }

    protected fun setStarted(started: Boolean) {
        mStarted = started
    }

    /**
     * Only marks the start and resets the load flag; the subclass starts actual playback after
     * calling super.
     */
    open fun startWatch(vg: ViewGroup, stream: StreamInfo, playConfig: PlayConfig?) {
        mStarted = true
        // The stream already being watched gets no new first frame, so its flag is kept.
        if (watchState.watchingStream != stream) {
            mLoadFinished = false
        }
        if (startTime == 0L) {
            startTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * loadedTime uses the same monotonic clock as startTime, so loadedTime minus startTime gives
     * the load duration.
     */
    protected fun markLoadFinished(state: StateContainer) {
        mLoadFinished = true
        loadedTime = SystemClock.elapsedRealtime()
    }

    protected fun isLoadFinished(): Boolean {
        return mLoadFinished
    }
}
