/*
 * Robolectric tests of VoiceServiceImpl's channel side: joining and leaving rooms, audio
 * publishing, audio mixing, audio effect parameters, media extra info in both directions, remote
 * audio control and the audio cache. VoiceEvents records what the service reports through
 * VoiceCallBack, and logged() finds the log lines of refused calls. Each test builds the service
 * on a TestHost and idles the looper so queued work reaches the fake SDK. It then reads that SDK's
 * broadcast or watch component through bc() or host.sdk(). fill() and assertCopied() use
 * reflection to check that every field of an effect bean reaches the SDK's bean under the same
 * name.
 */
package com.yy.voice.yyvoicemanager

import android.net.Uri
import android.os.Looper
import android.widget.FrameLayout
import com.yy.base.utils.SettingFlags
import com.yy.hago.media.MEBizCode
import com.yy.hago.media.MEKtvLyrics
import com.yy.hago.media.MediaEntity
import com.yy.hiyo.proto.ProtoManager
import com.yy.hiyo.voice.base.bean.CompressorParam
import com.yy.hiyo.voice.base.bean.KtvAudioEffect
import com.yy.hiyo.voice.base.bean.LimterParam
import com.yy.hiyo.voice.base.bean.ReverbExParameter
import com.yy.hiyo.voice.base.bean.event.VoiceCallBack
import com.yy.hiyo.voice.base.channelvoice.IVoiceService
import com.yy.hiyo.voice.base.channelvoice.OnRecvMediaExtraInfoListener
import com.yy.voice.TestHost
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import net.ihago.room.api.rrec.GetLiveRoomMiddleInfosReq
import okio.ByteString.Companion.encodeUtf8
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tv.athena.live.api.wath.MediaProtocol
import tv.athena.live.api.wath.bean.LineStreamInfo

/** Records what the voice callback hears. */
class VoiceEvents : VoiceCallBack {
    /**
     * A copy-on-write list, because the play timestamp event arrives on a background thread while
     * the test thread reads the list.
     */
    val events = java.util.concurrent.CopyOnWriteArrayList<String>()
    override fun onJoinChannelSuccess(channel: String?, uid: Long, elapsed: Int) { events += "join $channel $uid $elapsed" }
    override fun onReceiveUserAppMsgData(data: ByteArray, uid: String) { events += "msg ${String(data)} $uid" }
    override fun onAudioPlayTimestamp(timestamps: HashMap<Long, Int>) { events += "pts $timestamps" }
}

/**
 * True when any Robolectric log line for the tag contains the text.
 */
fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { it.msg.contains(text) }

@RunWith(RobolectricTestRunner::class)
class ChannelVoiceTest {
    private val host = TestHost()
    private val voice = VoiceServiceImpl(host.env).also { host.idle() }
    private val cb = VoiceEvents()

    /**
     * Joins cid as uid 1001 with no token, reporting to the shared cb.
     */
    private fun join(cid: String = "c1") {
        voice.joinLiveRoom(1001L, cid, cb, null, false, 0L, false)
        host.idle()
    }

    private fun bc(cid: String = "c1") = host.sdk(cid).broadcastComponent!!

