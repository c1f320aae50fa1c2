// Working replacement of the app's screen-size utility: the display metrics of a context.
package com.yy.base.utils

import android.content.Context
import com.yy.base.env.RuntimeContext

object ResolutionUtils {
    fun getScreenWidth(context: Context = RuntimeContext.sApplicationContext): Int =
        context.resources.displayMetrics.widthPixels

    fun getScreenHeight(): Int = RuntimeContext.sApplicationContext.resources.displayMetrics.heightPixels
}
