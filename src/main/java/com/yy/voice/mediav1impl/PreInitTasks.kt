package com.yy.voice.mediav1impl

import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.voice.yyvoicemanager.yyvoicesdk.AthLogDelegate
import java.util.concurrent.atomic.AtomicBoolean
import tv.athena.live.api.LiveSdk

/**
 * Media pre-init run after login: starts the live SDK with the module's log delegate.
 */
object PreInitTasks {

    private const val TAG = "PreInitTasks"

    private val started = AtomicBoolean(false)

    /**
     * Posted again on every account change; only the first run starts the SDK.
     */
    val runnable: Runnable = Runnable {
        // compareAndSet lets exactly one run start the SDK, even when posted from several threads.
        if (started.compareAndSet(false, true)) {
            MLog.info(TAG, "init live sdk")
            LiveSdk.init(RuntimeContext.sApplicationContext, AthLogDelegate())
        }
    }
}
