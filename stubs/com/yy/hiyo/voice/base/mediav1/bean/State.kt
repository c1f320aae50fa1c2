// Working replacement of the host API's watch state of one stream.
package com.yy.hiyo.voice.base.mediav1.bean

enum class State {
    LOADING,
    PLAYING,
    END
}
