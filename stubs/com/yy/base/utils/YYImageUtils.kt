// Working replacement of the app's image-url utility: the query that asks the image server for a
// square thumbnail of the given size.
package com.yy.base.utils

object YYImageUtils {
    fun getThumbnailPostfix(size: Int): String = "?w=$size&h=$size"
}
