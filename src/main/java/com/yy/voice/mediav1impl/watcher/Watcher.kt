/*
 * Declares the preload and stop calls that every stream watcher must provide.
 */
package com.yy.voice.mediav1impl.watcher

import android.view.ViewGroup
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo

interface Watcher {

    fun preLoad(stream: StreamInfo, pre: ViewGroup?)

    fun stopWatchLive()
}
