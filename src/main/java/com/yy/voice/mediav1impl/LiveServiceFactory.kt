package com.yy.voice.mediav1impl

import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.liveroom.yyliveroom.LiveServiceImpl
import tv.athena.live.base.manager.LiveRoomComponentManager

/**
 * Makes a room's live service: each one on its own live SDK component manager.
 */
object LiveServiceFactory {

    fun createLiveService(): ILiveService {
        // A fresh manager on every call, so no two services share live SDK state.
        return LiveServiceImpl(LiveRoomComponentManager())
    }
}
