// Working replacement of the host's live video callback interface (the host implements it).
package com.yy.appbase.live

interface LiveCallback {
    fun onVideoStart(uid: Long, width: Int, height: Int, firstFrame: Boolean)

    fun onVideoStreamOpen(uid: Long)
}
