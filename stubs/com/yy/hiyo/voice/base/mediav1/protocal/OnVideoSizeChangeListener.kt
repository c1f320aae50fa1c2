// Working replacement of the host API's video size listener: told a stream's video size and
// rotation.
package com.yy.hiyo.voice.base.mediav1.protocal

interface OnVideoSizeChangeListener {
    fun onVideoSizeChangeListener(uid: String, width: Int, height: Int, rotate: Int)
}
