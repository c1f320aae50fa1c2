package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.appbase.callback.ICommonCallback
import com.yy.base.logger.MLog
import tv.athena.core.axis.Axis
import tv.athena.live.component.videoeffect.IVideoEffectService

/**
 * Plays an AR-gift effect file through the video-effect service; run on the main thread by
 * VoiceLiveSdk.setEffectFile. When the effect has played, ArGiftEffectListener reports effectFile to
 * listener.
 */
class EffectFileLoader(val effectFile: String, val listener: ICommonCallback<String>?) : () -> Unit {
    override fun invoke() {
        MLog.info("YYVoiceHandler", "setEffectFile effectFile: $effectFile")
        // With no video-effect service registered, nothing plays and the listener is never called.
        Axis.getService(IVideoEffectService::class.java)
            ?.playARGiftEffect(effectFile, ArGiftEffectListener(this))
    }
}
