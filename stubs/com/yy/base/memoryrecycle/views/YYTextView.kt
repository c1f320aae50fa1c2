// Working replacement of the app's memory-recycling text view: a plain framework TextView.
package com.yy.base.memoryrecycle.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

open class YYTextView(context: Context?, attrs: AttributeSet?) : TextView(context, attrs)
