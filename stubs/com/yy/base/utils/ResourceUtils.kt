// Working replacement of the app's resource utility: resources of the application context.
package com.yy.base.utils

import android.graphics.drawable.Drawable
import com.yy.base.env.RuntimeContext

object ResourceUtils {
    fun getString(resId: Int): String = RuntimeContext.sApplicationContext.getString(resId)

    fun getDrawable(resId: Int): Drawable? = RuntimeContext.sApplicationContext.getDrawable(resId)
}
