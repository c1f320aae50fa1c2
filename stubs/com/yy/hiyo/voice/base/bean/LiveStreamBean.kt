// Working replacement of the host API's live stream bean: the stream room and code rate of the line
// being watched, returned by the voice service's getStreamInfo().
package com.yy.hiyo.voice.base.bean

data class LiveStreamBean(
    var streamRoomId: String? = null,
    var codeRate: String? = null
)
