package com.yy.voice.mediav1impl.room

/**
 * Join progress of a VoiceRoom. LEAVE is final for the room: a late join success does not revive it.
 */
enum class JoinRoomState {
    /**
     * The starting state, before any join is attempted.
     */
    NONE,
    JOINING,
    SUCCESS,
    FAIL,
    LEAVE
}
