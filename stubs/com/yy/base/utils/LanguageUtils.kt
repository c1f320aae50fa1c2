// Working replacement of the app's language utilities: layout direction of the current locale.
package com.yy.base.utils

import android.text.TextUtils
import android.view.View
import java.util.Locale

object LanguageUtils {
    fun isRtl(): Boolean =
        TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
}
