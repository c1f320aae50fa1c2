// Working replacement of the host API's multi-person video layout listener: told the positions of
// every video and waiting tile after each layout change.
package com.yy.hiyo.voice.base.channelvoice

import com.yy.hiyo.voice.base.bean.VideoPositionWrapper

interface OnVideoLayoutChangeListener {
    fun onVideoLayoutChange(positions: List<VideoPositionWrapper>)
}
