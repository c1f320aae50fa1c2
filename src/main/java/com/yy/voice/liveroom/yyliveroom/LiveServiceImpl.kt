package com.yy.voice.liveroom.yyliveroom

import com.yy.hiyo.voice.base.mediav1.service.IAudioLiveService
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.hiyo.voice.base.mediav1.service.IVideoLiveService
import tv.athena.live.base.manager.LiveRoomComponentManager
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

/**
 * A room's live service over one live SDK component manager: the audio and video sides forward to
 * its components; join, token, engine listeners, parameters and leave go to the manager itself, which stays
 * readable as the live SDK's handle of the room.
 */
class LiveServiceImpl(val liveRoomComponentManager: LiveRoomComponentManager) : ILiveService {

    /**
     * Audio and video sides share this one manager, so they act on the same live SDK room as join
     * and leave.
     */
    override val audioLiveService: IAudioLiveService = AudioLiveServiceImpl(liveRoomComponentManager)

    override val videoLiveService: IVideoLiveService = VideoLiveServiceImpl(liveRoomComponentManager)

    override fun join(channelId: String, uid: Long, token: ByteArray?) {
        // The live SDK takes the uid as a string, so uid 123 is passed as "123".
        liveRoomComponentManager.join(channelId, uid.toString(), token)
    }

    override fun updateToken(token: ByteArray) {
        liveRoomComponentManager.updateToken(token)
    }

    override fun registerAbsThunderEventListener(listener: AbscThunderEventListener) {
        liveRoomComponentManager.registerAbsThunderEventListener(listener)
    }

    override fun unRegisterAbsThunderEventListener(listener: AbscThunderEventListener) {
        liveRoomComponentManager.unRegisterAbsThunderEventListener(listener)
    }

    override fun setParameters(parameters: String) {
        liveRoomComponentManager.setParameters(parameters)
    }

    override fun leave(keepPreload: Boolean) {
        liveRoomComponentManager.leave(keepPreload)
    }
}
