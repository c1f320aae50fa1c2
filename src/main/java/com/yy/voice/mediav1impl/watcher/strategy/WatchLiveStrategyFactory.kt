package com.yy.voice.mediav1impl.watcher.strategy

import com.yy.hiyo.voice.base.mediav1.protocal.WatchLiveStrategy
import com.yy.voice.mediav1impl.room.VoiceRoom

/**
 * Makes the watch strategy of a room: Official for an official room, Personal otherwise.
 */
object WatchLiveStrategyFactory {

    enum class Type {
        Official,
        Personal
    }

    /**
     * Each call makes a new strategy. Official extends Personal and only adds the anchor switch of
     * updateWatchUid.
     */
    fun create(type: Type, room: VoiceRoom): WatchLiveStrategy {
        return when (type) {
            Type.Official -> OfficialWatchLiveStrategy(room)
            Type.Personal -> PersonalWatchLiveStrategy(room)
        }
    }
}
