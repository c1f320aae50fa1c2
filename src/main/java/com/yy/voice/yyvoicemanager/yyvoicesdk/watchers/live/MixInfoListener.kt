/*
 * Receives what the player reports about the mixed CDN stream: frame content types, the mix
 * layout, extra media data, player events and the player size. WatchController forwards each
 * player callback here, and for one player event it calls onMediaPlayerEvent first and then
 * onMediaPlayerSize.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.live

import java.nio.ByteBuffer
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ATHLiveMixVideoInfo
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo

/**
 * Mix info of the mixed CDN stream, handed on by WatchController from the player.
 */
interface MixInfoListener {

    fun onMixVideoFrameContentType(
        player: IAthLiveMediaPlayer?,
        width: Int,
        height: Int,
        type: Int,
        infos: ArrayList<ATHLiveMixVideoInfo>
    )

    fun onMixLayoutInfo(
        player: IAthLiveMediaPlayer?,
        width: Int,
        height: Int,
        type: Int,
        infos: ArrayList<ATHMixLayoutVideoInfo>
    )

    fun onMediaExtraInfo(player: IAthLiveMediaPlayer?, uid: String?, buffer: ByteBuffer?, length: Int)

    fun onMediaPlayerEvent(player: IAthLiveMediaPlayer?, eventCode: Int, arg1: Int, arg2: Int)

    fun onMediaPlayerSize(player: IAthLiveMediaPlayer?, width: Int, height: Int)
}
