/*
 * Forwards the live SDK's log calls to MLog at the matching level, prefixing each tag with
 * "AthLog" so these lines can be told apart from app logs.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.logger.MLog
import tv.athena.live.api.ILogDelegate

class AthLogDelegate : ILogDelegate {
    override fun v(tag: String?, msg: String?) {
        MLog.verbose("AthLog$tag", msg)
    }

    override fun d(tag: String?, msg: String?) {
        MLog.debug("AthLog$tag", msg)
    }

    /**
     * The throwable is folded into the message text, so only its string form is kept, not a stack
     * trace.
     */
    override fun d(tag: String?, msg: String?, e: Throwable?) {
        MLog.debug("AthLog" + tag, "msg:" + msg + ", t:" + e)
    }

    override fun i(tag: String?, msg: String?) {
        MLog.info("AthLog$tag", msg)
    }

    override fun w(tag: String?, msg: String?) {
        MLog.warn("AthLog$tag", msg)
    }

    override fun e(tag: String?, msg: String?, e: Throwable?) {
        MLog.error("AthLog$tag", msg, e)
    }

    /**
     * The format string is logged as given, with no arguments substituted.
     */
    override fun e(tag: String?, format: String?) {
        MLog.error("AthLog$tag", "format:$format")
    }

}
