// Working replacement of the host API's voice channel callback: join success, user app messages
// carried in the stream, and audio play timestamps per user. Every event has an empty default.
package com.yy.hiyo.voice.base.bean.event

interface VoiceCallBack {
    fun onJoinChannelSuccess(channel: String?, uid: Long, elapsed: Int) {}

    fun onReceiveUserAppMsgData(data: ByteArray, uid: String) {}

    fun onAudioPlayTimestamp(timestamps: HashMap<Long, Int>) {}
}
