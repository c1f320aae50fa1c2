// Working replacement of the app's SDK version checks.
package com.yy.base.utils

import android.os.Build

object SdkVersionUtils {
    /** Scoped storage came with Android 10 (API 29). */
    fun hasScopedStorage(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
