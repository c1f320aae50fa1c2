/*
 * Tests MediaRoomServiceImpl and VoiceRoom against the live SDK component managers reached through
 * TestHost.sdk. The cases cover room reuse and teardown, delayed SDK pre-initialisation, batched
 * middle-info requests, routing of join events, and how the audio service forwards its calls. The
 * low-phone op list, the phone type and the ProtoManager responder are static, so the @After reset
 * clears them. The pre-init test also resets PreInitTasks' private started flag by reflection so
 * init can run again, and idleFor moves the main looper clock by exact amounts.
 */
package com.yy.voice.mediav1impl

import android.os.Looper
import android.widget.FrameLayout
import com.yy.appbase.account.AccountUtil
import com.yy.base.env.RuntimeContext
import com.yy.base.tmp.PageResponse
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.framework.core.NotificationDef
import com.yy.hiyo.proto.ProtoManager
import com.yy.hiyo.voice.base.mediav1.bean.MediaRoomType
import com.yy.hiyo.voice.base.mediav1.protocal.IBaseMediaService
import com.yy.voice.TestHost
import com.yy.voice.liveroom.yyliveroom.AudioLiveServiceImpl
import com.yy.voice.mediav1impl.room.VoiceRoom
import com.yy.voice.yyvoicemanager.yyvoicesdk.AthLogDelegate
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceSdkListener
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
import net.ihago.room.api.rrec.GetLiveRoomMiddleInfosReq
import net.ihago.room.api.rrec.GetLiveRoomMiddleInfosRes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.live.api.LiveSdk

@RunWith(RobolectricTestRunner::class)
class MediaRoomTest {

    @After
    fun reset() {
        PageResponse.lowPhoneBusinessOps.clear()
        RuntimeContext.sPhoneType = 0
        ProtoManager.getInstance().responder = null
    }

    /**
     * Creates or fetches the VoiceRoom for cid; the cast fails if a different room type comes
     * back.
     */
    private fun room(h: TestHost, cid: String) =
        h.mediaRooms.createMediaRoom(cid, MediaRoomType.VoiceRoom, h.activity) as VoiceRoom

