// Working replacement of the app's memory-recycling image view: a plain framework ImageView.
package com.yy.base.memoryrecycle.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

open class YYImageView(context: Context?, attrs: AttributeSet?) : ImageView(context, attrs)
