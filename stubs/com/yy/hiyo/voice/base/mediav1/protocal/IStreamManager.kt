// Working replacement of the host API's stream manager of a room: listens for the room's line info
// and keeps the streams it carries in a stream holder.
package com.yy.hiyo.voice.base.mediav1.protocal

import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder
import com.yy.hiyo.voice.base.mediav1.callback.StreamStatusListener

interface IStreamManager : IBaseMediaService {
    val streamHolder: StreamHolder?

    fun addStreamListener(listener: StreamStatusListener)

    fun listenLineInfo(info: String)

    fun bizChangeToVideoMode(videoMode: Boolean)
}
