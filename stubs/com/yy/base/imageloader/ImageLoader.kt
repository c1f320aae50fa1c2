// Working replacement of the app's image loader for drawable ids (the image is really set on the
// view). Plain stand-in for its network fetch: a url is only recorded on the view (imageUrl).
package com.yy.base.imageloader

import com.yy.base.imageloader.view.RecycleImageView

object ImageLoader {
    fun loadImage(view: RecycleImageView?, resId: Int) {
        view?.setImageResource(resId)
    }

    fun loadImage(view: RecycleImageView?, url: String?) {
        view?.imageUrl = url
    }
}
