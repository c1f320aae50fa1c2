// Working replacement of SimpleProtoCallback, the RPC callback base: it logs each response under the
// name it was given; subclasses take the response by overriding onResponse.
package com.yy.hiyo.proto.callback

import android.util.Log

open class SimpleProtoCallback<T>(private val name: String) {

    open fun onResponse(res: T, code: Long, msg: String?) {
        Log.i("SimpleProtoCallback", "$name onResponse code: $code, msg: $msg")
    }
}
