// Working replacement of the app's memory-recycling constraint layout: a plain framework FrameLayout
// (androidx constraintlayout is not available; the module only shows and hides it).
package com.yy.base.memoryrecycle.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class YYConstraintLayout(context: Context?, attrs: AttributeSet?) : FrameLayout(context, attrs)
