/*
 * Robolectric tests of audience watching in a joined channel through VoiceServiceImpl, observed
 * through the fake sdk's watch and broadcast components. Each instance joins CID as uid 1001 and
 * registers a LiveCallback that writes start and open events into ev. listen resets the watch and
 * optionally feeds lines before the switch to video, and watch starts uid 42 in a
 * ThunderPlayerView. Assertions then follow whether a CDN player holds that view or the source
 * stream was started onto it. Failure cases are named by the codes in the comments, and each is
 * expected to end with the source stream playing.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.thunder.livesdk.video.ThunderPlayerView
import com.yy.appbase.live.LiveCallback
import com.yy.hiyo.voice.base.bean.LinkMicRoleEnum
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.bean.event.VoiceCallBack
import com.yy.hiyo.voice.base.channelvoice.OnWatchStateListener
import com.yy.voice.TestHost
import com.yy.voice.yyvoicemanager.VoiceServiceImpl
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.live.api.wath.AudienceCDNStatus
import tv.athena.live.api.wath.MediaProtocol
import tv.athena.live.api.wath.bean.LineStreamInfo

/**
 * The one channel id used for the join, the lines, the watch and the stop.
 */
private const val CID = "room-1"

/** The audience watch of a joined channel, CDN line first, the source stream as fallback. */
@RunWith(RobolectricTestRunner::class)
class WatchLiveTest {
    private val h = TestHost()
    /**
     * Joining runs during construction, idling before and after so the join reaches the sdk; then
     * join success is fired for uid "1001". The sdk fields below are read after this.
     */
    private val voice = VoiceServiceImpl(h.env).also {
        h.idle()
        it.joinLiveRoom(1001L, CID, object : VoiceCallBack {}, null, false, 0L, false)
        h.idle()
        h.sdk(CID).fireJoinRoomSuccess(CID, "1001", 0)
    }
    private val ev = ArrayList<String>()
    private val view = ThunderPlayerView(h.activity)
    private val sdk = h.sdk(CID)
    private val wc = sdk.watchComponent!!
    private val bc = sdk.broadcastComponent!!

    init {
        voice.registerVideoCallback(object : LiveCallback {
            override fun onVideoStart(uid: Long, width: Int, height: Int, firstFrame: Boolean) { ev += "start $uid $width $firstFrame" }
            override fun onVideoStreamOpen(uid: Long) { ev += "open $uid" }
        })
    }

    /**
     * A line that carries only uid 42; it defaults to CID over CDN, and the tests pass
     * THUNDER_BOLOT for the line they call the source line.
     */
    private fun line(def: String, room: String = CID, p: MediaProtocol = MediaProtocol.CDN) = LineStreamInfo(room, def, p, listOf(42L))
    /**
     * Advances the main looper clock, which is how the tests reach the 10 s watchdogs.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * The CDN player currently bound to view, or null when there is none.
     */
    private fun player() = wc.players[view]

    /** The host lets the watcher listen for lines and shows video; [lines] arrive before the switch. */
    private fun listen(vararg lines: LineStreamInfo, before: () -> Unit = {}) {
        // Stopping first and clearing the remote canvases lets each listen start with no player
        // and no started source, so repeated cases within one test do not see each other's state.
        voice.stopWatchLive(CID, 42L)
        bc.remoteVideoCanvases.clear()
        voice.listenLineStreamInfos()
        h.idle()
        before()
        // Lines given here arrive before changeShowVideo(true), that is, before the switch to
        // video.
        if (lines.isNotEmpty()) wc.fireRecommendLineStream(lines.toList())
        voice.changeShowVideo(true)
        h.idle()
    }

    private fun watch(rate: String = "hd") {
        voice.startWatchLive(view, 42L, rate, null)
        h.idle()
    }

    /**
     * Fires an sdk play for 42 and is true only when it came through as the single event start 42
     * 640 false; while the watch is not on the source stream, nothing comes through.
     */
    private fun sourcePlays(): Boolean {
        ev.clear()
        sdk.fireRemoteVideoPlay("42", 640, 360, 0)
        h.idle()
        return ev == listOf("start 42 640 false")
    }

