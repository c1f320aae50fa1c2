// Plain stand-in for the live SDK's log delegate: the interface the SDK would write its logs to.
package tv.athena.live.api

interface ILogDelegate {
    fun v(tag: String?, msg: String?)
    fun d(tag: String?, msg: String?)
    fun d(tag: String?, msg: String?, e: Throwable?)
    fun i(tag: String?, msg: String?)
    fun w(tag: String?, msg: String?)
    fun e(tag: String?, msg: String?, e: Throwable?)
    fun e(tag: String?, format: String?)
}
