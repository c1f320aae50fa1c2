// Plain stand-in for the live SDK's video-effect service: keeps what it is told (config, consumed
// effects, beauty parameter, played AR-gift effects and their listener) in fields a test can read;
// fireARGiftEffectComplete sends the end of an AR-gift effect to the listener.
package tv.athena.live.component.videoeffect

import tv.athena.live.component.videoeffect.render.EffectRender
import tv.athena.live.component.videoeffect.render.VideoEffectConfig

class VideoEffectService : IVideoEffectService {
    var config: VideoEffectConfig? = null
    val consumedEffects = ArrayList<EffectRender>()
    var beauty6Param: Float? = null
    val arGiftEffects = ArrayList<String>()
    var arGiftListener: PlayARGiftEffectListener? = null

    override fun init(config: VideoEffectConfig) {
        this.config = config
    }

    override fun consumeEffect(effect: EffectRender) {
        consumedEffects.add(effect)
    }

    override fun setFilterBeauty6Param(param: Float) {
        beauty6Param = param
    }

    override fun playARGiftEffect(effectPath: String, listener: PlayARGiftEffectListener) {
        arGiftEffects.add(effectPath)
        arGiftListener = listener
    }

    fun fireARGiftEffectComplete(effectPath: String?) {
        arGiftListener?.onComplete(effectPath)
    }
}
