/*
 * Keeps at most one voice-chat handler per non-empty room id in an in-memory map. createHandler
 * returns the stored handler or builds a RoomVoiceHandler and stores it. destroyHandler removes
 * the entry and calls destroy on it, so a room must be destroyed before a fresh handler can be
 * built for it.
 */
package com.yy.voice.chat

import android.text.TextUtils
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.utils.SettingFlags
import com.yy.hiyo.voice.base.offlinevoice.IRecordBehavior
import com.yy.hiyo.voice.base.offlinevoice.IVoiceChatHandler
import com.yy.hiyo.voice.base.offlinevoice.IVoiceChatService
import com.yy.hiyo.voice.base.offlinevoice.VoiceScene

class VoiceChatService : IVoiceChatService {
    private val handlers = mutableMapOf<String, IVoiceChatHandler>()

    /**
     * Returns true for every scene, so no scene is turned away here.
     */
    override fun isVoiceValid(scene: VoiceScene): Boolean {
        return true
    }

    override fun createHandler(roomId: String, behavior: IRecordBehavior): IVoiceChatHandler {
        if (TextUtils.isEmpty(roomId)) {
            throw IllegalArgumentException("roomId can not be empty")
        }

        // On a repeat call the passed behavior is ignored, and the stored handler keeps the one it
        // was built with.
        var handler = handlers[roomId]

        if (handler != null) {
            // Only debuggable builds treat a repeat room id as an error, and either setting flag
            // being true still returns the stored handler; other builds return it silently.
            if (RuntimeContext.sIsDebuggable) {
                val autoSwitch = SettingFlags.getBoolean("pageautoswitch", false)
                val autoVoiceSwitch = SettingFlags.getBoolean("pageautovoiceswitch", false)
                if (autoSwitch || autoVoiceSwitch) {
                    return handler
                }
                throw IllegalArgumentException("obtain duplication handler with roomId $roomId")
            }
            return handler
        }

        handler = RoomVoiceHandler(roomId, behavior)

        handlers[roomId] = handler
        return handler
    }

    override fun destroyHandler(roomId: String) {
        // Removing before destroy means a later createHandler for this room builds a new handler;
        // an unknown room id only logs that the handler was null.
        val handler = handlers.remove(roomId)
        MLog.info(TAG, "destroyHandler roomId: %s, handler == null: %b", roomId, handler == null)
        handler?.destroy()
    }

    companion object {
        private const val TAG = "VoiceChatService"
    }
}
