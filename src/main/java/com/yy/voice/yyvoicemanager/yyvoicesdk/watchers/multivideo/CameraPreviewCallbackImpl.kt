/*
 * Camera preview callback for multi-person video; startPreview only writes a log line and does
 * nothing else.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.multivideo

import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback

/**
 * 多人视频自己的摄像头预览回调
 */
class CameraPreviewCallbackImpl : ICameraPreviewCallback {

    override fun startPreview() {
        MLog.info(TAG, "startPreview")
    }

    companion object {
        private const val TAG = "CameraPreviewCallbackImpl"
    }
}
