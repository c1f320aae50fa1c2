// Working replacement of the host API's compressor parameter bean: the values a caller sets are
// copied field by field into the engine's own parameter type.
package com.yy.hiyo.voice.base.bean

class CompressorParam {
    var mThreshold: Int = 0
    var mMakeupGain: Int = 0
    var mRatio: Int = 0
    var mKnee: Int = 0
    var mReleaseTime: Int = 0
    var mAttackTime: Int = 0
}
