// Working replacement of the host API's live service of a room: its audio and video sides, joining
// the room's channel and renewing its token, the thunder event listeners, engine parameters and
// leaving the room.
package com.yy.hiyo.voice.base.mediav1.service

import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

interface ILiveService {
    val audioLiveService: IAudioLiveService

    val videoLiveService: IVideoLiveService

    fun join(channelId: String, uid: Long, token: ByteArray?)

    fun updateToken(token: ByteArray)

    fun registerAbsThunderEventListener(listener: AbscThunderEventListener)

    fun unRegisterAbsThunderEventListener(listener: AbscThunderEventListener)

    fun setParameters(parameters: String)

    fun leave(keepPreload: Boolean)
}
