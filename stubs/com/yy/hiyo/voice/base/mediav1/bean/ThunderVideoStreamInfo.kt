// Working replacement of the host API's Thunder (source) stream bean: the source stream of one
// owner and its line info (the live SDK's line stream info).
package com.yy.hiyo.voice.base.mediav1.bean

data class ThunderVideoStreamInfo(
    val type: StreamType,
    override val uid: String,
    val lineInfo: Any?
) : StreamInfo()
