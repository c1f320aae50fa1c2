// Working replacement of the host API's external video callback: told when an external video
// plays, changes size or fails, with the load info it was started with.
package com.yy.hiyo.voice.base.mediav1.callback

import com.yy.hiyo.voice.base.mediav1.bean.VideoLoadInfo

interface IWatchVideoCallback {
    fun onVideoPlay(info: VideoLoadInfo)

    fun onSizeChange(info: VideoLoadInfo, width: Int, height: Int)

    fun onPlayError(info: VideoLoadInfo, code: Int, msg: String?)
}
