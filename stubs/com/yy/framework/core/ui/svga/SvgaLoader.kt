// Plain stand-in for the SVGA animation loader (animation player): records on the SVGAImageView which
// asset it was told to play and starts it when asked; nothing is decoded or drawn.
package com.yy.framework.core.ui.svga

import com.opensource.svgaplayer.hago.SVGAImageView

object SvgaLoader {
    fun load(view: SVGAImageView, assetName: String, autoPlay: Boolean) {
        view.source = assetName
        if (autoPlay) {
            view.play()
        }
    }
}
