// Working replacement of the app's common extensions.
package com.yy.appbase.extensions

import com.yy.base.taskexecutor.YYTaskExecutor

/** The simple class name, as a log tag. */
val Any.TAG: String
    get() = javaClass.simpleName

/** Posts the block to the main thread, also when called on it. */
fun onUi(block: () -> Unit) {
    YYTaskExecutor.postToMainThread { block() }
}
