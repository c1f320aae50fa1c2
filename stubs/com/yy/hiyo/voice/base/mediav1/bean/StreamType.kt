// Working replacement of the host API's media stream type (a CDN audio/video stream or a Thunder
// source stream), and isCdnVideoType, which tells whether a type is a CDN video stream.
package com.yy.hiyo.voice.base.mediav1.bean

enum class StreamType {
    STREAM_TYPE_CDN_AV,
    STREAM_TYPE_THUNDER_AV
}

fun isCdnVideoType(type: StreamType): Boolean {
    return type == StreamType.STREAM_TYPE_CDN_AV
}
