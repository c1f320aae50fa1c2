// Working replacement of the host API's watch-fail kind.
package com.yy.hiyo.voice.base.mediav1.protocal

enum class WatchFail {
    TIMEOUT,
    PLAY_ERROR
}
