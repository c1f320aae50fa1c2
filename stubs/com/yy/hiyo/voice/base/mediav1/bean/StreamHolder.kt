// Working replacement of the host API's stream holder: the streams currently known for a room.
package com.yy.hiyo.voice.base.mediav1.bean

import java.util.concurrent.CopyOnWriteArrayList

class StreamHolder {
    val streams: MutableList<StreamInfo> = CopyOnWriteArrayList()

    override fun toString(): String {
        return "StreamHolder(streams=$streams)"
    }
}
