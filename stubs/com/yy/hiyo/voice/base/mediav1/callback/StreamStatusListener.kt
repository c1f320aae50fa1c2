// Working replacement of the host API's stream status listener: told when streams of a type arrive
// in a room's stream holder, and when there is no stream of a type.
package com.yy.hiyo.voice.base.mediav1.callback

import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamType

abstract class StreamStatusListener {
    abstract fun onStreamArrive(holder: StreamHolder, added: List<StreamInfo>, type: StreamType)

    abstract fun onNoStream(holder: StreamHolder, type: StreamType)
}
