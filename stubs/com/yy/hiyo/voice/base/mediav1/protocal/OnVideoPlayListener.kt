// Working replacement of the host API's video play listener: told when a stream's first frame
// plays.
package com.yy.hiyo.voice.base.mediav1.protocal

import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo

interface OnVideoPlayListener {
    fun onVideoPlay(streamInfo: StreamInfo)
}
