// Working replacement of the app's recyclable image view: a plain framework ImageView. imageUrl keeps
// the last url ImageLoader was asked to load into it (the network fetch is a stand-in).
package com.yy.base.imageloader.view

import android.content.Context
import android.util.AttributeSet
import com.yy.base.memoryrecycle.views.YYImageView

open class RecycleImageView(context: Context?, attrs: AttributeSet?) : YYImageView(context, attrs) {
    var imageUrl: String? = null
}
