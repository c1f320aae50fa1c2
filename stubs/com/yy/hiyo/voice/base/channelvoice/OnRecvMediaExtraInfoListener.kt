// Working replacement of the host API's media extra info receiver: told about media extra info
// that a user sent in the stream.
package com.yy.hiyo.voice.base.channelvoice

import com.yy.hago.media.MediaEntity

interface OnRecvMediaExtraInfoListener {
    fun onRecvMediaExtraInfo(uid: String?, info: MediaEntity?)
}
