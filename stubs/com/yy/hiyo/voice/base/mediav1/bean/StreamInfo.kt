// Working replacement of the host API's media stream bean: the uid of the stream's owner and, for
// streams that have one, the code rate ("sd", "hd", ...). CdnStreamInfo and ThunderVideoStreamInfo
// are the kinds.
package com.yy.hiyo.voice.base.mediav1.bean

abstract class StreamInfo {
    abstract val uid: String

    open val codeRate: String?
        get() = null
}
