package com.yy.voice.mediav1impl.room

import com.yy.hiyo.voice.base.mediav1.bean.IGameVoiceRoomHandler
import com.yy.hiyo.voice.base.mediav1.protocal.IVoiceManager
import com.yy.hiyo.voice.base.mediav1.service.ILiveService

/**
 * The game voice handler of room cid, over the room's live service and voice manager.
 */
class GameVoiceRoomHandler(
    cid: String,
    liveService: ILiveService,
    voiceManager: IVoiceManager
) : IGameVoiceRoomHandler