    /**
     * Advances the clock and runs what comes due, unlike TestHost.idle, which runs only what is
     * already due.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun createReusesOneRoomPerCidAndDestroyLeavesItOnce() {
        val h = TestHost()
        val a = room(h, "a")
        room(h, "b")
        room(h, "c")
        // A second create for cid a returns the same room object.
        assertSame(a, room(h, "a"))
        val sdkA = h.sdk("a")
        // Each room has its own component manager.
        assertNotSame(sdkA, h.sdk("b"))

        // Only b survives: a and c are destroyed.
        h.mediaRooms.destroyRoomExcept(mutableListOf("b"))
        h.idle()
        assertNull(h.mediaRooms.getRoom("a"))
        assertNull(h.mediaRooms.getRoom("c"))
        // Room a's manager recorded one leave, with false.
        assertEquals(false, sdkA.leftWithPreload)
        // Cleared so the next step can show whether a second leave happens.
        sdkA.leftWithPreload = null
        h.mediaRooms.destroyRoom("a")
        h.idle()
        // Destroying a room that is already gone causes no second leave.
        assertNull(sdkA.leftWithPreload)
        assertTrue(h.mediaRooms.getRoom("b") != null)
    }

    @Test
    fun preInitRunsForALoggedInUserAfterTheLowEndDelays() {
        // Resets the one-shot started flag and the SDK's init flag, so pre-init can run again in
        // the same process.
        fun resetSdk() {
            val started = PreInitTasks::class.java.getDeclaredField("started").apply { isAccessible = true }
            (started.get(null) as AtomicBoolean).set(false)
            LiveSdk.isInit = false
        }
        resetSdk()
        RuntimeContext.sPhoneType = 0
        // With phone type 0 and one low-phone business op, pre-init waits 5000 ms: it has not run
        // at 4999 and has run at 5000.
        PageResponse.lowPhoneBusinessOps += 1
        // Building a host, which sets uid 1001, is enough to schedule pre-init.
        TestHost()
        idleFor(4999)
        assertFalse(LiveSdk.isInit)
        idleFor(1)
        assertTrue(LiveSdk.isInit)
        // Init also installs AthLogDelegate as the SDK's log delegate.
        assertTrue(LiveSdk.logDelegate is AthLogDelegate)

        resetSdk()
        // On a super-low phone, pre-init waits for a login with a non-zero uid.
        RuntimeContext.sPhoneType = RuntimeContext.PHONE_TYPE_SUPER_LOW
        val login = Notification(NotificationDef.N_LOGIN_ACCOUNT_CHANGED)
        AccountUtil.setUid(0)
        NotificationCenter.getGlobalInstance().notify(login)
        // With uid 0, nothing starts even after 20000 ms.
        idleFor(20000)
        assertFalse(LiveSdk.isInit)
        // After the login as uid 7, the delay is 10000 ms: not run at 9999, run at 10000.
        AccountUtil.setUid(7)
        NotificationCenter.getGlobalInstance().notify(login)
        idleFor(9999)
        assertFalse(LiveSdk.isInit)
        idleFor(1)
        assertTrue(LiveSdk.isInit)
    }

    @Test
    fun middleInfosAreSentInBatchesOf50AndCachedOnSuccessOnly() {
        val h = TestHost()
        val pm = ProtoManager.getInstance()
        // Clears earlier requests so the counts below start from zero.
        pm.requests.clear()
        var code = 0L
        var value: (String) -> String = { "mi-$it" }
        // The responder maps every cid in a request through value and answers with result code;
        // both change later to test a failed reply and an empty info.
        pm.responder = ProtoManager.Responder { req ->
            val infos = (req as GetLiveRoomMiddleInfosReq).cids.associateWith(value)
            ProtoManager.Response(GetLiveRoomMiddleInfosRes.Builder().infos(infos).build(), code, null)
        }
        // The 120 cids go out in order as batches of 50, 50 and 20, so the third batch starts at
        // c101.
        h.mediaRooms.preloadRoomMiddleInfos((1..120).map { "c$it" })
        val batches = pm.requests.map { (it as GetLiveRoomMiddleInfosReq).cids }
        assertEquals(listOf(50, 50, 20), batches.map { it.size })
        assertEquals("c101", batches[2][0])
        assertEquals("mi-c120", h.mediaRooms.getRoomMiddleInfo("c120"))

        // A non-zero code keeps the cached mi-c1 instead of taking "new".
        code = 1L
        value = { "new" }
        h.mediaRooms.preloadRoomMiddleInfos(listOf("c1"))
        assertEquals("mi-c1", h.mediaRooms.getRoomMiddleInfo("c1"))
        code = 0L
        // A successful reply with an empty info removes c1's entry and leaves c2's in place.
        value = { "" }
        h.mediaRooms.preloadRoomMiddleInfos(listOf("c1"))
        assertNull(h.mediaRooms.getRoomMiddleInfo("c1"))
        assertEquals("mi-c2", h.mediaRooms.getRoomMiddleInfo("c2"))
        // An empty list sends nothing: three batches plus two single requests make 5.
        h.mediaRooms.preloadRoomMiddleInfos(emptyList())
        assertEquals(5, pm.requests.size)
    }

    @Test
    fun joinTellsTheServicesOfSdkSuccessForItsCidFailAndLeave() {
        val h = TestHost()
        val room = room(h, "r1")
        val sdk = h.sdk("r1")
        val told = mutableListOf<String>()
        val service = object : IBaseMediaService {
            override fun onJoining() { told += "joining" }
            override fun onJoinSuccess() { told += "success" }
            override fun onJoinFail(errorCode: Int, errorMsg: String) { told += "fail $errorCode" }
            override fun onDestroy() { told += "destroy" }
            override fun setWatchLiveCallback(callback: Any) { told += "callback" }
        }
        // A recording IBaseMediaService is added by reflection to the room's private mediaServices
        // list, so every notice the room sends to its services is logged.
        @Suppress("UNCHECKED_CAST")
        (VoiceRoom::class.java.getDeclaredField("mediaServices").apply { isAccessible = true }
            .get(room) as MutableList<IBaseMediaService>).add(service)

        room.join(object : VoiceSdkListener {})
        // join sets the watch callback first, then reports joining.
        assertEquals(listOf("callback", "joining"), told)
        // join registers exactly one thunder listener, which is kept to be fired after destroy;
        // single() fails otherwise.
        val listener = sdk.thunderEventListeners.single()
        assertTrue("r1" in sdk.watchComponent!!.broadcasts)

        // The success for another cid is ignored and only r1's reaches the service; error code 5
        // arrives as fail 5.
        sdk.fireJoinRoomSuccess("other", "1001", 10)
        sdk.fireJoinRoomSuccess("r1", "1001", 10)
        sdk.fireError(5)
        assertEquals(listOf("callback", "joining", "success", "fail 5"), told)

        h.mediaRooms.destroyRoom("r1")
        h.idle()
        // A late success through the kept listener after destroy adds nothing beyond destroy.
        listener.onJoinRoomSuccess("r1", "1001", 10)
        assertEquals(listOf("callback", "joining", "success", "fail 5", "destroy"), told)
        // Destroy removed the listener, dropped r1 from broadcasts, and left with false.
        assertTrue(sdk.thunderEventListeners.isEmpty())
        assertFalse("r1" in sdk.watchComponent!!.broadcasts)
        assertEquals(false, sdk.leftWithPreload)
    }

    @Test
    fun audioCallsReachTheLiveSdkComponentsOrReturnNullWithout() {
        val h = TestHost()
        val audio = room(h, "r1").getLiveService().audioLiveService
        val sdk = h.sdk("r1")
        val view = FrameLayout(h.activity)
        // With both components present, each call returns 0 and reaches them: uid 42 is recorded
        // as stopped, the view is recorded for indication, and micInfos is the watch component's
        // own list.
        assertEquals(0, audio.stopRemoteAudioStream("42", true))
        assertEquals(true, sdk.broadcastComponent!!.remoteAudioStopped["42"])
        assertEquals(0, audio.enableAudioDataIndication(view, true))
        assertEquals(true, sdk.watchComponent!!.audioDataIndication[view])
        assertSame(sdk.watchComponent!!.micInfos, audio.micInfos)

        // With both components removed, every call returns null instead of throwing.
        sdk.broadcastComponent = null
        sdk.watchComponent = null
        assertNull(audio.stopRemoteAudioStream("42", false))
        assertNull(audio.setMicVolume(3))
        assertNull(audio.enableAudioDataIndication(view, false))
        assertNull(audio.micInfos)
        // An audio service built with null also returns null.
        assertNull(AudioLiveServiceImpl(null).setMicVolume(3))
    }
}
