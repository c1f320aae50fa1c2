// Working replacement of the host API's limiter parameter bean: the values a caller sets are copied
// field by field into the engine's own parameter type.
package com.yy.hiyo.voice.base.bean

class LimterParam {
    var fCeiling: Float = 0f
    var fThreshold: Float = 0f
    var fPreGain: Float = 0f
    var fRelease: Float = 0f
    var fAttack: Float = 0f
    var fLookahead: Float = 0f
    var fLookaheadRatio: Float = 0f
    var fRMS: Float = 0f
    var fStLink: Float = 0f
}
