// Working replacement of the app's view visibility extensions: visibility is only written when it
// changes.
package com.yy.appbase.extensions

import android.view.View

fun View.setVisibleRight() {
    if (visibility != View.VISIBLE) visibility = View.VISIBLE
}

fun View.setInvisibleRight() {
    if (visibility != View.INVISIBLE) visibility = View.INVISIBLE
}
