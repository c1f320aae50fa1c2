package com.yy.voice.mediav1impl.room

import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback

/**
 * Posted to the main thread so the caller learns the requested code rate is being applied.
 */
class CodeRateChangedRunnable(private val callback: OnNoMatchCodeRateCallback) : Runnable {
    /**
     * Each run calls the callback again; posting it twice notifies twice.
     */
    override fun run() {
        callback.onCodeRateChanged()
    }
}
