// Working replacement of the host API's face mask bean: a mask with a level (a lower level cannot
// replace a higher one), the tip shown when it is refused, its zip or already unzipped sticker
// path, and whether the request removes the mask.
package com.yy.hiyo.voice.base.bean

data class MaskInfo(
    var id: Int = 0,
    var level: Int = 0,
    var tips: String? = null,
    var zipPath: String? = null,
    var mUnzipPath: String? = null,
    var isRemove: Boolean = false
)