    /**
     * The source watch is started when bc holds a remote canvas for "42" whose view is this view.
     */
    private fun sourceStarted() = bc.remoteVideoCanvases["42"]?.view === view

    @Test
    fun recommendationCodeRateFirstFrameChangeAndStop() {
        // Joining as audience registers the listener that records play and end events.
        voice.startLinkVideo(LinkMicRoleEnum.Audience, CID, 7L, ThunderPlayerView(h.activity), object : OnWatchStateListener {
            override fun onVideoPlay(uid: String, width: Int, height: Int) { ev += "play $uid $height" }
            override fun onVideoEnd(uid: String, anchorUid: Long) { ev += "end $uid" }
        })
        listen()
        wc.fireRecommendLineStream(listOf(line("sd"), line("hd"), line("ld"), line("src", p = MediaProtocol.THUNDER_BOLOT)))
        h.idle()
        // The recommendation alone, with video shown, opens the stream for 42.
        assertTrue("open 42" in ev)
        ev.clear()

        watch()
        // Of sd, hd and ld, the player takes the line whose definition matches the requested hd.
        assertEquals("hd", player()!!.lineStreamInfo.streamDefinition)
        assertEquals(View.VISIBLE, view.visibility)
        player()!!.fireVideoPlay(720, 1280, 50)
        h.idle()
        // A CDN first frame gives start with firstFrame true, and the watch listener hears play
        // with the height 1280.
        assertEquals(listOf("start 42 720 true", "play 42 1280"), ev)
        assertEquals("hd", voice.streamInfo!!.codeRate)

        // no line of that rate: the last other CDN line, never the source line
        ev.clear()
        val cb = object : OnNoMatchCodeRateCallback {
            override fun onNoCodeRate() {}
            override fun codeRadeChangeInfo(info: String) {}
        }
        voice.changeWatchLiveCodeRate("uhd", cb)
        h.idle()
        // uhd matches nothing, so ld is taken: the last CDN line, with src skipped.
        assertEquals("ld", player()!!.lineStreamInfo.streamDefinition)
        voice.changeWatchLiveCodeRate("sd", cb)
        h.idle()
        assertEquals("sd", player()!!.lineStreamInfo.streamDefinition)
        player()!!.fireVideoPlay(360, 640, 5)
        h.idle()
        assertEquals(listOf("start 42 360 true", "play 42 640"), ev)

        voice.stopWatchLive(CID, 42L)
        h.idle()
        assertNull(player())
        // Stopping drops the player, makes the view invisible and ends with end 42.
        assertEquals(View.INVISIBLE, view.visibility)
        assertEquals("end 42", ev.last())

        // the room's own CDN watch: switchBroadcast moves it to the source stream, hiding video stops it
        h.videoPlay.reportSdkReady()
        h.mediaRooms.getRoom(CID)!!.startWatchVideo(42L, "hd", view, null)
        assertEquals("hd", player()!!.lineStreamInfo.streamDefinition)
        voice.switchBroadcast()
        h.idle()
        val source = bc.remoteVideoCanvases["42"]!!.view!!
        // switchBroadcast removes the CDN player and puts the source canvas view inside view.
        assertTrue(player() == null && source.parent === view)
        voice.changeShowVideo(false)
        h.idle()
        assertNull(source.parent)
    }

    @Test
    fun noLinePlayerErrorOrNoFrameStartSourceWatchAtOnce() {
        // -1: the only line is another room's (ignored), nothing to play over a CDN
        listen(line("hd", "room-9"))
        watch()
        // The line for room-9 is skipped, so no player is ever created.
        assertNull(player())
        assertTrue(sourceStarted() && sourcePlays())

        // -4: the player fails (auto-change is off)
        listen()
        wc.fireRecommendLineStream(listOf(line("hd")))
        watch()
        // With auto-change off, a single player error fails the CDN watch at once.
        player()!!.firePlayerError(1, 0)
        h.idle()
        assertNull(player())
        assertTrue(sourceStarted() && sourcePlays())

        // -8: no first frame within 10 s
        listen()
        wc.fireRecommendLineStream(listOf(line("hd")))
        watch()
        idleFor(9_900)
        // At 9.9 s the CDN player still holds the view and the source has not started; the next
        // 100 ms reach the 10 s mark.
        assertFalse(player() == null || sourceStarted())
        idleFor(100)
        assertNull(player())
        assertTrue(sourceStarted() && sourcePlays())
    }

