// Working replacement of the host API's watch-fail callback: told that watching a stream failed,
// with the stream's state, the kind of failure and a message.
package com.yy.hiyo.voice.base.mediav1.protocal

import com.yy.hiyo.voice.base.mediav1.bean.StateContainer

interface OnWatchVideoFailCallback {
    fun onWatchFailCallback(state: StateContainer, type: WatchFail, msg: String?)
}
