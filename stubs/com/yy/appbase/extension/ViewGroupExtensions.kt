// Working replacement of the app's ViewGroup extensions.
package com.yy.appbase.extension

import android.view.View
import android.view.ViewGroup

/** A snapshot of the children, so the group may be changed while iterating it. */
val ViewGroup.children: List<View>
    get() = (0 until childCount).map { getChildAt(it) }

operator fun ViewGroup.get(index: Int): View? = getChildAt(index)
