/*
 * Robolectric tests of VoiceServiceImpl's anchor side: starting and stopping live camera
 * publishing, watching another anchor's video, and link mic by role. Each test joins channel c1 as
 * uid 1001 through join(), calls the service and runs queued work with host.idle(). It then reads
 * the broadcast component of c1's fake SDK to see which canvases, encoder settings, subscriptions
 * and stop flags the service applied. Remote events are fired on the fake SDK and heard through
 * watchListener, whose entries are compared as whole lists.
 */
package com.yy.voice.yyvoicemanager

import android.os.Build
import android.widget.FrameLayout
import com.thunder.livesdk.video.ThunderPlayerView
import com.thunder.livesdk.video.ThunderPreviewView
import com.yy.appbase.abtest.newab.NAB
import com.yy.appbase.abtest.newab.NewABDefine
import com.yy.appbase.unifyconfig.BssCode
import com.yy.appbase.unifyconfig.UnifyConfig
import com.yy.appbase.unifyconfig.config.MultiVideoEnableBufferDevicesConfig
import com.yy.appbase.unifyconfig.config.MultiVideoEnableBufferDevicesData
import com.yy.hiyo.voice.base.bean.LinkMicRoleEnum
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback
import com.yy.hiyo.voice.base.channelvoice.OnWatchStateListener
import com.yy.voice.TestHost
import com.yy.yylite.commonbase.hiido.HiidoStatis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnchorLiveTest {
    private val host = TestHost()
    /**
     * The looper is idled right after construction, so the service's setup work has run before any
     * test step.
     */
    private val voice = VoiceServiceImpl(host.env).also { host.idle() }

    /**
     * Joins c1 as uid 1001; calls made before joining only log, as linkMicByRole shows for
     * startLinkAudio.
     */
    private fun join() {
        voice.joinLiveRoom(1001L, "c1", VoiceEvents(), null, false, 0L, false)
        host.idle()
    }

    private fun bc() = host.sdk("c1").broadcastComponent!!

    /**
     * Counts invocations, so the test can check that each camera callback fires once.
     */
    private class Counter : ICameraPreviewCallback {
        var count = 0
        override fun startPreview() { count++ }
    }

    private val watchEvents = ArrayList<String>()
    /**
     * Encodes each watch event as a short string with its ids and sizes, in arrival order.
     */
    private val watchListener = object : OnWatchStateListener {
        override fun onVideoStart(sid: String, uid: Long) { watchEvents += "start $sid $uid" }
        override fun onVideoPlay(uid: String, width: Int, height: Int) { watchEvents += "play $uid ${width}x$height" }
        override fun onVideoEnd(uid: String, anchorUid: Long) { watchEvents += "end $uid $anchorUid" }
        override fun onError(code: Int, msg: String) { watchEvents += "error $code" }
    }

    @Test
    fun startLiveThenStop() {
        join()
        val start = Counter()
        val preview = Counter()
        voice.registerStartCameraPreviewCallback(start)
        voice.registerCameraPreviewCallback(preview)
        val view = ThunderPreviewView(host.activity)
        voice.startLive(view, true, 1, 1500)
        host.idle()
        val bc = bc()
        // startLive puts a local canvas for uid 1001 on the given view with render and scale mode
        // 2, sets encoder mode 3 at level 1500, and turns on preview, publish quality observing
        // and the front camera.
        assertSame(view, bc.localVideoCanvas!!.view)
        assertEquals(listOf(2, "1001", 2), listOf(bc.localVideoCanvas!!.renderMode, bc.localVideoCanvas!!.uid, bc.localCanvasScaleMode))
        assertEquals(listOf(3, 1500), listOf(bc.videoEncoderConfig!!.mode, bc.videoEncoderConfig!!.level))
        assertTrue(bc.previewing && !bc.localVideoStopped && bc.publishQualityObserved && bc.frontCamera == true)
        assertTrue(voice.isSelfLiving())
        // The live_info statis keeps the arguments 1 and 1500 as passed, while the encoder mode is
        // 3.
        assertEquals(listOf(1, 1500), HiidoStatis.contents.last { it.content["perftype"] == "live_info" }.content.let { listOf(it["ifieldthree"], it["ifieldfour"]) })
        host.sdk("c1").fireStartPreview()
        host.sdk("c1").fireStartPreview()
        // Each camera callback fires once, even though the SDK reports preview start twice.
        assertEquals(listOf(1, 1), listOf(start.count, preview.count))
        var framesSent = 0
        // A listener on the media room hears the first local frame sent.
        host.mediaRooms.getRoom("c1")!!.addMediaEventListener { framesSent++ }
        host.sdk("c1").fireFirstLocalVideoFrameSent(40)
        assertEquals(1, framesSent)

        voice.pauseLive()
        assertTrue(bc.localVideoStopped)
        voice.resumeLive()
        voice.setAnchorLiveQualityLevel(4)
        voice.setMirrorMode(voice.getVideoMirrorOpenValue())
        host.idle()
        // Pause and resume toggle local video; the quality level and the value from
        // getVideoMirrorOpenValue reach the SDK as level 4 and mirror mode 1.
        assertEquals(listOf(false, 4, 1), listOf(bc.localVideoStopped, bc.videoEncoderConfig!!.level, bc.mirrorMode))

        voice.stopLive()
        host.idle()
        assertTrue(bc.localVideoStopped && !bc.previewing && !voice.isSelfLiving())
    }

    @Test
    fun startLiveWithCustomCameraOnBufferDevice() {
        val config = UnifyConfig.getConfigData(BssCode.MULTIVIDEO_ENABLE_BUFFER_DEVICES_CONFIG) as MultiVideoEnableBufferDevicesConfig
        // Puts the device into the B group and lists its upper-cased model in the buffer devices
        // config; both are static, so finally restores them for other tests.
        NewABDefine.CUSTOM_VIDEO_CAMERA_USE.test = NAB.B
        config.data = MultiVideoEnableBufferDevicesData(true, listOf(Build.MODEL.uppercase()))
        try {
            join()
            val view = ThunderPreviewView(host.activity)
            voice.startLive(view, false, 0, 800)
            host.idle()
            val bc = bc()
            // With that setup, startLive uses a custom camera with the view as preview container
            // in preview mode 1 and turns the buffer process parameter on; stopLive turns it off.
            assertTrue(bc.customVideoCamera != null && bc.previewContainer === view && bc.previewMode == 1)
            assertTrue(host.sdk("c1").parameters.contains("{\"enableVideoPublishBufferProcess\":true}"))
            voice.stopLive()
            host.idle()
            assertTrue(host.sdk("c1").parameters.contains("{\"enableVideoPublishBufferProcess\":false}"))
        } finally {
            NewABDefine.CUSTOM_VIDEO_CAMERA_USE.test = null
            config.data = null
        }
    }

    @Test
    fun watchOtherAnchorVideo() {
        join()
        val sdk = host.sdk("c1")
        val container = ThunderPlayerView(host.activity)
        voice.watchOtherAnchorVideo("c2", 0L, container, true, true, watchListener)
        host.idle()
        // A uid of 0 is refused with error -1 to the listener.
        assertEquals(listOf("error -1"), watchEvents)
        watchEvents.clear()

        voice.watchOtherAnchorVideo("c2", 2002L, container, true, true, watchListener)
        host.idle()
        // A valid uid gets a remote canvas on the container with scale mode 2, plus a subscription
        // to c2/2002.
        assertSame(container, bc().remoteVideoCanvases["2002"]!!.view)
        assertEquals(2, bc().remoteCanvasScaleModes["2002"])
        assertTrue(bc().subscriptions.contains("c2/2002"))
        sdk.fireRemoteVideoPlay("2002", 640, 360, 10)
        sdk.fireRemoteVideoStopped("2002", true)
        // Remote play and stop are reported as start, play and end, with the watched uid given as
        // the anchor uid.
        assertEquals(listOf("start c2 2002", "play 2002 640x360", "end 2002 2002"), watchEvents)

        voice.unWatchOtherAnchorVideo("c2", 2002L, true)
        host.idle()
        // Unwatching stops the remote video and drops the subscription; the listener is gone too,
        // so a later play event is not reported.
        assertTrue(bc().remoteVideoStopped["2002"] == true && !bc().subscriptions.contains("c2/2002"))
        watchEvents.clear()
        sdk.fireRemoteVideoPlay("2002", 640, 360, 10)
        assertTrue(watchEvents.isEmpty())

        // a container the engine cannot render into: inner failure
        voice.watchOtherAnchorVideo("c2", 2002L, FrameLayout(host.activity), true, false, watchListener)
        host.idle()
        assertEquals(listOf("error -2"), watchEvents)
    }

    @Test
    fun linkMicByRole() {
        voice.startLinkAudio(LinkMicRoleEnum.LinkMicAudience, "c1", 2002L)
        host.idle()
        // Before joining, link audio only logs that enablePublishAudio was called outside a room.
        assertTrue(logged("FTVoice", "call enablePublishAudio but not in room!"))

        join()
        val view = ThunderPreviewView(host.activity)
        voice.startLinkVideo(LinkMicRoleEnum.LinkMicAudience, "c1", 2002L, view, null)
        host.idle()
        val bc = bc()
        // As LinkMicAudience, link video publishes audio source 1 and local video on the view;
        // hangup turns both off.
        assertTrue(voice.isAudioPublishEnabled(1) && !bc.localAudioStopped)
        assertTrue(bc.localVideoCanvas!!.view === view && !bc.localVideoStopped && voice.isSelfLiving())
        voice.hangupLinkMic(LinkMicRoleEnum.LinkMicAudience, "c1", 2002L)
        host.idle()
        assertTrue(voice.isAudioPublishDisabled(1) && bc.localAudioStopped)
        assertTrue(bc.localVideoStopped && !voice.isSelfLiving())
        // each switch publishes source 1 again: to video with the camera, to audio without it
        voice.linkSwitchToVideo(LinkMicRoleEnum.LinkMicAudience, "c1", 2002L, view, null)
        host.idle()
        assertTrue(voice.isAudioPublishEnabled(1) && voice.isSelfLiving())
        // Source 1 is disabled just before, yet the switch to audio enables it again and leaves
        // the camera off.
        voice.disablePublishAudio(1)
        voice.linkSwitchToAudio(LinkMicRoleEnum.LinkMicAudience, "c1", 2002L)
        host.idle()
        assertTrue(voice.isAudioPublishEnabled(1) && !bc.localAudioStopped && !voice.isSelfLiving())
        voice.hangupLinkMic(LinkMicRoleEnum.LinkMicAudience, "c1", 2002L)

        voice.startLinkAudio(LinkMicRoleEnum.Audience, "c2", 2002L)
        host.idle()
        // As plain Audience of another channel, link audio subscribes to that anchor without
        // publishing local audio, and hangup unsubscribes.
        assertTrue(bc.subscriptions.contains("c2/2002") && bc.localAudioStopped)
        voice.hangupLinkMic(LinkMicRoleEnum.Audience, "c2", 2002L)
        host.idle()
        assertFalse(bc.subscriptions.contains("c2/2002"))

        // the anchor watches the other anchor as owner, without subscribing
        val container = ThunderPlayerView(host.activity)
        voice.startLinkVideo(LinkMicRoleEnum.Anchor, "c2", 2002L, container, watchListener)
        host.idle()
        assertTrue(bc.remoteVideoCanvases["2002"]!!.view === container && bc.subscriptions.isEmpty())
        // to audio and back: the video stops with the audio playing on, then comes back on the given view
        voice.linkSwitchToAudio(LinkMicRoleEnum.Anchor, "c2", 2002L)
        host.idle()
        assertTrue(bc.remoteVideoStopped["2002"] == true && bc.remoteAudioStopped["2002"] == false)
        val again = ThunderPlayerView(host.activity)
        voice.linkSwitchToVideo(LinkMicRoleEnum.Anchor, "c2", 2002L, again, watchListener)
        host.idle()
        assertTrue(bc.remoteVideoStopped["2002"] == false && bc.remoteVideoCanvases["2002"]!!.view === again)
        // The listener passed to the switch back hears the remote events again.
        watchEvents.clear()
        host.sdk("c1").fireRemoteVideoPlay("2002", 640, 360, 10)
        assertEquals(listOf("start c2 2002", "play 2002 640x360"), watchEvents)
        voice.hangupLinkMic(LinkMicRoleEnum.Anchor, "c2", 2002L)
        voice.handleSpanChannelWatch(true, "v1", 3003L)
        host.idle()
        // After hangup as Anchor the remote video stays stopped, and handleSpanChannelWatch with
        // true leaves v1/3003 as the only subscription.
        assertTrue(bc.remoteVideoStopped["2002"] == true && bc.subscriptions == setOf("v1/3003"))
    }
}