    @Test
    fun joinSdkSuccessThenExit() {
        voice.joinLiveRoom(1001L, "c1", cb, byteArrayOf(9), false, 7L, true)
        host.idle()
        val sdk1 = host.sdk("c1")
        assertEquals(listOf("c1", "1001"), listOf(sdk1.joinedChannel, sdk1.joinedUid))
        // The token and scene id from joinLiveRoom reach the SDK, and all remote video starts
        // stopped.
        assertArrayEquals(byteArrayOf(9), sdk1.token)
        assertEquals(7L, sdk1.watchComponent!!.blitzSceneId)
        assertTrue(bc().allRemoteVideoStopped)
        sdk1.fireJoinRoomSuccess("other", "1001", 5)
        assertFalse(voice.isJoinChannelSuccess())
        sdk1.fireJoinRoomSuccess("c1", "1001", 35)
        assertEquals(listOf("join c1 1001 35"), cb.events)
        // A join success for another channel is ignored; only c1's success reports join with its
        // elapsed time and sets the joined and multi room state.
        assertTrue(voice.isJoinChannelSuccess() && voice.isInMultiRoom())

        // token (that channel's room only), scene and room mode, middleware info (CDN preload on), prefetch
        SettingFlags.setBoolean("key_show_env_setting", true)
        voice.updateToken("c1", byteArrayOf(4))
        // The token reaches only the channel the service is in, so the one for c9 does not replace
        // c1's token.
        voice.updateToken("c9", byteArrayOf(5))
        voice.setSecneParam("c1", 8L, 2)
        voice.setMiddlewareInfo("mi")
        voice.prefetchStreamInfos(55L, listOf("p1", "p2"))
        host.idle()
        val wc = sdk1.watchComponent!!
        assertArrayEquals(byteArrayOf(4), sdk1.token)
        assertTrue(wc.blitzSceneId == 8L && "{\"roomMode\":2}" in sdk1.parameters)
        assertEquals("mi", wc.broadcasts["c1"]!!.first)
        // prefetchStreamInfos sends a GetLiveRoomMiddleInfosReq with the channel ids and logs the
        // uid and the count.
        assertEquals(listOf("p1", "p2"), (ProtoManager.getInstance().requests.last() as GetLiveRoomMiddleInfosReq).cids)
        assertTrue(logged("YYVoiceImpl", "prefetchStreamInfoList uid:55, size:2"))

        // same channel again and an empty channel: nothing
        sdk1.joinedChannel = null
        voice.joinLiveRoom(1001L, "c1", cb, null, false, 0L, false)
        voice.joinLiveRoom(1001L, "", cb, null, false, 0L, false)
        host.idle()
        assertNull(sdk1.joinedChannel)
        assertTrue(voice.isInRoom("c1"))

        // exit of another channel is refused
        voice.exitChannel("c2")
        host.idle()
        assertTrue(logged("FTVoice", "exitChannel c2, but not in this room!"))
        // The refusal is only logged: c1 stays joined and its SDK is never asked to leave.
        assertTrue(voice.isInRoom("c1") && sdk1.leftWithPreload == null)

        // another channel leaves the old one first
        voice.joinLiveRoom(1001L, "c2", cb, null, false, 0L, false)
        host.idle()
        // The switch leaves c1's SDK, removes its media room and resets the join success flag
        // until c2 reports success.
        assertTrue(sdk1.leftWithPreload != null && host.mediaRooms.getRoom("c1") == null)
        assertEquals("c2", host.sdk("c2").joinedChannel)
        assertTrue(voice.isInRoom("c2") && !voice.isInRoom("c1") && !voice.isJoinChannelSuccess())

        val sdk2 = host.sdk("c2")
        voice.exitChannel("c2")
        host.idle()
        // Leaving the last channel leaves no room at all, multi or not.
        assertTrue(sdk2.leftWithPreload != null && !voice.isInRoom() && !voice.isInMultiRoom())

        // joinNonMultiRoom: SDK success, then the same channel answers at once with elapsed 0
        voice.joinNonMultiRoom("n1", 1001L, null, cb)
        host.idle()
        host.sdk("n1").fireJoinRoomSuccess("n1", "1001", 20)
        voice.joinNonMultiRoom("n1", 1001L, null, cb)
        // drop(1) skips the join c1 entry recorded earlier in the test.
        assertEquals(listOf("join n1 1001 20", "join n1 1001 0"), cb.events.drop(1))
        assertFalse(voice.isInMultiRoom())
    }

