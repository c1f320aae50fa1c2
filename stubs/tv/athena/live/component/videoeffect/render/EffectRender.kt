// Plain stand-in for the live SDK's effect description and its builder: keeps what it is told in
// fields a test can read.
package tv.athena.live.component.videoeffect.render

class EffectRender private constructor(
    val beauty5EffectPath: String?,
    val thinFaceParam: Float?,
    val lookUpTable: String?,
    val lookUpTableParam: Float?,
    val sticker: String?
) {
    class Builder {
        private var beauty5EffectPath: String? = null
        private var thinFaceParam: Float? = null
        private var lookUpTable: String? = null
        private var lookUpTableParam: Float? = null
        private var sticker: String? = null

        fun setBeauty5EffectPath(path: String?) = apply { beauty5EffectPath = path }
        fun setThinFaceParam(param: Float) = apply { thinFaceParam = param }
        fun setLookUpTable(path: String?) = apply { lookUpTable = path }
        fun setLookUpTableParam(param: Float) = apply { lookUpTableParam = param }
        fun setSticker(path: String?) = apply { sticker = path }
        fun build() = EffectRender(beauty5EffectPath, thinFaceParam, lookUpTable, lookUpTableParam, sticker)
    }
}
