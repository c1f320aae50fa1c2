// Working replacement of the host API's external video load bean: the room and the middleware info
// whose CDN line is played.
package com.yy.hiyo.voice.base.mediav1.bean

data class VideoLoadInfo(
    val cid: String,
    val middleWareInfo: String
)
