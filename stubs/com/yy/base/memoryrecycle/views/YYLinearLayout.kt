// Working replacement of the app's memory-recycling linear layout: a plain framework LinearLayout.
package com.yy.base.memoryrecycle.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

open class YYLinearLayout(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs)
