// Plain stand-in for the live SDK's service locator: hands out the recording VideoEffectService
// for IVideoEffectService, and nothing for other types.
package tv.athena.core.axis

import tv.athena.live.component.videoeffect.IVideoEffectService
import tv.athena.live.component.videoeffect.VideoEffectService

object Axis {
    private val services: Map<Class<*>, Any> = mapOf(IVideoEffectService::class.java to VideoEffectService())

    fun <T> getService(clazz: Class<T>): T? = services[clazz]?.let { clazz.cast(it) }
}
