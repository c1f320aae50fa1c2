// Working replacement of the app's generic result callback. T is only taken in, so a callback of
// String? also serves where one of String is asked for.
package com.yy.appbase.callback

interface ICommonCallback<in T> {
    fun onSuccess(data: T?, vararg ext: Any?)

    fun onFail(errCode: Int, msg: String?, vararg ext: Any?)
}
