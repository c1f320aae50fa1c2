// Working replacement of the host API's watch state listener: told about the watched video (start,
// first frame, size, end), errors, and whether the audience watches the room's own stream. Every
// event has an empty default.
package com.yy.hiyo.voice.base.channelvoice

interface OnWatchStateListener {
    fun onVideoStart(sid: String, uid: Long) {}

    fun onVideoPlay(uid: String, width: Int, height: Int) {}

    fun onVideoSizeChanged(uid: String, width: Int, height: Int, rotation: Int) {}

    fun onVideoEnd(uid: String, anchorUid: Long) {}

    fun onError(code: Int, msg: String) {}

    fun onAudienceWatch(watch: Boolean, code: Int) {}

    fun onAudienceWatchError(code: Int, msg: String?) {}
}
