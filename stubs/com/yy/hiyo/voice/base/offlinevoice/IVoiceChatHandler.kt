// Working replacement of the host API's voice chat handler of one room.
package com.yy.hiyo.voice.base.offlinevoice

interface IVoiceChatHandler {
    fun destroy()
}