    @Test
    fun publishAudioOnlyInRoom() {
        voice.enablePublishAudio(1)
        voice.disablePublishAudio(1)
        assertTrue(logged("FTVoice", "call enablePublishAudio but not in room!"))
        assertTrue(logged("FTVoice", "call disablePublishAudio but not in room!"))
        // Outside a room both calls only log, and neither state check turns true.
        assertFalse(voice.isAudioPublishEnabled(1) || voice.isAudioPublishDisabled(1))

        join()
        voice.enablePublishAudio(1)
        voice.enablePublishAudio(2)
        voice.publishByMode(3)
        host.idle()
        assertTrue(voice.isAudioPublishEnabled(1) && !bc().localAudioStopped)
        // publishByMode sets the SDK's audio source type to 3.
        assertEquals(3, bc().audioSourceType)
        voice.disablePublishAudio(1)
        host.idle()
        // Local audio stays on while source 2 is still enabled and stops only once both sources
        // are disabled.
        assertTrue(voice.isAudioPublishDisabled(1) && !bc().localAudioStopped)
        voice.disablePublishAudio(2)
        host.idle()
        assertTrue(bc().localAudioStopped)
    }

    @Test
    fun audioMixing() {
        val heard = ArrayList<String>()
        val playCb = object : IVoiceService.OnAudioPlayCallback {
            override fun onPlayEnd() { heard += "end" }
            override fun onPlayError(errorCode: Int) { heard += "error $errorCode" }
        }
        // Play time reads 0 before any room exists.
        assertEquals(0L, voice.getCurrentPlayerTimeMS())
        join()
        voice.startAudioMixing("/sdcard/song.mp3", null, playCb, true)
        host.idle()
        val player = bc().audioFilePlayers.single()
        // The mixer plays the given path and publishes the mix when the last argument is true.
        assertEquals(listOf("/sdcard/song.mp3", "playing", true), listOf(player.path, player.state, player.isPublish))
        voice.pauseAudioMixing()
        host.idle()
        assertEquals("paused", player.state)
        voice.resumeAudioMixing(false)
        voice.adjustAudioMixingVolume(40)
        host.idle()
        // Resuming with false stops publishing the mix, and the volume goes straight to the
        // player.
        assertEquals(listOf("playing", false, 40), listOf(player.state, player.isPublish, player.playVolume))
        player.setCurrentPlayTimeMS(1200)
        player.setTotalPlayTimeMS(5000)
        // Play times are read back from the SDK's file player.
        assertEquals(listOf(1200L, 5000L), listOf(voice.getCurrentPlayerTimeMS(), voice.getTotalPlayTimeMS()))
        player.firePlayError(3)
        player.firePlayEnd()
        // Player error and end reach the callback in the order they fire.
        assertEquals(listOf("error 3", "end"), heard)
        voice.stopAudioMixing()
        host.idle()
        assertTrue(player.state == "stopped" && bc().audioFilePlayers.isEmpty())

        // with a uri (scoped storage), a copy in the "music" cache dir is played
        val src = File(host.activity.cacheDir, "src.mp3").apply { writeText("abc") }
        voice.startAudioMixing("/any/dir/tune.mp3", Uri.fromFile(src).toString(), playCb, false)
        host.idle()
        val copy = File(host.activity.externalCacheDir, "music/tune.mp3")
        // The copy takes its file name from the path argument and its contents from the uri.
        assertEquals(copy.absolutePath, bc().audioFilePlayers.single().path)
        assertEquals("abc", copy.readText())
        voice.exitChannel("c1")
        host.idle()

        // after joinNonMultiRoom mixing starts but is not paused through the service
        voice.joinNonMultiRoom("n1", 1001L, null, cb)
        host.idle()
        voice.startAudioMixing("/sdcard/song.mp3", null, playCb, true)
        voice.pauseAudioMixing()
        host.idle()
        assertEquals("playing", bc("n1").audioFilePlayers.single().state)
    }

