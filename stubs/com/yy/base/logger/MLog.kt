// Working replacement of the app's logger: every level goes to android.util.Log.
package com.yy.base.logger

import android.util.Log

object MLog {

    /**
     * With args, msg is a format string, e.g. info(tag, "level: %d", 3).
     */
    fun info(tag: String?, msg: String?, vararg args: Any?) {
        Log.i(tag.toString(), if (args.isEmpty() || msg == null) msg.toString() else String.format(msg, *args))
    }

    fun debug(tag: String?, msg: String?) {
        Log.d(tag.toString(), msg.toString())
    }

    fun verbose(tag: String?, msg: String?) {
        Log.v(tag.toString(), msg.toString())
    }

    fun warn(tag: String?, msg: String?) {
        Log.w(tag.toString(), msg.toString())
    }

    fun error(tag: String?, msg: String?, e: Throwable? = null) {
        Log.e(tag.toString(), msg.toString(), e)
    }
}
