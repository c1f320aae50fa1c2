// Working replacement of the host API's KTV audio effect bean: a preset of the engine's reverb,
// equalizer gains, compressor and limiter settings; a null group means that effect is off.
package com.yy.hiyo.voice.base.bean

import com.thunder.livesdk.ThunderRtcConstant

class KtvAudioEffect {
    var reverbExParameter: ThunderRtcConstant.ReverbExParameter? = null
    var eqGains: IntArray? = null
    var compressorParam: ThunderRtcConstant.CompressorParam? = null
    var limiterParam: ThunderRtcConstant.LimterParam? = null
}
