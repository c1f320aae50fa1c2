// Plain stand-in for the live SDK's entry point: keeps what it is told at init (context and log
// delegate) in fields a test can read; it starts nothing.
package tv.athena.live.api

import android.content.Context

object LiveSdk {
    var isInit = false
    var context: Context? = null
    var logDelegate: ILogDelegate? = null

    fun init(context: Context, logDelegate: ILogDelegate) {
        this.context = context
        this.logDelegate = logDelegate
        isInit = true
    }
}