    @Test
    fun failuresBeforeAnyLineFallBackToSourceWaitingForItsStream() {
        // The registration stored for CID pairs the uid with a loader; calling its onDataLoaded(1)
        // is what case -7 treats as a failure.
        val fail = { wc.broadcasts[CID]!!.second!!.onDataLoaded(1) }
        // Each pair gives a step run after listening starts but before the switch to video, and a
        // trigger that ends the CDN path.
        for ((before, trigger) in listOf<Pair<() -> Unit, () -> Unit>>(
            {} to { idleFor(9_900); assertFalse(sourcePlays()); idleFor(100) }, // -2: no recommendation in 10 s
            {} to { wc.fireAudienceCDNStatus(AudienceCDNStatus.END) }, // -5: the live has no CDN
            {} to { wc.fireRecommendLineStream(emptyList()) }, // -6
            // -7: the broadcast registration (as the joined uid) fails, again when retried on showing video
            { assertEquals("1001", wc.broadcasts[CID]!!.first); fail() } to fail,
        )) {
            listen(before = before)
            assertFalse(sourcePlays())
            trigger()
            h.idle()
            assertTrue(sourcePlays())
            // The source play is passed on, but nothing is started on view, because no watch was
            // requested.
            assertFalse(sourceStarted())
        }
        // -5 at once: the CDN ended while video was shown, before any switch
        listen(before = { wc.fireAudienceCDNStatus(AudienceCDNStatus.END) })
        assertTrue(sourcePlays())
        // video hidden first (changeShowVideo(false)): that END is no failure
        listen(before = { voice.changeShowVideo(false); h.idle(); wc.fireAudienceCDNStatus(AudienceCDNStatus.END) })
        assertFalse(sourcePlays())
    }

    /** No caller turns auto-change on (the multi-video watcher turns it off); the rule as written. */
    @Test
    fun autoChangeTriesOtherDefinitionsBeforeFailingAndAStopCancelsTheLoadWatchdog() {
        val codes = ArrayList<Int>()
        val service = h.mediaRooms.getRoom(CID)!!.liveService
        // Built directly, so auto-change can be switched on, which the service path leaves off.
        val watcher = AudienceLiveWatcher(null).apply {
            setAutoChangeCdnWhenFail(true)
            setStatusCallback(object : WatchFailureListener {
                override fun onWatchLiveFailed(code: Int, reason: String) { codes += code }
            })
            listenLineInfo(CID, service)
            changeToVideo()
        }
        wc.fireRecommendLineStream(listOf(line("720"), line("480"), line("360"), line("src", p = MediaProtocol.THUNDER_BOLOT)))
        watcher.startWatchLive(service, view, 42L, CID, "720")
        // Each of four rounds reads the current player's definition and then fails that player.
        val tried = (1..4).map { player()!!.lineStreamInfo.streamDefinition.also { player()!!.firePlayerError(1, 0) } }
        // From 720 the watcher tries 360 and then 480; after that it stays on 480, and only one -4
        // is reported.
        assertEquals(listOf("720", "360", "480", "480"), tried)
        assertEquals(listOf(-4), codes)

        // a watch stopped before its first frame is not failed when the 10 s load watchdog is due
        watcher.startWatchLive(service, view, 42L, CID, "720")
        watcher.stopWatchLive(42L, false)
        idleFor(10_000)
        // No new failure code: the stop before the first frame keeps the 10 s watchdog from
        // failing the watch.
        assertEquals(listOf(-4), codes)
    }

    @Test
    fun reusePlayRemovesLeftoverSurfaceViews() {
        val text = TextView(h.activity)
        listOf(SurfaceView(h.activity), text, SurfaceView(h.activity)).forEach { view.addView(it) }
        val other = FrameLayout(h.activity).apply { addView(SurfaceView(h.activity)) }
        voice.reusePlay(view, 42L)
        voice.reusePlay(other, 42L)
        h.idle()
        assertEquals(listOf<View>(text), (0 until view.childCount).map { view.getChildAt(it) })
        assertEquals(1, other.childCount)
    }
}
