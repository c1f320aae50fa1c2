// Working replacement of the host API's voice chat service: one voice chat handler per room.
package com.yy.hiyo.voice.base.offlinevoice

interface IVoiceChatService {
    fun isVoiceValid(scene: VoiceScene): Boolean

    fun createHandler(roomId: String, behavior: IRecordBehavior): IVoiceChatHandler

    fun destroyHandler(roomId: String)
}
