// Working replacement of the host API's video position bean: where a user's video tile sits in the
// multi-person layout (mic number, x, y, width, height in pixels) and its state (3 = highlighted).
package com.yy.hiyo.voice.base.bean

data class VideoPositionWrapper(
    var uid: Long,
    var mic: Int,
    var x: Int,
    var y: Int,
    var width: Int,
    var height: Int,
    var mState: Int = 0
)
