// Working replacement of the host's status bar manager: the status bar is drawn translucent from
// Android 4.4 on, and its height is the framework's status_bar_height.
package com.yy.framework.core.ui

import android.content.Context
import android.os.Build

object StatusBarManager {
    fun isTranslucent(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
