// Plain stand-in for the live SDK's CDN player event handler: every event has an empty default;
// whoever holds a registered handler fires an event by calling its method.
package tv.athena.live.player

import java.nio.ByteBuffer
import tv.athena.live.player.bean.ATHLiveMixVideoInfo
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo
import tv.athena.live.player.bean.ProxyAudioVolumeInfo

abstract class AbsMediaPlayerEventHandler {
    open fun onVideoPlay(player: IAthLiveMediaPlayer?, width: Int, height: Int, elapsed: Int) {}
    open fun onVideoSizeChanged(player: IAthLiveMediaPlayer?, width: Int, height: Int) {}
    open fun onPlayerError(player: IAthLiveMediaPlayer?, what: Int, extra: Int) {}
    open fun onPlayStatus(player: IAthLiveMediaPlayer?, status: Int, reason: Int) {}
    open fun onAudioPlayData(player: IAthLiveMediaPlayer?, data: ByteArray?, cpt: Long, pts: Long, duration: Long) {}
    open fun onPlayVolumeIndication(player: IAthLiveMediaPlayer?, speakers: ArrayList<out ProxyAudioVolumeInfo>?, totalVolume: Int) {}
    open fun onAudioPlaySpectrumData(player: IAthLiveMediaPlayer?, data: ByteArray?) {}
    open fun onAudioRenderPcmData(player: IAthLiveMediaPlayer?, data: ByteArray?, dataSize: Int, timestampMs: Long, sampleRate: Int, channel: Int) {}
    open fun onRecvMediaExtraInfo(player: IAthLiveMediaPlayer?, uid: String?, data: ByteBuffer?, dataLen: Int) {}
    open fun onATHRecMixVideoInfo(player: IAthLiveMediaPlayer?, mixWidth: Int, mixHeight: Int, mixUid: Int, info: ArrayList<ATHMixLayoutVideoInfo>) {}
    open fun onATHRecMixFrameContentType(player: IAthLiveMediaPlayer?, uid: Int, subMixUid: Int, contentType: Int, infos: ArrayList<ATHLiveMixVideoInfo>) {}
}
