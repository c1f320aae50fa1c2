// Working replacement of the host API's CDN stream bean: a CDN stream of one owner, its line info
// (the live SDK's line stream info) and code rate; it is valid when it has a line.
package com.yy.hiyo.voice.base.mediav1.bean

data class CdnStreamInfo(
    val type: StreamType,
    override val uid: String,
    val lineInfo: Any?,
    override val codeRate: String
) : StreamInfo() {
    val isValid: Boolean
        get() = lineInfo != null
}
