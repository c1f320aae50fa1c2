// Working replacement of the host API's multi-person video configuration: whether every remote
// voice is muted and whether nicknames are shown on the video tiles.
package com.yy.hiyo.voice.base.channelvoice

data class MultiVideoConfig(
    var shouldMuteAllVoice: Boolean = false,
    var showVideoNick: Boolean = false
)
