/*
 * Relays a watcher's video size change to the room's size listeners on the UI thread.
 */
package com.yy.voice.mediav1impl.room

import com.yy.appbase.extensions.onUi
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.mediav1.protocal.OnVideoSizeChangeListener

/**
 * Fans one video size change out to every registered OnVideoSizeChangeListener.
 */
class SizeChangeHandler(val manager: VoiceRoomLiveManager) : OnVideoSizeChangeListener {

    override fun onVideoSizeChangeListener(uid: String, width: Int, height: Int, rotate: Int) {
        MLog.info(manager.logTag, "onVideoSizeChange uid:$uid, w:$width, h:$height, r:$rotate")
        // An empty list skips the UI post. The list is read again inside the post, so a listener
        // added meanwhile still hears the change.
        if (manager.sizeChangeListeners.isNotEmpty()) {
            onUi {
                manager.sizeChangeListeners.forEach { it?.onVideoSizeChangeListener(uid, width, height, rotate) }
            }
        }
    }
}
