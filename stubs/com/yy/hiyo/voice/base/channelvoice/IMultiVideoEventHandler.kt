// Working replacement of the host API's multi-person video event handler: the host tells the video
// layer who owns the room.
package com.yy.hiyo.voice.base.channelvoice

interface IMultiVideoEventHandler {
    fun getOwnerUid(): Long
}
