// Working replacement of the app's screen utility: display metrics of the application context.
package com.yy.base.utils

import com.yy.base.env.RuntimeContext

class ScreenUtils private constructor() {
    val heightPixels: Int
        get() = RuntimeContext.sApplicationContext.resources.displayMetrics.heightPixels

    companion object {
        private val instance = ScreenUtils()

        fun getInstance(): ScreenUtils = instance
    }
}
