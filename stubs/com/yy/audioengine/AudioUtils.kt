// Plain stand-in for the audio engine's PCM-to-AAC encoder: keeps what it is told (the last PCM
// input and its format) in fields a test can read and encodes nothing, answering an empty array.
package com.yy.audioengine

object AudioUtils {
    var lastPcm: ByteArray? = null
    var lastSampleRate = 0
    var lastChannel = 0

    fun transPCM2AAC(pcm: ByteArray?, sampleRate: Int, channel: Int): ByteArray {
        lastPcm = pcm
        lastSampleRate = sampleRate
        lastChannel = channel
        return ByteArray(0)
    }
}
