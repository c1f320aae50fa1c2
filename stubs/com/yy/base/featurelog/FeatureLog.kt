// Working replacement of the app's feature log: writes to android.util.Log.
package com.yy.base.featurelog

import android.util.Log

object FeatureLog {
    fun i(tag: String?, msg: String?) {
        Log.i(tag.toString(), msg.toString())
    }

    fun w(tag: String?, msg: String?) {
        Log.w(tag.toString(), msg.toString())
    }

    fun e(tag: String?, msg: String?) {
        Log.e(tag.toString(), msg.toString())
    }
}
