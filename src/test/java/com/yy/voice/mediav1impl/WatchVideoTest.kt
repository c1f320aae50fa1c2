/*
 * Robolectric tests that drive a VoiceRoom's audience video watch through a TestHost. Each test
 * joins room r1, feeds recommended line streams into the room's WatchComponent, then checks three
 * things: which stream definition plays in which view, what the callbacks put into got, and which
 * return codes HiidoStatis recorded. Line texts are parsed and pushed with lines(), and playback
 * is read back with playing(). Delayed work runs on the paused main looper through h.idle() or
 * idleFor(). Players appear only after h.videoPlay.reportSdkReady(), so each test calls it at the
 * point where it expects playback to begin.
 */
package com.yy.voice.mediav1impl

import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import com.thunder.livesdk.video.ThunderPlayerView
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.unifyconfig.BssCode
import com.yy.appbase.unifyconfig.UnifyConfig
import com.yy.appbase.unifyconfig.config.RadioLiveConfig
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.utils.SettingFlags
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.channelvoice.OnWatchStateListener
import com.yy.hiyo.voice.base.mediav1.bean.MediaRoomType
import com.yy.hiyo.voice.base.mediav1.bean.VideoLoadInfo
import com.yy.hiyo.voice.base.mediav1.callback.IWatchVideoCallback
import com.yy.hiyo.voice.base.mediav1.protocal.OnParseVideoFailCallback
import com.yy.hiyo.voice.base.mediav1.protocal.ParseFail
import com.yy.hiyo.voice.base.mediav1.service.IMediaRoomService
import com.yy.voice.TestHost
import com.yy.voice.mediav1impl.room.VoiceRoom
import com.yy.voice.mediav1impl.room.VoiceRoomLiveManager
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceSdkListener
import com.yy.yylite.commonbase.hiido.HiidoStatis
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.live.base.manager.WatchComponent
import tv.athena.live.component.business.utils.ATHVideoUtils

@RunWith(RobolectricTestRunner::class)
class WatchVideoTest {
    /**
     * Line texts for uid 42; sd and hd are CDN lines, and src is the only one with another
     * protocol, which the parse-fail and source-watch tests depend on.
     */
    private val sd = "1|sd|CDN|42"
    private val hd = "1|hd|CDN|42"
    private val src = "1|src|THUNDER_BOLOT|42"
    /**
     * Set anew in joinRoom before every test; wc belongs to the SDK instance of r1 and view is the
     * default container that playing() looks up.
     */
    private lateinit var h: TestHost
    private lateinit var room: VoiceRoom
    private lateinit var wc: WatchComponent
    private lateinit var view: FrameLayout
    /**
     * One log for the code rate callback and the watch state listener together, in call order;
     * tests compare it as a whole list, so they clear it between phases.
     */
    private val got = mutableListOf<String>()

    /**
     * Turns each code rate outcome into an entry in got: none when the asked rate has no line,
     * changed once a switch is done, and the info text itself, such as cdn hd.
     */
    private val rates = object : OnNoMatchCodeRateCallback {
        override fun onNoCodeRate() { got += "none" }
        override fun onCodeRateChanged() { got += "changed" }
        override fun codeRadeChangeInfo(info: String) { got += info }
    }

    @Before
    fun joinRoom() {
        // Static state outlives a single test, so the recorded return codes and the radio live
        // config data are reset before each one.
        HiidoStatis.returnCodes.clear()
        (UnifyConfig.getConfigData(BssCode.RADIO_LIVE_CONFIG) as RadioLiveConfig).data = null
        h = TestHost()
        room = h.mediaRooms.createMediaRoom("r1", MediaRoomType.VoiceRoom, h.activity) as VoiceRoom
        room.join(object : VoiceSdkListener {})
        // wc is read only after join, and the !! fails setup at once if r1 has no watch component.
        wc = h.sdk("r1").watchComponent!!
        view = FrameLayout(h.activity)
        // Watch results land in got as watch <flag> <code> or error <code>; the link check and
        // timeout tests assert on these strings.
        room.setOnWatchStateListener(object : OnWatchStateListener {
            override fun onAudienceWatch(watch: Boolean, code: Int) { got += "watch $watch $code" }
            override fun onAudienceWatchError(code: Int, msg: String?) { got += "error $code" }
        })
    }

