package com.yy.voice.mediav1impl.room

import com.yy.appbase.extensions.onUi
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.protocal.OnVideoPlayListener

/**
 * Fans one first-frame event out to the room's own play listener and every registered
 * OnVideoPlayListener.
 */
class PlayHandler(val manager: VoiceRoomLiveManager) : OnVideoPlayListener {

    override fun onVideoPlay(streamInfo: StreamInfo) {
        MLog.info(manager.logTag, "onVideoPlay stream:$streamInfo")
        // Delivery happens on the UI thread; the list is read again there, so a listener added or
        // removed in between is honoured.
        onUi {
            manager.videoPlayListener?.onVideoPlay(streamInfo)
            // The room's own listener is told first; null entries in the list are skipped.
            manager.playListeners.forEach { it?.onVideoPlay(streamInfo) }
        }
    }
}
