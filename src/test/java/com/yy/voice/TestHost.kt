/*
 * Prepares what the tests need in a fixed order. First it sets the application context and the
 * current uid, then builds the Environment and MediaRoomServiceImpl, and last it registers the
 * media-room service and three host services with ServiceManagerProxy. The host services are kept
 * as fields so tests can drive them directly. sdk(cid) reaches the component manager behind a
 * room's live service, and fails with !! if no room exists for that cid.
 */
package com.yy.voice

import android.app.Activity
import android.os.Looper
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.service.IUserInfoService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.service.UserInfoService
import com.yy.base.env.RuntimeContext
import com.yy.framework.core.Environment
import com.yy.framework.core.ui.DefaultWindowManager
import com.yy.hiyo.channel.base.ChannelCenterService
import com.yy.hiyo.channel.base.IChannelCenterService
import com.yy.hiyo.videorecord.IVideoPlayService
import com.yy.hiyo.videorecord.VideoPlayService
import com.yy.hiyo.voice.base.mediav1.service.IMediaRoomService
import com.yy.voice.liveroom.yyliveroom.LiveServiceImpl
import com.yy.voice.mediav1impl.MediaRoomServiceImpl
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tv.athena.live.base.manager.LiveRoomComponentManager

/** The host's part for tests: an activity's Environment, the module's media-room service and the host stand-ins. */
class TestHost(uid: Long = 1001L) {
    /**
     * Robolectric's setup() takes the activity through create, start and resume, so it can host
     * content views such as RecordView.
     */
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val env: Environment
    val mediaRooms: MediaRoomServiceImpl
    val userInfo = UserInfoService()
    val channelCenter = ChannelCenterService()
    val videoPlay = VideoPlayService()

    init {
        RuntimeContext.sApplicationContext = activity.application
        // The default 1001 is the uid that the tests built on this host see as logged in.
        AccountUtil.setUid(uid)
        env = Environment(activity, DefaultWindowManager(activity))
        mediaRooms = MediaRoomServiceImpl(env)
        // Registered before any test creates a room, so lookups of IMediaRoomService find this
        // instance.
        ServiceManagerProxy.registerService(IMediaRoomService::class.java, mediaRooms)
        ServiceManagerProxy.registerService(IUserInfoService::class.java, userInfo)
        ServiceManagerProxy.registerService(IChannelCenterService::class.java, channelCenter)
        ServiceManagerProxy.registerService(IVideoPlayService::class.java, videoPlay)
    }

    /** The live SDK stand-in of the media room of [cid]. */
    fun sdk(cid: String): LiveRoomComponentManager =
        (mediaRooms.getRoom(cid)!!.getLiveService() as LiveServiceImpl).liveRoomComponentManager

    /**
     * Runs only the tasks due now; delayed tasks wait until the clock is advanced, as
     * MediaRoomTest's idleFor does.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
