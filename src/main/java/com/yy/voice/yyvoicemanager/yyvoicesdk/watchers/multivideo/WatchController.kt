package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.multivideo

import com.yy.voice.yyvoicemanager.yyvoicesdk.AudienceLiveWatcher
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceLiveSdk
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceSdkListener
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.live.MixInfoListener
import java.nio.ByteBuffer
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ATHLiveMixVideoInfo
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo

/**
 * 多人视频观众模式: watches the channel's mixed CDN stream and hands the player's mix info on to
 * the MixInfoListener.
 */
class WatchController(
    private val mixInfoListener: MixInfoListener,
    sdkListener: VoiceSdkListener
) : AudienceLiveWatcher(sdkListener) {

    /**
     * The audience CDN status of the watched channel is END.
     */
    fun isCdnEnded(): Boolean {
        // liveService comes from AudienceLiveWatcher and is read at call time.
        return VoiceLiveSdk.isAudienceStreamEnded(liveService)
    }

    /**
     * The channel's mic list is empty.
     */
    fun isCdnMicInfoEmpty(): Boolean {
        return VoiceLiveSdk.isMicListEmpty(liveService)
    }

    override fun onMixVideoFrameContentType(
        player: IAthLiveMediaPlayer?,
        uid: Int,
        subMixUid: Int,
        contentType: Int,
        infos: ArrayList<ATHLiveMixVideoInfo>
    ) {
        mixInfoListener.onMixVideoFrameContentType(player, uid, subMixUid, contentType, infos)
    }

    override fun onMixLayoutInfo(
        player: IAthLiveMediaPlayer?,
        mixWidth: Int,
        mixHeight: Int,
        mixUid: Int,
        info: ArrayList<ATHMixLayoutVideoInfo>
    ) {
        mixInfoListener.onMixLayoutInfo(player, mixWidth, mixHeight, mixUid, info)
    }

    override fun onMediaExtraInfo(player: IAthLiveMediaPlayer?, uid: String?, data: ByteBuffer?, dataLen: Int) {
        // The same ByteBuffer object and length are handed on unchanged.
        mixInfoListener.onMediaExtraInfo(player, uid, data, dataLen)
    }

    /**
     * Sent when the video plays, with its size, which is also the player's size.
     */
    override fun onMediaPlayerEvent(player: IAthLiveMediaPlayer?, width: Int, height: Int, elapsed: Int) {
        mixInfoListener.onMediaPlayerEvent(player, width, height, elapsed)
        // Sent after onMediaPlayerEvent, so a listener sees the event before the size.
        mixInfoListener.onMediaPlayerSize(player, width, height)
    }
}
