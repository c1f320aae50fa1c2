// Working replacement of the app's system-service lookups.
package com.yy.base.utils

import android.content.Context
import android.os.Vibrator

object SystemServiceUtils {
    fun getVibrator(context: Context?): Vibrator? =
        context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
}
