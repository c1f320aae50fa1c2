/*
 * Logs a video-parse failure, then, only when the manager's parseFailCallbacks list is non-empty,
 * passes it inside onUi to each non-null callback in that list.
 */
package com.yy.voice.mediav1impl.room

import com.yy.appbase.extensions.onUi
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.mediav1.protocal.OnParseVideoFailCallback
import com.yy.hiyo.voice.base.mediav1.protocal.ParseFail

class ParseFailHandler(val manager: VoiceRoomLiveManager) : OnParseVideoFailCallback {

    override fun onParseVideoFailCallback(reason: ParseFail, msg: String?) {
        MLog.info(manager.logTag, "mCurOnParseVideoFailCallback reason:$reason msg:$msg")
        // The emptiness check skips the onUi hop when nothing is registered, so the failure is
        // only logged.
        if (manager.parseFailCallbacks.isNotEmpty()) {
            onUi {
                manager.parseFailCallbacks.forEach { it?.onParseVideoFailCallback(reason, msg) }
            }
        }
    }
}
