package com.yy.voice.chat

import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.offlinevoice.IRecordBehavior
import com.yy.hiyo.voice.base.offlinevoice.IVoiceChatHandler

/**
 * The voice-chat handler of one room, made by VoiceChatService.createHandler and kept until
 * destroyHandler.
 */
class RoomVoiceHandler(private val roomId: String, behavior: IRecordBehavior) : IVoiceChatHandler {
    /**
     * Nullable so destroy can let go of the behavior; the constructor value is the only one ever
     * set.
     */
    private var behavior: IRecordBehavior? = behavior

    override fun destroy() {
        // The handler lets go of the room's record behavior; it is not used after this.
        MLog.info(TAG, "destroy roomId: %s", roomId)
        behavior = null
    }

    companion object {
        private const val TAG = "RoomVoiceHandler"
    }
}
