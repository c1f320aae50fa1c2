package com.yy.voice.mediav1impl.room

import android.content.Context
import com.yy.hiyo.voice.base.mediav1.protocal.IVoiceManager
import com.yy.hiyo.voice.base.mediav1.service.ILiveService

/**
 * The voice manager of room cid, made on the room's shared live service and handed out by
 * VoiceRoom.getVoiceManager().
 */
class VoiceRoomVoiceManager(
    cid: String,
    liveService: ILiveService,
    context: Context,
    config: LiveManagerConfig
) : IVoiceManager
