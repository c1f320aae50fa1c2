// Working replacement of the host API's watch strategy of a room: picks and starts the stream to
// watch for an anchor, and reports each stream it opens to the function given to start.
package com.yy.hiyo.voice.base.mediav1.protocal

import android.view.ViewGroup
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo

interface WatchLiveStrategy {
    fun start(onStreamOpen: (uid: String, result: Boolean) -> Unit)

    fun stop()

    fun onJoin()

    fun startWatchVideo(
        uid: Long,
        codeRate: String,
        container: ViewGroup,
        callback: OnNoMatchCodeRateCallback?,
        useCdnFirst: Boolean
    ): StreamInfo?

    fun bizChangeToVideoMode(videoMode: Boolean)

    fun updateWatchUid(uid: Long)
}
