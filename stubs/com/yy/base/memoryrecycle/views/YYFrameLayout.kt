// Working replacement of the app's memory-recycling frame layout: a plain framework FrameLayout.
package com.yy.base.memoryrecycle.views

import android.content.Context
import android.widget.FrameLayout

open class YYFrameLayout(context: Context?) : FrameLayout(context)
