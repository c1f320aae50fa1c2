package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.multivideo

import android.view.View
import com.yy.appbase.account.AccountUtil
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceLiveSdk
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.live.SelfLivePreview

/**
 * The local user's camera preview and publishing in multi-person video, through the live SDK.
 */
class SelfLivePreviewImpl(private val liveService: ILiveService?) : SelfLivePreview {

    /**
     * The last layout type; start applies it again after its own encoder config.
     */
    private var layoutType = 0

    override fun start(preview: View, cid: String, codeRate: Int, callback: ICameraPreviewCallback) {
        MLog.info(TAG, "start cid:$cid, codeRate:$codeRate, layoutType:$layoutType")
        // Publishes as the logged-in account's uid.
        VoiceLiveSdk.startInnerLive(liveService, AccountUtil.getUid(), preview, cid, codeRate, callback)
        // 0 means no layout type was set yet, so the level startInnerLive set is kept. Otherwise
        // the stored level is applied after startInnerLive so its config doesn't replace it.
        if (layoutType > 0) {
            VoiceLiveSdk.setVideoEncoderLevel(liveService, layoutType)
        }
    }

    override fun stop() {
        MLog.info(TAG, "stop")
        // layoutType is kept, so the next start restores the encoder level.
        VoiceLiveSdk.stopLive(liveService)
    }

    /**
     * The layout type is the encoder level: 3 for the largest tiles, 1 for the smallest.
     */
    override fun setLayoutType(type: Int) {
        // Stored before the SDK call so a later start can apply it again.
        layoutType = type
        VoiceLiveSdk.setVideoEncoderLevel(liveService, type)
    }

    companion object {
        private const val TAG = "SelfLivePreviewImpl"
    }
}
