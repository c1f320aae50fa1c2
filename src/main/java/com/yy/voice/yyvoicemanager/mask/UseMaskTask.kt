package com.yy.voice.yyvoicemanager.mask

import com.yy.appbase.callback.ICommonCallback

/**
 * Posted to the main thread by MaskManager.useMask once a mask is accepted: tells the caller it
 * succeeded.
 */
class UseMaskTask(private val cb: ICommonCallback<Boolean>?) : Runnable {
    override fun run() {
        // A null callback makes the task do nothing. The result passed on is always true.
        cb?.onSuccess(true)
    }
}
