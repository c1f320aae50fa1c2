// Plain stand-in for one CDN media player of the live SDK (one per view given to
// WatchComponentApi.setBlitzMediaPlayer): keeps what it is told in fields a test can read, and its
// fire* helpers send the player events to the registered AbsMediaPlayerEventHandler.
package tv.athena.live.player

import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.player.bean.ATHLiveMixVideoInfo
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo
import tv.athena.live.player.bean.PlayerStatisticsInfo

class BlitzPlayer(
    val lineStreamInfo: LineStreamInfo,
    val isAutoSwitchCodeRate: Boolean?,
    val statisticsInfo: PlayerStatisticsInfo,
    val enableAudio: Boolean,
    val handler: AbsMediaPlayerEventHandler?
) : IAthLiveMediaPlayer {
    var mediaExtraInfoCallBack = false
    var audioStreamsVolume: Int? = null

    override fun enableMediaExtraInfoCallBack(enable: Boolean): Int {
        mediaExtraInfoCallBack = enable
        return 0
    }

    override fun setAudioStreamsVolume(volume: Int): Int {
        audioStreamsVolume = volume
        return 0
    }

    fun fireVideoPlay(width: Int, height: Int, elapsed: Int) {
        handler?.onVideoPlay(this, width, height, elapsed)
    }

    fun firePlayStatus(status: Int, reason: Int) {
        handler?.onPlayStatus(this, status, reason)
    }

    fun firePlayerError(what: Int, extra: Int) {
        handler?.onPlayerError(this, what, extra)
    }

    fun fireMixVideoInfo(mixWidth: Int, mixHeight: Int, mixUid: Int, infos: ArrayList<ATHMixLayoutVideoInfo>) {
        handler?.onATHRecMixVideoInfo(this, mixWidth, mixHeight, mixUid, infos)
    }

    fun fireMixFrameContentType(uid: Int, subMixUid: Int, contentType: Int, infos: ArrayList<ATHLiveMixVideoInfo>) {
        handler?.onATHRecMixFrameContentType(this, uid, subMixUid, contentType, infos)
    }
}
