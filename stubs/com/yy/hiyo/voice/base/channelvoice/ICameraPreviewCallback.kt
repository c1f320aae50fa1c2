// Working replacement of the host API's camera preview callback: told when the camera preview has
// started.
package com.yy.hiyo.voice.base.channelvoice

interface ICameraPreviewCallback {
    fun startPreview()
}
