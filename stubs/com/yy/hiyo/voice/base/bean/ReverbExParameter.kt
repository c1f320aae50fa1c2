// Working replacement of the host API's reverb parameter bean: the values a caller sets are copied
// field by field into the engine's own parameter type.
package com.yy.hiyo.voice.base.bean

class ReverbExParameter {
    var mRoomSize: Float = 0f
    var mPreDelay: Float = 0f
    var mReverberance: Float = 0f
    var mHfDamping: Float = 0f
    var mToneLow: Float = 0f
    var mToneHigh: Float = 0f
    var mWetGain: Float = 0f
    var mDryGain: Float = 0f
    var mStereoWidth: Float = 0f
}
