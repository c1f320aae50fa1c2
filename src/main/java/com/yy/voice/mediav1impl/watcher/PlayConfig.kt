package com.yy.voice.mediav1impl.watcher

/**
 * Options for one CDN play. Only a code-rate switch ignores the player's idle status (the old
 * stream going idle is not a remote video stop), and a source that mutes the voice plays without
 * the player's audio cache. Every caller passes false for the first two flags and nothing reads
 * them.
 */
class PlayConfig(
    @Suppress("UNUSED_PARAMETER") first: Boolean,
    @Suppress("UNUSED_PARAMETER") second: Boolean,
    private val ignoreIdle: Boolean,
    private val muteVoice: Boolean
) {

    fun ignoreIdle(): Boolean {
        return ignoreIdle
    }

    fun isAudioCacheDisabled(): Boolean {
        return muteVoice
    }

    override fun toString(): String {
        // The two unnamed flags are left out, since nothing stores them.
        return "PlayConfig(ignoreIdle:$ignoreIdle, audioCacheDisabled:$muteVoice)"
    }
}
