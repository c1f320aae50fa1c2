// Working replacement of the app's toast utility, with android.widget.Toast.
package com.yy.base.utils

import android.content.Context
import android.widget.Toast

object ToastUtils {
    fun showToast(context: Context, text: CharSequence?, duration: Int) {
        Toast.makeText(context, text, duration).show()
    }
}
