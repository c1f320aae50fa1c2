// Plain stand-in for the live SDK's CDN media player interface, handed to the
// AbsMediaPlayerEventHandler events.
package tv.athena.live.player

interface IAthLiveMediaPlayer {
    fun enableMediaExtraInfoCallBack(enable: Boolean): Int
    fun setAudioStreamsVolume(volume: Int): Int
}
