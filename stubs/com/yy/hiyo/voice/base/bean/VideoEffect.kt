// Working replacement of the host API's video effect bean: beauty, thin-face, filter lookup table
// and sticker settings; a beautyParam of -1 leaves the beauty level as it is.
package com.yy.hiyo.voice.base.bean

data class VideoEffect(
    var beauty5EffectPath: String? = null,
    var thinFaceParam: Float = 0f,
    var lookupTablePath: String? = null,
    var filterLookup: Float = 0f,
    var stickerDirPath: String? = null,
    var beautyParam: Float = -1f
)
