/*
 * Robolectric tests of the multi-video screen through VoiceServiceImpl, covering the video
 * container frame and the mic view container mics. They also check the layouts passed to a
 * registered OnVideoLayoutChangeListener, previews and the CDN watch as seen on the fake sdk
 * components for c1, mic status and user details, the light effect view and the camera preview.
 * start joins c1, opens the container with the first user list and lays frame out at 720x1280. No
 * layout is reported until join success fires as start's last step, so tests idle once more before
 * asserting. With the local user 1001 in the list, users are previewed directly; without it, the
 * CDN mix is watched, with a fall back to the anchor view when the player fails.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers

import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.children
import com.yy.appbase.data.UserInfoBean
import com.yy.appbase.service.IUserInfoService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.service.callback.OnProfileListCallback
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData
import com.yy.base.imageloader.view.RecycleImageView
import com.yy.base.utils.DateUtils
import com.yy.hiyo.voice.base.bean.MicInfo
import com.yy.hiyo.voice.base.bean.MicStatusBean
import com.yy.hiyo.voice.base.bean.VideoPositionWrapper as P
import com.yy.hiyo.voice.base.bean.event.VoiceCallBack
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback
import com.yy.hiyo.voice.base.channelvoice.IMultiVideoEventHandler
import com.yy.hiyo.voice.base.channelvoice.LiveConstansUtil
import com.yy.hiyo.voice.base.channelvoice.MultiVideoConfig
import com.yy.hiyo.voice.base.channelvoice.OnVideoLayoutChangeListener
import com.yy.voice.R
import com.yy.voice.TestHost
import com.yy.voice.yyvoicemanager.VoiceServiceImpl
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.micview.LightEffectView
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.micview.MicHandler
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.micview.MicViewContainer
import com.yy.yylite.commonbase.hiido.HiidoStatis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.live.api.wath.AudienceCDNStatus
import tv.athena.live.api.wath.MediaProtocol
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo

@RunWith(RobolectricTestRunner::class)
class MultiVideoTest {
    private val host = TestHost()
    private val voice = VoiceServiceImpl(host.env).also { host.idle() }
    private val frame = FrameLayout(host.activity)
    private val mics = FrameLayout(host.activity)
    private val layouts = ArrayList<List<P>>()
    private val clicks = ArrayList<Long>()
    private val owner = object : IMultiVideoEventHandler { override fun getOwnerUid() = 2002L }

    /**
     * Each (uid, value) pair becomes a MicInfo whose third argument is its 1-based place in the
     * list.
     */
    private fun users(vararg u: Pair<Long, Int>) = ArrayList(u.mapIndexed { i, (uid, s) -> MicInfo(uid, s, i + 1) })
    private fun wc() = host.sdk("c1").watchComponent!!
    private fun bc() = host.sdk("c1").broadcastComponent!!
    /**
     * The view itself followed by every descendant, depth first.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.children?.flatMap { it.all() } ?: emptySequence())
    /**
     * The imageUrl of every RecycleImageView in the tree, in tree order.
     */
    private fun View.urls() = all().filterIsInstance<RecycleImageView>().map { it.imageUrl }
    /**
     * Measures exactly and lays out at the origin, because a view never attached to a window is
     * not laid out by Robolectric on its own.
     */
    private fun lay(v: View, w: Int, h: Int) = v.run {
        measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        layout(0, 0, w, h)
    }

    private fun join() {
        voice.joinLiveRoom(1001L, "c1", object : VoiceCallBack {}, null, true, 0L, false)
        host.idle()
    }

    /** Joins c1 and opens the container with [first] before the join and the layout (720x1280); ends on the join success. */
    private fun start(first: ArrayList<MicInfo>, config: MultiVideoConfig = MultiVideoConfig(showVideoNick = true)) {
        join()
        voice.initMultipleVideoContainer(frame, null, owner, mics, config)
        voice.registerMultiVideoLayoutChangeListener(object : OnVideoLayoutChangeListener {
            override fun onVideoLayoutChange(positions: List<P>) { layouts += ArrayList(positions) }
        }, false)
        voice.updateMultipleVideo(first)
        host.idle()
        lay(frame, 720, 1280)
        host.idle()
        // Up to here nothing is reported, even with the frame laid out.
        assertTrue(layouts.isEmpty())
        host.sdk("c1").fireJoinRoomSuccess("c1", "1001", 1)
    }

    @Test
    fun anchorModeLaysOutUsersAndStartsPreviews() {
        host.userInfo.addUser(UserInfoBean(2002L, "Ann", "a2"))
        start(users(1001L to 1, 2002L to 1, 3003L to 2), MultiVideoConfig(true, true))
        host.idle()
        val wc = wc()
        val bc = bc()
        // The two users given 1 share the 720 by 1280 frame as two 360-wide entries; 3003, given
        // 2, gets a 120 by 120 entry.
        assertEquals(listOf(listOf(P(1001, 1, 0, 0, 360, 1280, 1), P(2002, 2, 360, 0, 360, 1280, 1), P(3003, 3, 0, 0, 120, 120, 2))), layouts)
        // Only the two users given 1 are handed to the watch component as video positions.
        assertEquals(listOf(1001L, 2002L), wc.multiVideoPositions!!.map { it.uid })
        assertSame(voice.getMultiLiveWatchView(), wc.multiVideoContainer)
        // Only the remote user 2002 gets a remote preview; the local user is previewed through the
        // local canvas instead.
        assertEquals(mapOf("c1/2002" to 2), wc.multiRemotePreviews)
        val self = bc.localVideoCanvas!!.view!!
        assertTrue(bc.localVideoCanvas!!.uid == "1001" && bc.previewing && bc.allRemoteAudioStopped)
        assertEquals(listOf(VISIBLE, 360), listOf(self.visibility, self.layoutParams.width))
        // Before 2002's video plays, its avatar a2 shows in the frame; the remote play below
        // removes it.
        assertEquals(listOf("a2"), frame.urls())
        host.sdk("c1").fireRemoteVideoPlay("2002", 360, 1280, 5)
        assertEquals(emptyList<String>(), frame.urls())

        val mv = voice.getMultiVideoMicView()!!
        val selfMic = mv.getChildAt(0)
        // The same list again produces no new layout.
        voice.updateMultipleVideo(users(1001L to 1, 2002L to 1, 3003L to 2))
        host.idle()
        assertEquals(1, layouts.size)
        voice.updateMultiVideoMini(FrameLayout(host.activity).also { lay(it, 360, 640) }, true)
        host.idle()
        // A 360 by 640 mini container halves each width to 180.
        assertEquals(listOf(180, 180), wc.multiVideoPositions!!.map { it.width })
        voice.updateMultipleVideo(users(1001L to 1, 2002L to 2))
        host.idle()
        // With 2002 moved to 2, 1001 takes the full 720 by 1280, and the remote previews stop.
        assertEquals(listOf(P(1001, 1, 0, 0, 720, 1280, 1), P(2002, 2, 0, 0, 120, 120, 2)), layouts.last())
        assertTrue(wc.multiRemotePreviews.isEmpty())
        // The local user's mic view is kept, not rebuilt.
        assertSame(selfMic, mv.getChildAt(0))
        assertEquals(GONE, voice.getMultiLiveWatchView()!!.visibility)


        LiveConstansUtil.getMultiVideoSp().edit().putInt("mask_id", 7).commit()
        voice.stopMultiVideo()
        host.idle()
        assertEquals(0, frame.childCount + mics.childCount)
        assertTrue(bc.localVideoStopped && !bc.previewing)
        // stopMultiVideo resets the stored mask_id from 7 to -1.
        assertEquals(-1, LiveConstansUtil.getMultiVideoSp().getInt("mask_id", 0))
    }

    @Test
    fun audienceModeWatchesTheMixAndFallsBackToAnchorOnCdnFailure() {
        val config = MultiVideoConfig(shouldMuteAllVoice = true)
        start(users(1001L to 1), config)
        host.idle()
        // the host opens the video again; the local user is no longer on a mic
        voice.initMultipleVideoContainer(frame, null, owner, mics, config)
        voice.updateMultipleVideo(users(3003L to 1, 4004L to 2))
        host.idle()
        val wc = wc()
        wc.fireRecommendLineStream(listOf(LineStreamInfo("c1", "sd", MediaProtocol.CDN, listOf(2002L))))
        host.idle()
        val watchView = voice.getMultiLiveWatchView()!!
        val (view, player) = wc.players.entries.single()
        assertTrue(view.parent === watchView && watchView.visibility == VISIBLE)
        assertEquals("sd", player.lineStreamInfo.streamDefinition)
        player.fireVideoPlay(720, 1280, 5)
        // With shouldMuteAllVoice, the player's audio volume is 0 once video plays.
        assertEquals(0, player.audioStreamsVolume)
        player.fireMixVideoInfo(720, 1280, 0, arrayListOf(ATHMixLayoutVideoInfo("3003", 0, 0, 360, 640)))
        host.idle()
        // 3003's rectangle from the mix info becomes its layout entry; 4004, absent from the mix,
        // keeps a 120 by 120 entry.
        assertEquals(listOf(P(3003, 1, 0, 0, 360, 640, 1), P(4004, 2, 0, 0, 120, 120, 2)), layouts.last())
        assertTrue(wc.multiRemotePreviews.isEmpty())

        // an ended CDN without mic info keeps waiting on the CDN
        wc.audienceCDNStatus = AudienceCDNStatus.END
        player.firePlayerError(1, 0)
        host.idle()
        assertSame(watchView, voice.getMultiLiveWatchView())
        wc.audienceCDNStatus = null
        // With no END status, a player error gives up on the CDN.
        player.firePlayerError(1, 0)
        host.idle()
        val anchorView = voice.getMultiLiveWatchView()!!
        assertTrue(anchorView === wc.multiVideoContainer && anchorView.visibility == VISIBLE)
        assertTrue(wc.players.isEmpty())
        // The fall back shows the anchor container, drops every player and previews 3003 directly.
        assertEquals(mapOf("c1/3003" to 2), wc.multiRemotePreviews)
        assertEquals(listOf(3003L, 4004L), layouts.last().map { it.uid })
    }

    @Test
    fun micViewsShowStatusSpeakingDetailsAndClicks() {
        host.userInfo.addUser(UserInfoBean(2002L, "Ann", "a2", "1990-05-01", "Paris"))
        host.userInfo.addUser(UserInfoBean(3003L, "Bob", "a3"))
        start(users(1001L to 1, 2002L to 1, 3003L to 2, 4004L to 2))
        val mv = voice.getMultiVideoMicView() as MicViewContainer
        mv.setHandler(object : MicHandler {
            override fun getUid() = "h"
            override fun onMicClick(uid: Long) { clicks += uid }
        })
        host.idle()
        // v finds a view by id inside the i-th mic view, and res gives the resource id its
        // drawable, or else its background, was created from.
        fun <T : View> v(i: Int, id: Int) = mv.getChildAt(i).findViewById<T>(id)
        fun res(i: Int, id: Int) = shadowOf(v<RecycleImageView>(i, id).let { it.drawable ?: it.background }).createdFromResId
        fun text(id: Int) = v<TextView>(1, id).text.toString()
        // Child 1 (2002) shows the name and the plain avatar URL; child 2 (3003, given 2) asks for
        // its avatar with a 75 by 75 size suffix.
        assertEquals(listOf("Ann", "a2", "a3?w=75&h=75"), listOf(text(R.id.tv_name), v<RecycleImageView>(1, R.id.ivAvatar).imageUrl, v<RecycleImageView>(2, R.id.iv_avatar).imageUrl))
        // The second large mic sits 360 in; the small mics are 120 high, and the second of them
        // sits 120 in.
        assertEquals(listOf(360, 120, 120), listOf((mv.getChildAt(1).layoutParams as ViewGroup.MarginLayoutParams).leftMargin, mv.getChildAt(3).layoutParams.height, (mv.getChildAt(3).layoutParams as ViewGroup.MarginLayoutParams).leftMargin))

        voice.updateMultiMicStatus(arrayListOf(MicStatusBean(2002L, 1), MicStatusBean(3003L, 2)))
        host.idle()
        mv.updateVolume(hashMapOf(1001L to 1, 2002L to 1, 3003L to 1, 4004L to 1))
        assertEquals(listOf(R.drawable.icon_speak_mic, R.drawable.icon_mute_mic, R.drawable.icon_seat_close_mic, R.drawable.bg_round_mic, R.drawable.bg_round_mic_specking),
            listOf(res(0, R.id.iv_mic), res(1, R.id.iv_mic), res(2, R.id.ivMic), res(2, R.id.ivRingBg), res(3, R.id.ivRingBg)))
        val micVis = { listOf(v<View>(0, R.id.iv_mic).visibility, v<View>(1, R.id.iv_mic).visibility) }
        assertEquals(listOf(VISIBLE, VISIBLE), micVis())
        mv.updateVolume(hashMapOf(1001L to 0, 2002L to 0))
        // Volume 0 hides 1001's speaking icon, but 2002's mute icon stays shown.
        assertEquals(listOf(INVISIBLE, VISIBLE), micVis())

        HiidoStatis.contents.clear()
        voice.showUserInfoOnMic()
        host.idle()
        // Age comes from DateUtils for the birthday, and a May 1 birthday shows as Taurus between
        // slashes.
        assertEquals(listOf("Ann", "${DateUtils.getAge("1990-05-01")} years", "/ Taurus/", "Paris"), listOf(R.id.tv_user_name, R.id.tv_years, R.id.tv_zodiac, R.id.tv_city).map { text(it) })
        assertEquals(listOf(VISIBLE, GONE, GONE), listOf(v<View>(1, R.id.tv_city).visibility, v<View>(1, R.id.tv_name).visibility, v<View>(1, R.id.iv_mic).visibility))
        // Seat events for 2002 carry the handler uid h and come in the order event, exit, enter.
        assertEquals(listOf("seat_event", "seat_exit", "seat_enter"), HiidoStatis.contents.filter { it.content["sfieldtwo"] == "2002" && it.content["sfield"] == "h" }.map { it.content["perftype"] })
        voice.updateMultiMicStatus(arrayListOf(MicStatusBean(2002L, 0)))
        host.idle()
        assertEquals(GONE, v<View>(1, R.id.iv_mic).visibility)
        voice.hideUserInfoOnMic()
        host.idle()
        // Hiding the details brings back the name and leaves the mic icon invisible rather than
        // gone.
        assertEquals(listOf(VISIBLE, GONE, GONE, INVISIBLE), listOf(R.id.tv_name, R.id.tv_user_name, R.id.tv_city, R.id.iv_mic).map { v<View>(1, it).visibility })

        mv.getChildAt(1).performClick()
        mv.getChildAt(2).performClick()
        // Clicks on mic views reach the handler with each user's uid.
        assertEquals(listOf(2002L, 3003L), clicks)
    }

    @Test
    fun lightEffectShowsOnceUntilClosed() {
        start(users(1001L to 1))
        host.idle()
        voice.showLightEffectView(MultiVideoLightItemData())
        voice.showLightEffectView(MultiVideoLightItemData())
        // A second show while one is up adds no second LightEffectView.
        assertEquals(1, frame.all().count { it is LightEffectView })
        voice.closeLightEffectView()
        assertEquals(0, frame.all().count { it is LightEffectView })
    }

    @Test
    fun cameraPreviewOnlyPreviewsAndTellsItsCallbacksOnce() {
        join()
        var starts = 0
        voice.registerStartCameraPreviewCallback(object : ICameraPreviewCallback { override fun startPreview() { starts++ } })
        voice.startCameraPreview(frame, true)
        host.idle()
        val bc = bc()
        // The camera preview runs on frame while local video stays stopped.
        assertTrue(bc.localVideoCanvas!!.view === frame && bc.previewing && bc.localVideoStopped)
        host.sdk("c1").fireStartPreview()
        host.sdk("c1").fireStartPreview()
        // Two preview starts from the sdk reach the callback only once.
        assertEquals(1, starts)
        voice.stopCameraPreview()
        host.idle()
        assertTrue(!bc.previewing)
    }

    @Test
    fun emptyUserListsLeaveTheViewsBlank() {
        // The user info service returns an empty list for every uid.
        ServiceManagerProxy.registerService(IUserInfoService::class.java, object : IUserInfoService {
            override fun getUserInfo(uid: Long, callback: OnProfileListCallback) = callback.onUISuccess(emptyList())
        })
        HiidoStatis.contents.clear()
        start(users(1001L to 1, 2002L to 1, 3003L to 2))
        host.idle()
        voice.showUserInfoOnMic()
        host.idle()
        val mv = voice.getMultiVideoMicView()!!
        assertEquals(listOf("", ""), listOf(R.id.tv_name, R.id.tv_user_name).map { mv.getChildAt(1).findViewById<TextView>(it).text.toString() })
        // With no profiles, every image URL in both containers stays null.
        assertTrue((mv.urls() + frame.urls()).let { it.size > 5 && it.all { u -> u == null } })
        // No seat events are reported when no user info arrives.
        assertTrue(HiidoStatis.contents.none { it.content["perftype"].toString().startsWith("seat") })
    }
}
