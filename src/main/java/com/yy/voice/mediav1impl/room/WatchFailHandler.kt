/*
 * Relays a watcher's failure to the room's fail callbacks on the UI thread.
 */
package com.yy.voice.mediav1impl.room

import com.yy.appbase.extensions.onUi
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.protocal.OnWatchVideoFailCallback
import com.yy.hiyo.voice.base.mediav1.protocal.WatchFail

/**
 * Fans one watch failure out to the room's own fail callback and every registered
 * OnWatchVideoFailCallback.
 */
class WatchFailHandler(val manager: VoiceRoomLiveManager) : OnWatchVideoFailCallback {

    override fun onWatchFailCallback(state: StateContainer, type: WatchFail, msg: String?) {
        MLog.info(manager.logTag, "onWatchFail type:$type msg:$msg")
        // Unlike SizeChangeHandler, this posts even with no callbacks. The room's own callback
        // hears first, then each registered one, with nulls in the list skipped.
        onUi {
            manager.watchFailCallback?.onWatchFailCallback(state, type, msg)
            manager.watchFailCallbacks.forEach { it?.onWatchFailCallback(state, type, msg) }
        }
    }
}
