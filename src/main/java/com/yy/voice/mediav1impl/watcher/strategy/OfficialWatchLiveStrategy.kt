package com.yy.voice.mediav1impl.watcher.strategy

import com.yy.voice.mediav1impl.room.VoiceRoom

/**
 * Watch strategy of an official room, whose anchor changes: a new anchor takes over the view that
 * shows the previous one, at the same code rate.
 */
class OfficialWatchLiveStrategy(room: VoiceRoom) : PersonalWatchLiveStrategy(room) {

    override fun updateWatchUid(uid: Long) {
        super.updateWatchUid(uid)
        val watcherManager = room.getWatcherManager()
        val current = watcherManager?.currentWatchingLive ?: return
        val view = current.watchingView ?: return
        val watching = current.watchingStream ?: return
        // A non-positive uid, or an anchor that is already watched, keeps the current watch as it
        // is.
        if (uid <= 0 || watching.uid == uid.toString()) {
            return
        }
        // The old anchor is stopped first so the new one takes over its view; a missing code rate
        // goes on as empty.
        watcherManager.stopWatchLive(watching.uid)
        room.startWatchVideo(uid, watching.codeRate ?: "", view, null)
    }
}
