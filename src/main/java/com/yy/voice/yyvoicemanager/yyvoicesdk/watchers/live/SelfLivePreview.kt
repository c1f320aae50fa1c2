/*
 * The local user's preview and publishing in multi-person video: start begins it, stop ends it,
 * and setLayoutType sets the layout.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.live

import android.view.View
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback

/**
 * 多人视频中自己的本地预览和推流
 */
interface SelfLivePreview {

    fun start(preview: View, cid: String, codeRate: Int, callback: ICameraPreviewCallback)

    fun stop()

    fun setLayoutType(type: Int)
}
