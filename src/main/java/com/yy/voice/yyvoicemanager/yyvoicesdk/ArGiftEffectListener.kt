/*
 * Adapts the SDK's AR gift playback completion to the caller's callback, posting success to the
 * main thread with the effect file held by the loader rather than the path the SDK reports.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import tv.athena.live.component.videoeffect.PlayARGiftEffectListener

class ArGiftEffectListener internal constructor(private val effectTask: EffectFileLoader) :
    PlayARGiftEffectListener {
    override fun onComplete(effectPath: String?) {
        MLog.info("YYVoiceHandler", "userArGiftMask onComplete effectPath $effectPath")
        YYTaskExecutor.postToMainThread {
            effectTask.listener?.onSuccess(effectTask.effectFile)
        }
    }

}
