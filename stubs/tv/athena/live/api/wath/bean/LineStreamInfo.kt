// Plain stand-in for the live SDK's line stream info bean: keeps what it is told in fields a test
// can read. ATHVideoUtils.parseLineStreamInfo builds these from a middleware-info string.
package tv.athena.live.api.wath.bean

import tv.athena.live.api.wath.MediaProtocol

data class LineStreamInfo(
    val streamRoomId: String?,
    val streamDefinition: String,
    val mediaProtocol: MediaProtocol,
    val joinUids: List<Long>
)
