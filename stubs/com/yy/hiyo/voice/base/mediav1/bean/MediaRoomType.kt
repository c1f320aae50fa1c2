// Working replacement of the host API's media room type.
package com.yy.hiyo.voice.base.mediav1.bean

enum class MediaRoomType {
    VoiceRoom
}
