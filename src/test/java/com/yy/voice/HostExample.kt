/*
 * Runs the module as a host would, under Robolectric, and prints the results instead of asserting
 * on them. The order of setup matters: the application context and the uid 1001 are set before any
 * service is built, and the four services are registered with ServiceManagerProxy before
 * VoiceServiceImpl and VoiceChatService are constructed. Each step then drives the module by
 * firing events on the live SDK component manager behind a room, and idles the main looper so that
 * queued work runs before the next step reads results.
 */
package com.yy.voice

import android.app.Activity
import android.os.Looper
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.service.IUserInfoService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.service.UserInfoService
import com.yy.base.env.RuntimeContext
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.framework.core.Environment
import com.yy.framework.core.ui.DefaultWindowManager
import com.yy.hiyo.channel.base.ChannelCenterService
import com.yy.hiyo.channel.base.IChannelCenterService
import com.yy.hiyo.videorecord.IVideoPlayService
import com.yy.hiyo.videorecord.VideoPlayService
import com.yy.hiyo.voice.base.bean.event.VoiceCallBack
import com.yy.hiyo.voice.base.channelvoice.IVoiceService
import com.yy.hiyo.voice.base.mediav1.bean.VideoLoadInfo
import com.yy.hiyo.voice.base.mediav1.callback.IWatchVideoCallback
import com.yy.hiyo.voice.base.mediav1.service.IMediaRoomService
import com.yy.hiyo.voice.base.offlinevoice.IRecordBehavior
import com.yy.voice.chat.VoiceChatService
import com.yy.voice.liveroom.yyliveroom.LiveServiceImpl
import com.yy.voice.mediav1impl.MediaRoomServiceImpl
import com.yy.voice.yyvoicemanager.VoiceServiceImpl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The host's part, and no more: builds the Environment from an activity, creates the module's
 * services, registers what the module looks up, runs a few jobs and prints what came back.
 * Run it with `mvn -q test -Dtest=HostExample`.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Set before any service is constructed, so code that reads the application context during
        // construction gets the activity's application.
        RuntimeContext.sApplicationContext = activity.application
        val env = Environment(activity, DefaultWindowManager(activity))
        // 1001 is also the uid passed to joinLiveRoom and the uid reported as "1001" in the join
        // success below.
        AccountUtil.setUid(1001L)

        val mediaRooms = MediaRoomServiceImpl(env)
        // Kept in a local so that step 2 calls reportSdkReady on the same instance that was
        // registered.
        val videoPlay = VideoPlayService()
        ServiceManagerProxy.registerService(IMediaRoomService::class.java, mediaRooms)
        ServiceManagerProxy.registerService(IUserInfoService::class.java, UserInfoService())
        ServiceManagerProxy.registerService(IChannelCenterService::class.java, ChannelCenterService())
        ServiceManagerProxy.registerService(IVideoPlayService::class.java, videoPlay)
        // Built only after the registrations above, so any lookup it makes finds the instances
        // created here.
        val voice = VoiceServiceImpl(env)
        val chat = VoiceChatService()
        // Runs everything queued on the main looper so far, before the join begins.
        idle()

        // 1. Join a channel; the engine stand-in reports the join, then audio mixing starts.
        voice.joinLiveRoom(1001L, "room-1", object : VoiceCallBack {
            override fun onJoinChannelSuccess(channel: String?, uid: Long, elapsed: Int) {
                println("joined $channel as $uid after $elapsed ms")
            }
        }, null, false, 0L, false)
        idle()
        // Reaches the component manager of the room the join created, through its LiveServiceImpl;
        // the !! fails the run if the join made no room for room-1.
        val manager = (mediaRooms.getRoom("room-1")!!.getLiveService() as LiveServiceImpl).liveRoomComponentManager
        // The cid and uid match the join above: room-1 and the uid 1001 set earlier.
        manager.fireJoinRoomSuccess("room-1", "1001", 35)
        idle()
        voice.startAudioMixing("/sdcard/song.mp3", null, object : IVoiceService.OnAudioPlayCallback {
            override fun onPlayEnd() = println("mixing ended")
            override fun onPlayError(errorCode: Int) = println("mixing error $errorCode")
        }, true)
        idle()
        // last() picks the audio-file player most recently created, which is the one
        // startAudioMixing just added; the !! fails if there is no broadcast component.
        val player = manager.broadcastComponent!!.audioFilePlayers.last()
        println("in room: ${voice.isInRoom("room-1")}, mixing ${player.path}: ${player.state}")
        // Ends playback on the player's side, and the idle that follows lets the result reach the
        // mixing callback.
        player.firePlayEnd()
        idle()

        // 2. A media room watches the CDN line picked from a middleware-info string.
        val info = VideoLoadInfo("room-2", "2001|hd|CDN|42\n2001|sd|CDN|42\n2001|src|THUNDER_BOLOT|42")
        // The callback is set before loadExtVideo, so the play, size and error reports for this
        // room reach it.
        mediaRooms.setExtVideoCallback(object : IWatchVideoCallback {
            override fun onVideoPlay(info: VideoLoadInfo) = println("playing ${info.cid}")
            override fun onSizeChange(info: VideoLoadInfo, width: Int, height: Int) =
                println("size ${width}x$height")
            override fun onPlayError(info: VideoLoadInfo, code: Int, msg: String?) = println("error $code $msg")
        })
        // The view the room's video is loaded into.
        val container = YYFrameLayout(activity)
        mediaRooms.loadExtVideo(info, container)
        idle()
        // The video-play service is marked ready only after the load has been requested and idled,
        // then the looper is idled again so that work waiting on it can run.
        videoPlay.reportSdkReady()
        idle()
        val watch = (mediaRooms.getRoom("room-2")!!.getLiveService() as LiveServiceImpl)
            .liveRoomComponentManager.watchComponent!!
        // Prints the definition and room of the line each player picked, then fires a video play
        // with 720 and 1280 on that player.
        watch.players.values.forEach {
            println("CDN line ${it.lineStreamInfo.streamDefinition} of ${it.lineStreamInfo.streamRoomId}")
            it.fireVideoPlay(720, 1280, 80)
        }
        idle()

        // 3. A voice-chat handler per room.
        val handler = chat.createHandler("room-3", object : IRecordBehavior {})
        // Prints true, because a second createHandler for the same room returns the cached handler
        // even when given a different IRecordBehavior.
        println("handler cached: ${handler === chat.createHandler("room-3", object : IRecordBehavior {})}")
        // Removes room-3's handler, so a later createHandler for room-3 would build a new one.
        chat.destroyHandler("room-3")
        println("done")
    }

    /**
     * Runs every task already due on the main looper without advancing its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
