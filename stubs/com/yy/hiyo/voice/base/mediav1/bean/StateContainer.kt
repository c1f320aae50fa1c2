// Working replacement of the host API's watch state holder of one stream: the stream and view being
// watched, the watch state, where the watch came from and the video size.
package com.yy.hiyo.voice.base.mediav1.bean

import android.view.ViewGroup

class StateContainer(var watchingStream: StreamInfo?) {
    var watchingView: ViewGroup? = null
    var state: State? = null
    var from: From = From.NONE
    var width: Int = 0
    var height: Int = 0
    var rotation: Int = 0

    fun hasValidSize(): Boolean {
        return width > 0 && height > 0
    }

    fun isPlaying(): Boolean {
        return state == State.PLAYING
    }

    override fun toString(): String {
        return "StateContainer(stream=$watchingStream, view=$watchingView, state=$state, from=$from, " +
            "w=$width, h=$height, r=$rotation)"
    }
}
