package com.yy.voice.yyvoicemanager.yyvoicesdk

/**
 * 视频外放接口判断是否开启视频: answers whether the channel's video is shown, as last set by the
 * engine's changeShowVideo.
 */
class VideoOpenCheckerImpl : AudienceLiveWatcher.VideoOpenChecker {

    override fun isVideoOpen(): Boolean {
        return videoOpen
    }

    companion object {
        @Volatile
        var videoOpen = false
    }
}