    /** Distinct values in every field, so a field copied into another one shows. */
    private fun <T : Any> fill(bean: T) = bean.apply {
        javaClass.declaredFields.forEachIndexed { i, f ->
            f.isAccessible = true
            // Int fields get index plus one and all others index plus 1.5 as a float, so no two
            // fields share a value; set fails for a field that is neither an Int nor a Float.
            f.set(this, if (f.type == Int::class.javaPrimitiveType) i + 1 else i + 1.5f)
        }
    }

    /**
     * Compares each public field of the SDK bean with the field of the same name in the source
     * bean, naming the field on failure.
     */
    private fun assertCopied(from: Any, to: Any?) = to!!.javaClass.fields.forEach {
        assertEquals(it.name, from.javaClass.getDeclaredField(it.name).apply { isAccessible = true }.get(from), it.get(to))
    }

    @Test
    fun audioEffectParametersReachSdk() {
        // Returns -1 with no room joined and 0 once joined.
        assertEquals(-1, voice.setReverbExParameter(ReverbExParameter()))
        join()
        val reverb = fill(ReverbExParameter())
        val compressor = fill(CompressorParam())
        val limiter = fill(LimterParam())
        assertEquals(0, voice.setReverbExParameter(reverb))
        assertEquals(0, voice.setCompressorParam(compressor))
        assertEquals(0, voice.setLimiterParam(limiter))
        assertCopied(reverb, bc().reverbExParameter)
        assertCopied(compressor, bc().compressorParam)
        assertCopied(limiter, bc().limiterParam)

        voice.setAudioEffect(KtvAudioEffect().apply { eqGains = intArrayOf(1, 2) })
        // Setting gains turns on the equalizer with exactly those gains and leaves reverb and
        // limiter off.
        assertTrue(bc().equalizerEnabled && !bc().reverbEnabled && !bc().limiterEnabled)
        assertArrayEquals(intArrayOf(1, 2), bc().eqGains)
    }

