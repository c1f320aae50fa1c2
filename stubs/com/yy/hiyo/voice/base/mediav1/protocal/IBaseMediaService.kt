// Working replacement of the host API's media service of a room: told when the room is joining, has
// joined or failed to join, and when it is destroyed; given the room's watch callback. onJoining
// and onJoinFail have empty default bodies.
package com.yy.hiyo.voice.base.mediav1.protocal

interface IBaseMediaService {
    fun onJoining() {}

    fun onJoinSuccess()

    fun onJoinFail(errorCode: Int, errorMsg: String) {}

    fun onDestroy()

    fun setWatchLiveCallback(callback: Any)
}
