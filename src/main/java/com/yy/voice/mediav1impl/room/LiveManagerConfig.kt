package com.yy.voice.mediav1impl.room

import com.yy.hiyo.voice.base.mediav1.bean.MediaRoomData

/**
 * What a room hands its managers and watchers: a live view of the room's MediaRoomData.
 */
interface LiveManagerConfig {

    /**
     * Callers should read this each time rather than keep the result.
     */
    fun getMediaData(): MediaRoomData
}