    @Test
    fun ktvLyricsAndExtraInfoReceivers() {
        join()
        val other = ArrayList<String>()
        // The receiver for biz code 5 records the uid and the info text.
        voice.registerMediaExtraInfoReceiver(5, object : OnRecvMediaExtraInfoListener {
            override fun onRecvMediaExtraInfo(uid: String?, info: MediaEntity?) { other += "$uid ${info?.info?.utf8()}" }
        })
        // the room's audience watch plays the CDN line that carries the extra info
        voice.listenLineStreamInfos()
        host.idle()
        val watch = host.sdk("c1").watchComponent!!
        watch.fireRecommendLineStream(listOf(LineStreamInfo("c1", "hd", MediaProtocol.CDN, listOf(42L))))
        voice.startWatchLive(FrameLayout(host.activity), 42L, "hd", null)
        host.idle()
        val player = watch.players.values.single()
        // Encodes the entity and hands it to the player's handler as if it came in the stream from
        // uid 42.
        fun receive(entity: MediaEntity) = MediaEntity.ADAPTER.encode(entity).let {
            player.handler!!.onRecvMediaExtraInfo(player, "42", ByteBuffer.wrap(it), it.size)
        }
        val lyrics = MEKtvLyrics.Builder().uid(77L).pts(3000L).lyrics("la la").build()
        receive(MediaEntity.Builder().bizCode(MEBizCode.KKtvLyrics.value).info(MEKtvLyrics.ADAPTER.encodeByteString(lyrics)).build())
        receive(MediaEntity.Builder().bizCode(5).info("x".encodeUtf8()).build())
        // KTV lyrics reach cb as user app data from the lyric uid, while biz code 5 goes to its
        // registered receiver.
        assertEquals(listOf("msg la la 77"), cb.events)
        assertEquals(listOf("42 x"), other)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99))
        Thread.sleep(200)
        // The timestamp report is not yet due at 99 ms of looper time, even after 200 ms of real
        // time.
        assertEquals(1, cb.events.size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        // Once 100 ms have passed, the report comes on a background thread, so this waits up to
        // 200 times 10 ms, about 2 s, mapping uid 77 to pts 3000.
        repeat(200) { if (cb.events.size < 2) Thread.sleep(10) } // told on a background thread
        assertEquals("pts {77=3000}", cb.events.last())

        // sending: the entity goes out with the stream until stopped
        voice.startSendMediaExtraInfo(MediaEntity.Builder().bizCode(5).info("y".encodeUtf8()).build())
        host.idle()
        // The entity is kept under its biz code until stopSendMediaExtraInfo removes it.
        assertEquals("y", MediaEntity.ADAPTER.decode(bc().mediaExtraInfos[5]!!).info.utf8())
        voice.stopSendMediaExtraInfo(5)
        host.idle()
        assertTrue(bc().mediaExtraInfos.isEmpty())
        // app data goes out as KTV lyrics
        voice.sendUserAppMsgData("hi".toByteArray(), 77L, 3000L)
        // Read back without idling, so sendUserAppMsgData reaches the SDK at once.
        val sent = MEKtvLyrics.ADAPTER.decode(MediaEntity.ADAPTER.decode(bc().mediaExtraInfos[MEBizCode.KKtvLyrics.value]!!).info)
        assertEquals(listOf(77L, 3000L, "hi"), listOf(sent.uid, sent.pts, sent.lyrics))
    }

    @Test
    fun remoteAudioAndOtherRoomVoice() {
        // The audio saver fails outside a room and succeeds once joined.
        assertFalse(voice.startAudioSaver("a.aac", 1, 2))
        join()
        voice.muteRemoteAudioStream(5L, true)
        voice.muteAllRemoteAudioStreams(true)
        voice.subscribeOtherRoomVoice("o1", mutableListOf(8L, 9L), true)
        voice.subscribeOtherRoomVoice("o2", mutableListOf(10L), false)
        voice.enableCapturePcmDataCallBack(true, 16000, 1)
        voice.enableRenderPcmDataCallBack(false, 44100, 2)
        host.idle()
        val bc = bc()
        // Muting uid 5 stops its audio; subscribing other room uids with true leaves their audio
        // playing, and with false stops it.
        assertEquals(mapOf("5" to true, "8" to false, "9" to false, "10" to true), bc.remoteAudioStopped)
        assertTrue(bc.allRemoteAudioStopped)
        assertEquals(listOf(Triple(true, 16000, 1), Triple(false, 44100, 2)), listOf(bc.capturePcm, bc.renderPcm))
        assertEquals(setOf("o1/8", "o1/9", "o2/10"), bc.subscriptions)
        voice.unsubscribeOtherRoomVoice("o1")
        host.idle()
        // Unsubscribing by room drops only that room's uids.
        assertEquals(setOf("o2/10"), bc.subscriptions)
        voice.unsubscribeAllOtherRoomVoice()
        host.idle()
        assertTrue(bc.subscriptions.isEmpty())
        assertTrue(voice.startAudioSaver("a.aac", 1, 2) && bc.audioSaving)
    }

    @Test
    fun audioCacheExpiry() {
        val clock = shadowOf(Looper.getMainLooper())
        voice.cacheAudioData("r1", 1L, byteArrayOf(1), 500)
        voice.cacheAudioData("r1", null, byteArrayOf(3), 500)
        clock.idleFor(Duration.ofMillis(1000))
        voice.cacheAudioData("r1", 2L, byteArrayOf(2), 500)
        // uid 1 was cached 1000 ms ago, so a window of 800 misses it and 1500 finds it; the room
        // lookup with 800 holds only uid 2, and the null uid never appears as a key.
        assertNull(voice.getCachedUserAudio("r1", 1L, 800))
        assertArrayEquals(byteArrayOf(1), voice.getCachedUserAudio("r1", 1L, 1500))
        assertEquals(setOf(2L), voice.getRoomCachedAudio("r1", 800).keys)
        // After clearAudioCache even a 5000 ms window finds nothing.
        voice.clearAudioCache("r1")
        assertTrue(voice.getRoomCachedAudio("r1", 5000).isEmpty())
    }
}
