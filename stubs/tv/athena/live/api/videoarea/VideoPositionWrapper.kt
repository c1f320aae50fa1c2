// Plain stand-in for the live SDK's video tile position bean: keeps what it is told in fields a
// test can read.
package tv.athena.live.api.videoarea

data class VideoPositionWrapper(val uid: Long, val x: Int, val y: Int, val width: Int, val height: Int)
