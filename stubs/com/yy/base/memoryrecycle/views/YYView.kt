// Working replacement of the app's memory-recycling view: a plain framework View.
package com.yy.base.memoryrecycle.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

open class YYView(context: Context?, attrs: AttributeSet?) : View(context, attrs)
