// Plain stand-in for the live SDK's video-effect service API; VideoEffectService, which
// Axis.getService hands out, keeps what it is told.
package tv.athena.live.component.videoeffect

import tv.athena.live.component.videoeffect.render.EffectRender
import tv.athena.live.component.videoeffect.render.VideoEffectConfig

interface IVideoEffectService {
    fun init(config: VideoEffectConfig)
    fun consumeEffect(effect: EffectRender)
    fun setFilterBeauty6Param(param: Float)
    fun playARGiftEffect(effectPath: String, listener: PlayARGiftEffectListener)
}
