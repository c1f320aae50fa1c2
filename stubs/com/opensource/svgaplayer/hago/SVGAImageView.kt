// Plain stand-in for the SVGA animation view (animation player): a plain ImageView that keeps what it
// was told to play (source) and whether it was started (isAnimating); nothing is drawn.
package com.opensource.svgaplayer.hago

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

open class SVGAImageView(context: Context?, attrs: AttributeSet?) : ImageView(context, attrs) {
    var source: String? = null
    var isAnimating = false
        private set

    fun play() {
        isAnimating = true
    }
}
