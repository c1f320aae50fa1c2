// Working replacement of the host API's video effect configuration bean, handed from the voice
// service to the engine.
package com.yy.hiyo.voice.base.bean

class VideoEffectConfig
