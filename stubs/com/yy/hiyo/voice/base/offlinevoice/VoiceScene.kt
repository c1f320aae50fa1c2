// Working replacement of the host API's voice scene: where a voice message is recorded (a channel,
// or an instant-message chat).
package com.yy.hiyo.voice.base.offlinevoice

enum class VoiceScene {
    CHANNEL,
    IM
}