    /**
     * Joins the texts with newlines, parses them and fires them as r1's recommended lines; the !!
     * fails the test if the text does not parse, and the argument order is kept, so lines(hd, sd)
     * lists hd first.
     */
    private fun lines(vararg l: String) = wc.fireRecommendLineStream(ATHVideoUtils.parseLineStreamInfo(l.joinToString("\n"))!!)

    /**
     * Definition of the line played by the player attached to the given view, or null when that
     * view has no player.
     */
    private fun playing(v: ViewGroup = view) = wc.players[v]?.lineStreamInfo?.streamDefinition

    /**
     * Moves the paused main looper ahead by exactly ms, so tasks due within that span run and
     * later ones wait; the 7999 plus 1 steps of the timeout test rely on this.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun prefetchPicksThePreloadRateLineAndPlaysItWhenFullyShown() {
        SettingFlags.setBoolean("key_show_env_setting", true)
        assertEquals("", h.mediaRooms.getPreloadCodeRate())
        // The fetcher makes hd the preload rate, so hd is taken as the preload line out of both
        // recommended lines.
        h.mediaRooms.initMedia(object : IMediaRoomService.ICodeRateFetcher { override fun getCodeRate() = "hd" })
        room.prefetchVideo("$sd\n$hd")
        lines(hd, sd)
        assertEquals("hd", wc.preloadLine?.streamDefinition)

        // A fully shown preview plus a ready SDK start the preloaded hd line in the manager's
        // preVideoView, which is attached to a parent by then.
        room.setPreviewTotalShow()
        h.idle()
        h.videoPlay.reportSdkReady()
        val pre = room.getWatcherManager()!!.preVideoView!!
        assertEquals("hd", playing(pre))
        assertNotNull(pre.parent)
        wc.players[pre]!!.fireVideoPlay(720, 1280, 30)
        // After the first frame, watching the same uid at the same rate moves the preloaded view
        // into the given container instead of opening a second player, so view has no player of
        // its own.
        room.startWatchVideo(42, "hd", view, null)
        h.idle()
        assertSame(view, pre.parent)
        assertNull(wc.players[view])
        // the preloaded stream played its first frame, so the watch is reported as loaded
        h.mediaRooms.destroyRoom("r1")
        assertTrue(HiidoStatis.returnCodes.any { it.uri == "live/watchstat/0" && it.code == "0" })
    }

    @Test
    fun prefetchIsSkippedWhenDisabledOrForcedToSourceAndOnlyPicksWhenCdnStopped() {
        room.prefetchVideo(sd)
        // With the env flag off, prefetch sets nothing in r1's broadcast entry; forcing source
        // watch with 1 has the same effect even with the flag on.
        assertEquals("", wc.broadcasts["r1"]!!.first)
        SettingFlags.setBoolean("key_show_env_setting", true)
        SettingFlags.setIntValue("key_use_source_watch", 1)
        room.prefetchVideo(sd)
        assertEquals("", wc.broadcasts["r1"]!!.first)

        SettingFlags.setIntValue("key_use_source_watch", -1)
        // After stopCdnWatch, prefetch picks no preload line, yet a fully shown preview still
        // plays sd once the SDK is ready.
        room.stopCdnWatch()
        room.prefetchVideo(sd)
        lines(sd)
        assertNull(wc.preloadLine)
        h.videoPlay.reportSdkReady()
        room.setPreviewTotalShow()
        assertEquals("sd", playing(room.getWatcherManager()!!.preVideoView!!))
    }

    @Test
    fun watchSdThenChangeToHdThenToAMissingRate() {
        // Asked before any line exists, the change reports none only after the looper runs, not
        // synchronously.
        room.changeCodeRate("hd", rates)
        assertTrue(got.isEmpty())
        h.idle()
        assertEquals(listOf("none"), got)
        got.clear()

        lines(sd)
        room.startWatchVideo(42, "sd", view, rates)
        // No player starts until the SDK reports ready; after that sd plays, remote audio of 42 is
        // stopped, and no room counts as live playing before the first frame.
        assertNull(playing())
        h.videoPlay.reportSdkReady()
        assertEquals("sd", playing())
        assertFalse(h.mediaRooms.isAnyRoomLivePlaying())
        assertEquals(true, h.sdk("r1").broadcastComponent!!.remoteAudioStopped["42"])
        val sdPlayer = wc.players[view]!!
        sdPlayer.fireVideoPlay(720, 1280, 30)
        h.idle()
        assertTrue(room.isPlayingVideo())
        assertTrue(h.mediaRooms.isAnyRoomLivePlaying())
        room.startWatchVideo(42, "sd", view, rates)
        // Asking for the rate already playing keeps the same player, and a later recommendation
        // that adds hd does not switch away from the requested sd.
        assertSame(sdPlayer, wc.players[view])
        lines(sd, hd)
        h.idle()
        assertEquals("sd", playing())
        assertEquals("sd", HiidoStatis.contents.last().content["sfieldtwo"])

        room.changeCodeRate("hd", rates)
        // The info text cdn hd comes synchronously and changed only after the looper runs; the
        // unknown 1080p then reports none and leaves hd playing.
        assertEquals(listOf("cdn hd"), got)
        h.idle()
        assertEquals(listOf("cdn hd", "changed"), got)
        assertEquals("hd", playing())
        room.changeCodeRate("1080p", rates)
        h.idle()
        assertEquals(listOf("cdn hd", "changed", "none"), got)
        assertEquals("hd", playing())
        wc.players[view]!!.fireVideoPlay(720, 1280, 30)

        h.mediaRooms.destroyRoom("r1")
        h.idle()
        assertNull(playing())
        // The successful watch return code is recorded once, although both the sd and the hd
        // player reported a first frame.
        assertEquals(1, HiidoStatis.returnCodes.count { it.uri == "live/watchstat/0" && it.code == "0" })
    }

    @Test
    fun askedHdPlaysSdAndSwitchesToHdWhenItArrives() {
        h.videoPlay.reportSdkReady()
        lines(sd)
        room.startWatchVideo(42, "hd", view, rates)
        h.idle()
        // Asking for hd while only sd exists reports none and plays sd; when hd is recommended,
        // the player switches to it with no further call.
        assertEquals(listOf("none"), got)
        assertEquals("sd", playing())
        lines(sd, hd)
        assertEquals("hd", playing())
        // The named room's players are spared, so naming r1 keeps hd playing and naming any other
        // room stops it.
        h.mediaRooms.stopPlayAllCdnPlayerExcept("r1")
        assertEquals("hd", playing())
        h.mediaRooms.stopPlayAllCdnPlayerExcept("x")
        assertNull(playing())
    }

    @Test
    fun previewLiveReportsParseFailsAndPlaysTheSdLine() {
        val m = room.getWatcherManager() as VoiceRoomLiveManager
        m.registerOnParseVideoFailCallback(object : OnParseVideoFailCallback {
            override fun onParseVideoFailCallback(reason: ParseFail, msg: String?) { got += "$reason" }
        })
        m.watchPreviewLive("", view)
        m.watchPreviewLive(src, view)
        m.watchPreviewLive("no line", view)
        h.idle()
        // An empty text gives ERR_INPUT_ERROR, while a text holding only the non-CDN line and a
        // text with no line both give ERR_NO_CDN, each reported after the looper runs.
        assertEquals(listOf("ERR_INPUT_ERROR", "ERR_NO_CDN", "ERR_NO_CDN"), got)
        h.videoPlay.reportSdkReady()
        m.watchPreviewLive("$sd\n$hd", view)
        // Given both sd and hd, the preview plays sd.
        assertEquals("sd", playing())
    }

    @Test
    fun switchBroadcastWatchesTheSameAnchorsSourceStreamInTheView() {
        h.videoPlay.reportSdkReady()
        lines(sd, src)
        room.startWatchVideo(42, "sd", view, null)
        assertFalse(room.isAudienceWatchSourceLive())
        room.switchBroadcast()
        h.idle()
        // switchBroadcast removes the CDN player and puts a ThunderPlayerView canvas for uid 42
        // into the same container.
        assertNull(playing())
        val canvas = h.sdk("r1").broadcastComponent!!.remoteVideoCanvases["42"]!!
        assertTrue(canvas.view is ThunderPlayerView)
        assertSame(view, canvas.view!!.parent)
        h.sdk("r1").fireRemoteVideoPlay("42", 640, 360, 10)
        // Source watch counts as playing only once the SDK reports remote video play for 42.
        assertTrue(room.isAudienceWatchSourceLive())
        assertTrue(room.isPlayingVideo())
    }

    @Test
    fun noCdnStreamForcesSourceWatchAndRerunsTheLinkCheckOnce() {
        val check = object : ICommonCallback<Boolean> {
            override fun onSuccess(data: Boolean?, vararg ext: Any?) { got += "valid" }
            override fun onFail(errCode: Int, msg: String?, vararg ext: Any?) { got += "invalid $errCode" }
        }
        lines(sd)
        room.audienceCheckWatchLinkValid("r1", 42L, null, null, check)
        lines(src)
        lines(src)
        // The check passes with an sd CDN line; a recommendation with only src reruns it and fails
        // with -3, and repeating that recommendation adds nothing.
        assertEquals(listOf("valid", "invalid -3"), got)

        room.startWatchVideo(42, "sd", view, null)
        h.idle()
        // Watching afterwards reports watch false -3 and puts the room into source watch.
        assertEquals(listOf("valid", "invalid -3", "watch false -3"), got)
        assertTrue(room.isAudienceWatchSourceLive())
    }

    @Test
    fun cdnWatchTimesOutAfter8000MsAndAPlayErrorFallsBackToSource() {
        h.videoPlay.reportSdkReady()
        lines(sd, src)
        room.startWatchVideo(42, "sd", view, null)
        idleFor(7999)
        assertTrue(got.isEmpty())
        idleFor(1)
        // The CDN watch timer fires at 8000 ms, not at 7999; without a first frame it reports
        // error 0, sets cdnHasPlayFail and records streamselect code 6.
        assertEquals(listOf("error 0"), got)
        assertTrue(room.getMediaData().cdnHasPlayFail)
        assertTrue(HiidoStatis.returnCodes.any { it.uri == "live/streamselect" && it.code == "6" })

        room.stopWatchLive(42)
        room.startWatchVideo(42, "sd", view, null)
        wc.players[view]!!.fireVideoPlay(720, 1280, 30)
        idleFor(8000)
        assertEquals(listOf("error 0"), got)
        // A first frame cancels the timer, so idling 8000 ms adds no error, and the fail flag is
        // cleared.
        assertFalse(room.getMediaData().cdnHasPlayFail)

        wc.players[view]!!.firePlayerError(1, 2)
        h.idle()
        // A player error reports its first code, here 1, and the next startWatchVideo uses source
        // watch.
        assertEquals(listOf("error 0", "error 1"), got)
        room.startWatchVideo(42, "sd", view, null)
        assertTrue(room.isAudienceWatchSourceLive())
    }

    @Test
    fun extVideoPreviewPlaysTheCdnLineAndReportsInputErrors() {
        val events = mutableListOf<String>()
        // Collects play, size and error events, each tagged with the cid of its VideoLoadInfo.
        h.mediaRooms.setExtVideoCallback(object : IWatchVideoCallback {
            override fun onVideoPlay(info: VideoLoadInfo) { events += "play ${info.cid}" }
            override fun onSizeChange(info: VideoLoadInfo, width: Int, height: Int) { events += "size ${width}x$height" }
            override fun onPlayError(info: VideoLoadInfo, code: Int, msg: String?) { events += "error ${info.cid} $code" }
        })
        val box = YYFrameLayout(h.activity)
        h.mediaRooms.loadExtVideo(VideoLoadInfo("e1", ""), box)
        h.mediaRooms.loadExtVideo(VideoLoadInfo("e2", src), box)
        h.mediaRooms.loadExtVideo(VideoLoadInfo("e3", "no line"), box)
        // An empty url fails with -1, and a url with only the non-CDN line or with no line fails
        // with -2; a failed load creates no room for its cid.
        assertEquals(listOf("error e1 -1", "error e2 -2", "error e3 -2"), events)
        assertNull(h.mediaRooms.getRoom("e2"))
        events.clear()

        h.mediaRooms.loadExtVideo(VideoLoadInfo("e4", "$hd\n$sd"), box)
        h.videoPlay.reportSdkReady()
        val ext = h.sdk("e4").watchComponent!!
        val player = ext.players[box]!!
        // A valid text gets its own SDK under cid e4 and plays sd even though hd is listed first,
        // with a CDN audio cache of 0 ms.
        assertEquals("sd", player.lineStreamInfo.streamDefinition)
        assertEquals(0, ext.cdnPlayerConfig!!.audioCacheMs)
        player.fireVideoPlay(720, 1280, 30)
        // Size changes come through the player's handler and reach the ext callback after the
        // looper runs.
        player.handler!!.onVideoSizeChanged(player, 360, 640)
        h.idle()
        assertEquals(listOf("play e4", "size 360x640"), events)

        // Stopping needs only the cid: it removes the box's player, and the preview return code 0
        // is recorded.
        h.mediaRooms.stopLoadExtVideo(VideoLoadInfo("e4", ""))
        assertNull(ext.players[box])
        assertTrue(HiidoStatis.returnCodes.any { it.uri == "live/previewwatchstat" && it.code == "0" })
    }
}
