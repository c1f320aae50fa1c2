/*
 * Runs multi-person video for one channel as a state machine over the STATUS_* constants.
 * initMultipleVideoContainer moves it from IDLE to ANCHOR_OPEN. The first usable mic list then
 * chooses ANCHOR_WATCH, which uses a local preview plus one remote preview per seated user laid
 * out by LayoutCalculator. It can instead choose AUDIENCE_WATCH, where one mixed stream is played
 * through WatchController and the layout comes from mix callbacks. onDestroy ends in STOPPED.
 * updateMultipleVideo holds each mic list in pendingUsers until both the channel join and the
 * view-ready callback have arrived. It then diffs the list against userLivingList to find added
 * and removed publishers. Positions are pushed to VideoViewManager, to the SDK and, on the main
 * thread, to registered layout listeners. mLock guards the join/view/pending trio, and
 * userLivingList is synchronized on itself.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.multivideo

import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.edit
import com.thunder.livesdk.ThunderEventHandler.RemoteVideoStats
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.extensions.setVisibleRight
import com.yy.appbase.live.LiveCallback
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.FP
import com.yy.base.utils.ScreenUtils
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.StringUtils
import com.yy.base.utils.SystemUtils
import com.yy.framework.core.ui.StatusBarManager
import com.yy.hiyo.voice.base.bean.MicInfo
import com.yy.hiyo.voice.base.bean.MicStatusBean
import com.yy.hiyo.voice.base.bean.VideoPositionWrapper
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback
import com.yy.hiyo.voice.base.channelvoice.IMultiVideoEventHandler
import com.yy.hiyo.voice.base.channelvoice.IMultiVideoWatcher
import com.yy.hiyo.voice.base.channelvoice.LiveConstansUtil
import com.yy.hiyo.voice.base.channelvoice.MultiVideoConfig
import com.yy.hiyo.voice.base.channelvoice.OnVideoLayoutChangeListener
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.yyvoicemanager.yyvoicesdk.ChannelJoinListener
import com.yy.voice.yyvoicemanager.yyvoicesdk.VideoOpenCheckerImpl
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceLiveSdk
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceSdkListener
import com.yy.voice.yyvoicemanager.yyvoicesdk.WatchFailureListener
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.VideoViewManager
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.live.BufferListener
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.live.MixInfoListener
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.live.SelfLivePreview
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.util.LayoutCalculator
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.util.RemoteStatsReporter
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ATHLiveMixVideoInfo
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo

class MultiVideoWatcher(
    val context: Context,
    val cid: String,
    liveService: ILiveService?,
    val liveEventSource: VoiceSdkListener?,
    val liveCallback: LiveCallback?
) : IMultiVideoWatcher {

    /**
     * Can only be replaced from inside this class. Every VoiceLiveSdk call in this file passes it
     * through.
     */
    var liveService: ILiveService? = liveService
        private set

    /**
     * Stays true until the first anchor-watch start, and switchToAnchorSystem sets it true again.
     * While it is true, the unchanged-list shortcut is skipped and ANCHOR_OPEN always picks anchor
     * watch.
     */
    private var freshStart = true

    private var bgBitmap: Bitmap? = null

    /**
     * The last accepted mic list, keyed by uid and kept in the list's order. It is the baseline
     * for the added/removed diff and the source of waiting users.
     */
    private val userLivingList = linkedMapOf<Long, MicInfo>()

    /**
     * Holds one of the STATUS_* constants. Several callbacks check it to ignore events that belong
     * to a mode already left.
     */
    internal var curState = STATUS_IDLE
        private set

    /**
     * Non-null only while audience watch is set up. stopAudienceWatch releases it.
     */
    internal var watchController: WatchController? = null

    private var selfLivePreview: SelfLivePreview? = null
    /**
     * Measured container size, refreshed on every updateMultipleVideo call, including calls that
     * are then deferred.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    private val mLayoutChangeListeners = CopyOnWriteArrayList<OnVideoLayoutChangeListener>()
    /**
     * The last combined list of live and waiting positions. It is replaced only on the main thread
     * and given to newly registered listeners.
     */
    private val mVideoPositions = mutableListOf<VideoPositionWrapper>()
    /**
     * Taken from the event handler at init. It is 0 when there is no handler.
     */
    internal var ownerUid: Long = 0L
    /**
     * Recomputed by checkNoOneLiving before it is read in the watch-failure and buffer callbacks.
     */
    private var noOneLiving = false

    // ---- 初始化相关状态 ----

    @Volatile
    private var joinSuccess = false

    /**
     * Only the newest deferred list is kept; each earlier one is overwritten. It is replayed when
     * the join or view-ready signal arrives.
     */
    @Volatile
    private var pendingUsers: ArrayList<MicInfo>? = null

    private var videoConfig: MultiVideoConfig? = null

    // ---- 远端统计 ----

    private val remoteStatsReporter = RemoteStatsReporter()

    // ---- 视频视图管理 ----

    internal val videoViewManager = VideoViewManager(context)

    /**
     * Set once by the VideoViewManager ready callback. Together with joinSuccess it gates every
     * layout pass.
     */
    @Volatile
    private var viewReady = false

    /**
     * Lock for joinSuccess, viewReady and pendingUsers, so the ready signals and incoming lists
     * cannot lose a deferred list between check and store.
     */
    private val mLock = Any()

    /**
     * Records whether the last layout sent to the SDK contained anyone other than the local user.
     * This lets exactly one extra SDK update through when the list becomes empty, so the SDK
     * layout is cleared once.
     */
    private var hasUserShowing: Boolean = false

    // ============================== 远端视频统计监听 ==============================

    private val thunderEventListener = object : AbscThunderEventListener() {
        override fun onRemoteVideoPlay(uid: String?, width: Int, height: Int, elapsed: Int) {
            super.onRemoteVideoPlay(uid, width, height, elapsed)
            MLog.info(TAG, "onRemoteVideoPlay uid:$uid")
            // A null uid is treated as "0".
            videoViewManager.removeRemoteUser(StringUtils.safeParseLong(uid ?: "0"))
            // false marks this as the SDK's own remote-play report; MultiVideoSdkListener passes
            // true for the same kind of event.
            uid?.let { liveCallback?.onVideoStart(it.toLong(), width, height, false) }
        }

        override fun onRemoteVideoStatsOfUid(uid: String?, stats: RemoteVideoStats?) {
            super.onRemoteVideoStatsOfUid(uid, stats)
            MLog.info(
                TAG,
                "onRemoteVideoStatsOfUid uid:$uid, stats:[totalFrozenTime:${stats?.totalFrozenTime},${
                    "frozenRate:${stats?.frozenRate}"
                }"
            )
            // The reporter got its start time in initMultipleVideoContainer. Entries are dropped
            // per uid in stopMultiRemotePreview, and all are cleared in onDestroy.
            remoteStatsReporter.reportRemoteStats(uid, stats)
        }
    }

    // ============================== 加入频道监听 ==============================

    private val channelJoinListener = object : ChannelJoinListener {
        override fun onJoinSuccess(joinedCid: String) {
            MLog.info(TAG, "onJoinSuccess cid:$joinedCid, cur;$cid")
            // Only a join for this watcher's cid counts.
            if (cid == joinedCid) {
                synchronized(mLock) {
                    joinSuccess = true
                    if (!FP.empty(pendingUsers)) {
                        // updateMultipleVideo takes mLock again; this works because Java monitors
                        // are reentrant. If the view is not ready yet, the list is simply stored
                        // again as pending.
                        updateMultipleVideo(pendingUsers!!)
                    }
                }
            }
        }

        override fun onJoinFail(joinedCid: String, code: Int, msg: String) {
            MLog.info(TAG, "onJoinFail cid:$joinedCid, code:$code, msg:$msg")
            if (cid == joinedCid) {
                joinSuccess = false
            }
        }
    }

    // ============================== 公开 API ==============================
    override fun stopMultiVideo() {
        onDestroy()
    }


    /**
     * Must run before updateMultipleVideo can do anything, because this is the only place that
     * moves the state out of IDLE. It registers the thunder and join listeners, which onDestroy
     * unregisters. It also records the owner uid.
     */
    override fun initMultipleVideoContainer(
        viewGroup: FrameLayout,
        bgBitmap: Bitmap?,
        eventHandler: IMultiVideoEventHandler?,
        micContainer: ViewGroup?,
        config: MultiVideoConfig
    ) {
        VoiceLiveSdk.registerThunderListener(liveService, thunderEventListener)
        VoiceLiveSdk.setVideoEncoderLevel(liveService, 6)
        MLog.info(TAG, "initMultipleVideoContainer v:$viewGroup, bg:$bgBitmap, state:$curState")
        remoteStatsReporter.setStartTime(SystemClock.elapsedRealtime())

        // 注册加入频道监听
        liveEventSource?.addJoinListener(channelJoinListener, true)

        this.bgBitmap = bgBitmap
        this.videoConfig = config

        // 初始化视频视图管理器
        videoViewManager.initContainer(
            videoContainer = viewGroup,
            micContainer = micContainer,
            eventHandler = eventHandler,
            videoPositions = mVideoPositions,
            viewReadyCallback = object : VideoViewManager.ViewReadyCallback {
                // This may be the second of the two ready signals, so it replays any list that
                // arrived earlier.
                override fun onViewReady() {
                    MLog.info(TAG, "onViewReady")
                    synchronized(mLock) {
                        viewReady = true
                        if (!FP.empty(pendingUsers)) {
                            updateMultipleVideo(pendingUsers!!)
                        }
                    }
                }
            }
        )

        ownerUid = eventHandler?.getOwnerUid() ?: 0L
        curState = STATUS_ANCHOR_OPEN
    }

    /**
     * Entry point for every new mic list. It measures the container, defers the list until ready,
     * skips lists that have not changed, and diffs against the previous list. It then starts,
     * updates or switches the watch mode according to curState.
     */
    override fun updateMultipleVideo(livingUsers: ArrayList<MicInfo>) {
        val viewSize = LayoutCalculator.measureView(videoViewManager.mVideoContainer)
        videoWidth = viewSize[0]
        // With a translucent status bar, a container shorter than the screen is assumed to sit
        // under the bar and gets the bar height added. For example, 1000 px measured on a 2000 px
        // screen with a 60 px bar gives 1060. A container at full screen height is left as
        // measured.
        videoHeight = if (StatusBarManager.isTranslucent()) {
            if (viewSize[1] < ScreenUtils.getInstance().heightPixels) {
                viewSize[1] + StatusBarManager.getStatusBarHeight(context)
            } else {
                viewSize[1]
            }
        } else {
            viewSize[1]
        }
        MLog.info(
            TAG,
            "updateMultipleVideo info:$livingUsers, w:$videoWidth, h:$videoHeight, state:$curState, hasJoinSuccess: $joinSuccess, mViewReady:$viewReady"
        )
        synchronized(mLock) {
            // Until both signals have arrived the list is parked and nothing else runs. A later
            // list replaces an earlier parked one.
            if (!joinSuccess || !viewReady) {
                pendingUsers = livingUsers
                return
            }
            pendingUsers = null
        }
        // Lists that arrive before init (IDLE) or after destroy (STOPPED) are dropped, even though
        // they have already cleared pendingUsers.
        if (curState == STATUS_IDLE || curState == STATUS_STOPPED) {
            return
        }

        // 检测与之前值是否相等
        if (!freshStart && userLivingList.size == livingUsers.size) {
            var isEqual = true
            synchronized(userLivingList) {
                for (item in livingUsers) {
                    if (item != userLivingList[item.uid]) {
                        isEqual = false
                        break
                    }
                }
            }
            if (isEqual) {
                MLog.info(TAG, "total equals return!!!")
                return
            }
        }

        // Each incoming uid is removed from the old map while scanning. Whatever remains
        // afterwards are uids that left the list. Example: old {A:1, B:1} and new {A:1, B:2, C:1}
        // give C added (new with status 1), B removed (1→2), and A unchanged.
        var selfInfo = false
        val addedAnchors = ArrayList<MicInfo>()
        val removeAnchors = ArrayList<MicInfo>()
        for (item in livingUsers) {
            val uid = item.uid
            if (uid == AccountUtil.getUid()) {
                selfInfo = true
            }
            val old = synchronized(userLivingList) {
                userLivingList.remove(uid)
            }
            // A user is added when status becomes 1 from absent or from any other status. A user
            // is removed when status becomes 2 or 3 after being 1. Other transitions produce
            // neither.
            if (item.status == 1) {
                if (old == null) {
                    addedAnchors.add(item)
                } else if (old.status != 1) {
                    addedAnchors.add(item)
                }
            } else if (item.status == 2 || item.status == 3) {
                if (old != null && old.status == 1) {
                    removeAnchors.add(item)
                }
            }
        }
        synchronized(userLivingList) {
            // Uids that disappeared while they had status 1 are also treated as removed
            // publishers.
            if (userLivingList.isNotEmpty()) {
                for (entry in userLivingList) {
                    if (entry.value.status == 1) {
                        removeAnchors.add(entry.value)
                    }
                }
            }
            // 0. 所有消失的UID 将被清除
            userLivingList.clear()

            // 1. 将所有用户UID按顺序加入 userLivingList 中
            userLivingList.putAll(livingUsers.associateBy { it.uid })
        }

        // 根据当前的状态进行观看策略的切换
        if (curState == STATUS_ANCHOR_OPEN) {
            // The debug override is read only when the environment-settings switch is on.
            // Otherwise it stays false.
            var settingSource =
                false // 用来切换是主播开启还是观众观看 仅仅提供给研测修改   true 主播, false 观众
            if (SystemUtils.isShowEnvSetting()) {
                settingSource =
                    SettingFlags.getBoolean("multivideo_ramdon_force_source_watch", false)
                MLog.info(TAG, "settingSource true!!!")
            }
            // Audience mode is chosen only when the local user holds no mic, this is not the first
            // start, and the debug override is off. Because freshStart starts true, the first pass
            // after init always goes to anchor watch.
            if (!selfInfo && !freshStart && !settingSource) { // 如果没有主播 麦位,不是初次开播 ，并且 不是开启调试强制主播算法 那么 使用 观看策略
                curState = STATUS_AUDIENCE_WATCH
                liveEventSource?.setAudienceMode(true)
                audienceStartWatch(livingUsers) // 模拟观众的视频处理
            } else {
                curState = STATUS_ANCHOR_WATCH
                liveEventSource?.setAudienceMode(false)
                freshStart = false
                anchorStartWatch(livingUsers) // 开启自己的视频，以及远端的视频
            }
        } else if (curState == STATUS_ANCHOR_WATCH) {
            // In anchor watch only the diff is applied, through updateLivingStatus.
            updateLivingStatus(livingUsers, addedAnchors, removeAnchors)
        } else if (curState == STATUS_AUDIENCE_WATCH) {
            // Audience watch switches back to anchor watch only when the local user appears on the
            // mic list. Otherwise new lists change nothing here, because audience layout comes
            // from the mix callbacks.
            if (selfInfo) { // 关闭观看策略，改为主播观看
                stopAudienceWatch()
                curState = STATUS_ANCHOR_WATCH
                liveEventSource?.setAudienceMode(false)
                anchorStartWatch(livingUsers)
            }
        }
    }

    private fun stopAudienceWatch() {
        MLog.info(TAG, "stopAudienceWatch state:$curState")
        // Does nothing outside audience watch. It does not change curState; its callers do that.
        if (curState == STATUS_AUDIENCE_WATCH) {
            videoViewManager.resetAudienceView()
            watchController?.stopWatchLive(ownerUid, true)
            watchController = null
        }
    }

    /**
     * 更新渲染视频的位置
     */
    private fun updateLivingStatus(
        livingUsers: List<MicInfo>,
        appendLiveUser: List<MicInfo>,
        removeLiveUser: List<MicInfo>
    ) {
        MLog.info(
            TAG,
            "updateLivingStatus livingUsers:$livingUsers, appendLiveUser:$appendLiveUser, removeLiveUser:$removeLiveUser"
        )
        val livingUsersToRender = ArrayList<MicInfo>()
        val waitingUsers = ArrayList<MicInfo>()
        for (micUser in livingUsers) {
            if (micUser.status == 1 || micUser.status == 3) { // 上麦和 邀请状态
                livingUsersToRender.add(micUser)
            } else if (micUser.status == 2) {
                waitingUsers.add(micUser)
            }
        }
        //  1. 计算渲染推流人的位置
        val renderPositions =
            LayoutCalculator.layoutLiveUsers(livingUsersToRender, videoWidth, videoHeight)
        //  2.计算等待人 的位置
        val waitingPositions = LayoutCalculator.layoutWaitingUsers(videoWidth, waitingUsers)
        // 3.更新背景图
        updateMultiVideoViewLayoutParam(
            renderPositions,
            VideoPositionWrapper(0L, 0, 0, 0, videoWidth, videoHeight),
            bgBitmap,
            videoViewManager.mMicContainer
        )

        // 4. 处理新增的用户渲染
        for (item in appendLiveUser) {
            // The local preview is created at most once. selfLivePreview is set synchronously in
            // startSelfLive, so a second add in the same pass finds it non-null.
            if (item.uid == AccountUtil.getUid()) {
                if (selfLivePreview == null) {
                    startSelfLive()
                }
            } else {
                // A remote user is attached only if LayoutCalculator gave it a position.
                for (position in renderPositions) {
                    if (item.uid == position.uid) {
                        videoViewManager.addRemoteUser(item.uid, position)
                        startMultiRemotePreview(cid, item.uid.toString())
                    }
                }
                // When the config asks to mute all voice, remote audio is stopped again after each
                // non-local addition, as long as any render position exists.
                if (renderPositions.isNotEmpty()) {
                    MLog.info(TAG, "mute all config:$videoConfig")
                    if (videoConfig != null && videoConfig!!.shouldMuteAllVoice) {
                        VoiceLiveSdk.stopAllRemoteAudio(liveService)
                    }
                }
            }
        }
        // 5. 处理移除的用户渲染
        for (item in removeLiveUser) {
            // A removed remote user has its view, SDK preview and stats entry dropped. A removed
            // local user has the camera preview stopped and hidden.
            if (item.uid != AccountUtil.getUid()) {
                videoViewManager.removeRemoteUser(item.uid)
                stopMultiRemotePreview(cid, item.uid.toString(), item.position)
            } else {
                selfLivePreview?.stop()
                videoViewManager.hideSelfPreview()
                selfLivePreview = null
            }
        }

        // The local preview is shown only if the local uid received a render position; otherwise
        // it is hidden.
        val mic = renderPositions.firstOrNull { it.uid == AccountUtil.getUid() }
        updateSelfPreview(mic)

        // 重新计算 视频的 位置
        val positions = LayoutCalculator.layoutLiveUsers(livingUsersToRender, videoWidth, videoHeight)

        // Listeners receive the live positions plus the waiting positions computed above.
        notifyLayoutChanged(positions, waitingPositions)
        // 6.根据 流状态 更新位置 这个地方更新自己和观众
        applyVideoPositions(renderPositions)
        // The layout type depends on the number of rendered users: up to 3 gives 3, 4 to 6 gives
        // 2, and more gives 1. For example, 5 users give 2.
        selfLivePreview?.setLayoutType(
            if (livingUsersToRender.size <= 3) {
                3
            } else if (livingUsersToRender.size <= 6) {
                2
            } else {
                1
            }
        )
    }

    private fun applyVideoPositions(displayInfos: ArrayList<VideoPositionWrapper>) {
        videoViewManager.updateVideoPositions(displayInfos)
    }

    private fun updateSelfPreview(micInfo: VideoPositionWrapper?) {
        MLog.info(TAG, "updateSelfPreview , mic:$micInfo")
        // Null means the local user has no seat in the current layout.
        if (micInfo == null) {
            videoViewManager.hideSelfPreview()
        } else {
            videoViewManager.updateSelfPreview(micInfo, videoWidth)
        }
    }

    private fun notifyLayoutChanged(
        liveDisplay: ArrayList<VideoPositionWrapper>,
        waitingDisplay: ArrayList<VideoPositionWrapper>
    ) {
        // Posted so that mVideoPositions and the listener list are only touched on the main
        // thread. Nicknames are refreshed only when the config enables them.
        YYTaskExecutor.postToMainThread {
            MLog.info(
                TAG,
                "updateAllViewPositionAndNotify videoLayoutParams:$liveDisplay, mic:$waitingDisplay， config:$videoConfig"
            )
            if (videoConfig != null && videoConfig!!.showVideoNick) {
                videoViewManager.updateNicks(liveDisplay, waitingDisplay)
            }
            val allPositions = mutableListOf<VideoPositionWrapper>()
            allPositions.addAll(liveDisplay)
            allPositions.addAll(waitingDisplay)
            mVideoPositions.clear()
            mVideoPositions.addAll(allPositions)
            // Each listener gets the new combined list, which is a separate object from
            // mVideoPositions.
            for (listener in mLayoutChangeListeners) {
                listener.onVideoLayoutChange(allPositions)
            }
        }
    }

    /**
     * onViewReady 之后调用
     * @param usersList ArrayList<MicInfo>
     */
    private fun anchorStartWatch(usersList: ArrayList<MicInfo>) {
        // Every rendered user (status 1 or 3) is treated as newly added and nobody as removed.
        // This suits a first start or a restart after the previous list was cleared.
        MLog.info(TAG, "anchorStartWatchAndStartLive users:$usersList")
        val waitingUser = ArrayList<MicInfo>()
        val livingUser = ArrayList<MicInfo>()
        for (micUser in usersList) {
            if (micUser.status == 1 || micUser.status == 3) {
                livingUser.add(micUser)
            } else if (micUser.status == 2) {
                waitingUser.add(micUser)
            }
        }
        updateLivingStatus(usersList, livingUser, ArrayList())
    }

    /**
     * onViewReady 之后调用
     *
     */
    private fun startSelfLive() {
        // The preview object is created right away. The camera start is posted to the main thread,
        // where it uses the view manager's self-preview view.
        MLog.info(TAG, "startSelfLive")
        selfLivePreview = SelfLivePreviewImpl(liveService)
        videoViewManager.hideSelfPreview()
        val previewCallback: ICameraPreviewCallback = CameraPreviewCallbackImpl()
        YYTaskExecutor.postToMainThread {
            selfLivePreview?.start(
                videoViewManager.getSelfPreviewView(),
                cid,
                3,
                previewCallback
            )
        }
    }

    /**
     * onViewReady之后调用
     * @param usersList ArrayList<MicInfo>
     */
    private fun audienceStartWatch(usersList: ArrayList<MicInfo>) {
        // The owner's video is shown full-size at first. Callbacks from the mixed stream then
        // overlay or remove other users' views.
        MLog.info(TAG, "audienceStartWatch")

        val ownerMic = VideoPositionWrapper(ownerUid, 0, 0, 0, videoWidth, videoHeight)
        videoViewManager.showOwnerVideo(ownerUid, ownerMic)

        val mixInfoListener = object : MixInfoListener {
            override fun onMixVideoFrameContentType(
                player: IAthLiveMediaPlayer?,
                width: Int,
                height: Int,
                type: Int,
                infos: ArrayList<ATHLiveMixVideoInfo>
            ) {
                MLog.info(
                    TAG,
                    "onATHRecMixFrameContentType state:$curState, w:$width, h:$height, t:$type, info:$infos"
                )
                // Mix callbacks can still arrive after switching away from audience watch, so they
                // are ignored unless the state is still AUDIENCE_WATCH.
                if (curState != STATUS_AUDIENCE_WATCH) {
                    return
                }
                // The local user is skipped. Entries with content type 2 get a view at the mixer's
                // layout rectangle, with mic numbered from 1 by list index. Any other content type
                // removes that uid's view.
                for ((index, info) in infos.withIndex()) {
                    val uid = StringUtils.safeParseLong(info.uid)
                    if (uid != AccountUtil.getUid()) {
                        if (info.getFrameContentTYpe() == 2) { // 目前只处理视频，
                            videoViewManager.addRemoteUser(
                                uid, VideoPositionWrapper(
                                    uid = uid,
                                    mic = index + 1,
                                    x = info.getInfo().getLayoutX(),
                                    y = info.getInfo().getLayoutY(),
                                    width = info.getInfo().getLayoutW(),
                                    height = info.getInfo().getLayoutH(),
                                    1
                                )
                            )
                        } else {
                            videoViewManager.removeRemoteUser(uid)
                        }
                    }
                }
            }

            override fun onMixLayoutInfo(
                player: IAthLiveMediaPlayer?,
                width: Int,
                height: Int,
                type: Int,
                infos: ArrayList<ATHMixLayoutVideoInfo>
            ) {
                MLog.info(
                    TAG,
                    "onATHRecMixVideoInfo state:$curState, w:$width, h:$height, t:$type, infos:$infos"
                )
                // Builds the live layout straight from the mixer. Every stored mic user missing
                // from that layout is published as waiting.
                if (curState != STATUS_AUDIENCE_WATCH) {
                    return
                }
                var index = 0
                val onMicUids = hashSetOf<Long>()
                val livePositions = infos.map {
                    index++
                    val uid = StringUtils.safeParseLong(it.uid)
                    onMicUids.add(uid)
                    VideoPositionWrapper(
                        uid = uid,
                        mic = index,
                        x = it.layoutX,
                        y = it.layoutY,
                        width = it.layoutW,
                        height = it.layoutH,
                        1
                    )
                }.toCollection(ArrayList())
                val waitingUsers = ArrayList<MicInfo>()
                synchronized(userLivingList) {
                    for (entry in userLivingList) {
                        if (!onMicUids.contains(entry.key)) {
                            waitingUsers.add(entry.value)
                        }
                    }
                }
                val waitingPositions = LayoutCalculator.layoutWaitingUsers(videoWidth, waitingUsers)
                notifyLayoutChanged(livePositions, waitingPositions)
            }

            override fun onMediaExtraInfo(
                player: IAthLiveMediaPlayer?,
                uid: String?,
                buffer: ByteBuffer?,
                length: Int
            ) {
                MLog.info(
                    TAG,
                    "onRecvMediaExtraInfo state:$curState, uid:$uid, data:$buffer, l:$length"
                )
            }

            override fun onMediaPlayerEvent(
                player: IAthLiveMediaPlayer?,
                eventCode: Int,
                arg1: Int,
                arg2: Int
            ) {

            }

            override fun onMediaPlayerSize(
                player: IAthLiveMediaPlayer?,
                width: Int,
                height: Int
            ) {
                // With mute-all configured, the mixed player's audio is silenced whenever it
                // reports a size.
                if (videoConfig != null && videoConfig!!.shouldMuteAllVoice && player != null) {
                    player.setAudioStreamsVolume(0)
                }
            }
        }

        // The controller receives this mix listener and a MultiVideoSdkListener bound to this
        // watcher. Through that listener it reaches liveEventSource and restarts the stream when
        // it resumes.
        watchController = WatchController(mixInfoListener, MultiVideoSdkListener(this))
        watchController?.setVideoOpenChecker(VideoOpenCheckerImpl())
        watchController?.setStatusCallback(object : WatchFailureListener {
            // On failure the owner view is restored. If nobody holds a publishing mic, everyone is
            // published as waiting with an empty live layout. For codes -4 and -5, only the case
            // "CDN ended and mic info empty" stays in audience mode; every other combination, and
            // every other code, falls back to anchor watch.
            override fun onWatchLiveFailed(code: Int, reason: String) {
                // 1. 判断是否没有推流
                checkNoOneLiving()
                val vd = watchController
                if (vd == null) {
                    return
                }
                val cdnEnd = vd.isCdnEnded()
                val cdnMicInfoEmpty = vd.isCdnMicInfoEmpty()
                MLog.info(
                    TAG,
                    "onWatchLiveFailed code:$code, reason:$reason, nooneliving:$noOneLiving, cdnEnd:$cdnEnd, cdnMicInfoEmpty:$cdnMicInfoEmpty"
                )
                videoViewManager.showOwnerVideo(ownerUid)
                if (noOneLiving) {

                    notifyLayoutChanged(
                        arrayListOf(),
                        LayoutCalculator.layoutWaitingUsers(
                            videoWidth,
                            userLivingList.values.toMutableList()
                        )
                    )
                }
                if (code == -4 || code == -5) {
                    if (cdnEnd && cdnMicInfoEmpty) {
                        MLog.info(TAG, "only wait cdn ${userLivingList.size}")
                        if (userLivingList.isNotEmpty()) {
                        }
                    } else if (cdnEnd && !cdnMicInfoEmpty) {
                        switchToAnchorSystem()
                    } else if (!cdnEnd && cdnMicInfoEmpty) {
                        switchToAnchorSystem()
                    } else if (!cdnEnd && !cdnMicInfoEmpty) {
                        switchToAnchorSystem()
                    }
                } else {
                    switchToAnchorSystem()
                }
            }

            // The failure callback is detached first and audience watch is stopped. The list is
            // copied before it is cleared, so the rerun sees every user as new. ANCHOR_OPEN with
            // freshStart true makes updateMultipleVideo skip the unchanged-list shortcut and take
            // the anchor branch.
            private fun switchToAnchorSystem() {
                MLog.info(TAG, "switchToAnchorSystem")
                watchController?.setStatusCallback(null)
                stopAudienceWatch()
                val originalLiveUsers = ArrayList(userLivingList.values)
                synchronized(userLivingList) {
                    userLivingList.clear()
                }
                curState = STATUS_ANCHOR_OPEN
                freshStart = true
                updateMultipleVideo(originalLiveUsers)
            }
        })

        watchController?.setBufferListener(object : BufferListener {
            override fun onBufferStart(channelId: String?) {
                checkNoOneLiving()
                val cdnEnd = watchController?.isCdnEnded() ?: false
                val micInfoEmpty = watchController?.isCdnMicInfoEmpty() ?: false

                MLog.info(
                    TAG,
                    "onBufferStart on buffer start cid:$channelId, state:$curState, mCdnNoOneLivingOnlyUseUpdateView:$noOneLiving, cdnEnd:$cdnEnd, micInfoEmpty:$micInfoEmpty"
                )
                // Buffering reports are acted on only in audience watch. The CDN timeout is
                // cancelled when the CDN has ended and carries no mic info.
                if (curState == STATUS_AUDIENCE_WATCH) {
                    if (noOneLiving) {

                        notifyLayoutChanged(
                            arrayListOf(),
                            LayoutCalculator.layoutWaitingUsers(
                                videoWidth,
                                userLivingList.values.toMutableList()
                            )
                        )
                    }
                    if (cdnEnd && micInfoEmpty) {
                        watchController?.cancelCdnTimeout()
                    }
                }
            }
        })
        watchController?.setTimeoutEnabled(false) // 禁用掉了
        watchController?.setAutoChangeCdnWhenFail(false) // 禁用掉了

        // Line listening is set up before switching the controller to video.
        watchController?.listenLineInfo(
            cid,
            liveService
        )
        watchController?.changeToVideo()
    }

    private fun checkNoOneLiving() {
        // Becomes false as soon as any stored user has status 1 or 3. An empty list leaves it
        // true.
        noOneLiving = true
        synchronized(userLivingList) {
            for (mic in userLivingList.values) {
                if (mic.status == 1 || mic.status == 3) {
                    noOneLiving = false
                }
            }
        }
    }

    override fun registerMultiVideoLayoutChangeListener(
        listener: OnVideoLayoutChangeListener,
        notify: Boolean
    ) {
        // Posted to the main thread, like notifyLayoutChanged. A listener is never added twice.
        // With notify, the listener gets the current mVideoPositions list itself, not a copy.
        YYTaskExecutor.postToMainThread {
            MLog.info(TAG, "registerMultiVideoLayoutChangeListener  $listener, notify:$notify")
            if (!mLayoutChangeListeners.contains(listener)) {
                mLayoutChangeListeners.add(listener)
            }
            if (notify) {
                listener.onVideoLayoutChange(mVideoPositions)
            }
        }
    }

    override fun unRegisterMultiVideoLayoutChangeListener(listener: OnVideoLayoutChangeListener) {
        YYTaskExecutor.postToMainThread {
            MLog.info(TAG, "unRegisterMultiVideoLayoutChangeListener :$listener")
            mLayoutChangeListeners.remove(listener)
        }
    }

    /**
     * A list that is empty, or holds only the local user, hides the mic container. The hide runs
     * inline on the main thread and is posted otherwise. A list with anyone else shows the
     * container.
     */
    private fun updateMultiVideoViewLayoutParam(
        videoPositionWrappers: ArrayList<VideoPositionWrapper>,
        bgPositionWrapper: VideoPositionWrapper,
        bg: Bitmap?,
        v: ViewGroup?
    ) {
        val noUserInfoInList = videoPositionWrappers.isEmpty() || (videoPositionWrappers.size == 1 && videoPositionWrappers[0].uid == AccountUtil.getUid())
        MLog.info(
            TAG,
            "updateMultiVideoViewLayoutParam videoPositionWrappers:$videoPositionWrappers, bgPositionWrapper:$bgPositionWrapper, bg:$bg, v:$v, onViewReady:$viewReady, noUserInfoInList:$noUserInfoInList, hasUserShowing:$hasUserShowing"
        )
        if (noUserInfoInList) {
            val task = HideViewRunnable(v)
            if (YYTaskExecutor.isMainThread()) {
                task.run()
            } else {
                YYTaskExecutor.postToMainThread(task)
            }
        } else {
            v?.setVisibleRight()
        }

        // The SDK is updated whenever other users are present, and once more on the first empty
        // list after that. Repeated empty lists are skipped. Example: [A] → update with
        // hasUserShowing true; [] → update with hasUserShowing false; [] → skipped.
        if (!noUserInfoInList || hasUserShowing) {
            hasUserShowing = !noUserInfoInList
            VoiceLiveSdk.updateMultiVideoLayout(
                liveService,
                videoPositionWrappers.map { LayoutCalculator.toAthVideoPosition(it) }
                    .toCollection(ArrayList()),
                LayoutCalculator.toAthVideoPosition(bgPositionWrapper),
                bg,
                v
            )
        }
    }


    private fun startMultiRemotePreview(sid: String, remoteUid: String) {
        MLog.info(TAG, "startMultiRemotePreview sid:$sid, remoteUid:$remoteUid")
        VoiceLiveSdk.startMultiRemotePreview(
            liveService,
            sid,
            remoteUid,
            2
        )
    }

    /**
     * Clears the remote view and the stats entry along with the SDK preview. seatPosition is only
     * logged.
     */
    private fun stopMultiRemotePreview(sid: String, remoteUid: String, seatPosition: Int) {
        MLog.info(
            TAG,
            "stopMultiRemotePreview sid:$sid, remoteUid:$remoteUid, seatPosition:$seatPosition"
        )
        videoViewManager.removeRemoteUser(StringUtils.safeParseLong(remoteUid))
        VoiceLiveSdk.stopMultiRemotePreview(liveService, sid, remoteUid)
        remoteStatsReporter.removeRemoteUid(remoteUid)
    }

    private fun stopAnchorWatch() {
        MLog.info(TAG, "stopAnchorWatch, infos:$userLivingList, state:$curState")
        // Only anchor watch has per-user previews. Users with status 1 are stopped, and
        // userLivingList itself is left untouched.
        if (curState == STATUS_ANCHOR_WATCH) {
            synchronized(userLivingList) {
                for (livingUser in userLivingList) {
                    if (livingUser.value.status == 1) {
                        stopMultiRemotePreview(
                            cid,
                            livingUser.value.uid.toString(),
                            livingUser.value.position
                        )
                    }
                }
            }
            selfLivePreview?.stop()
        }
    }

    override fun updateMultiMicStatus(micStatus: ArrayList<MicStatusBean>) {
        MLog.info(TAG, "updateMultiMicStatus micStatus:$micStatus")
        videoViewManager.updateMicStatus(micStatus)
    }

    override fun updateUserSpeaking(newVolumeData: HashMap<Long, Int>) {
        videoViewManager.updateUserSpeaking(newVolumeData)
    }

    /**
     * Both stop methods check curState, so they run before the state is set to STOPPED. After the
     * join listener is removed, a later join callback can no longer trigger a layout pass.
     */
    override fun onDestroy() {
        super.onDestroy()
        MLog.info(TAG, "onDestroy mCurState:$curState")
        remoteStatsReporter.reset()
        VoiceLiveSdk.unregisterThunderListener(liveService, thunderEventListener)
        videoViewManager.resetAudienceView()
        stopAudienceWatch()
        stopAnchorWatch()
        curState = STATUS_STOPPED
        videoViewManager.release()
        mLayoutChangeListeners.clear()
        liveEventSource?.removeJoinListener(channelJoinListener)
        clearMaskId()
    }

    fun clearMaskId() {
        // Writes -1 under "mask_id" in the multi-video shared preferences.
        LiveConstansUtil.getMultiVideoSp().edit {
            putInt("mask_id", -1)
        }
    }

    override fun getMultiLiveWatchView(): YYFrameLayout? {
        MLog.info(TAG, "getMultiLiveWatchView state:$curState")
        // Anchor watch exposes the mic container; every other state exposes the watch container.
        return if (curState == STATUS_ANCHOR_WATCH) {
            videoViewManager.mMicContainer
        } else {
            videoViewManager.mWatchContainer
        }
    }

    override fun getMultiVideoMicView(): YYFrameLayout? {
        MLog.info(TAG, "getMultiVideoMicView state:$curState")
        return if (curState == STATUS_ANCHOR_WATCH) {
            videoViewManager.mMicView
        } else null
    }

    override fun updateMultiVideoMini(container: FrameLayout, mini: Boolean) {
        YYTaskExecutor.postToMainThread {
            MLog.info(TAG, "updateMultiVideoMini container:$container, mini:$mini, cur:$curState")
            // Re-layout for a resized container applies only in anchor watch. The task reads
            // curState when it runs on the main thread.
            if (curState != STATUS_ANCHOR_WATCH) {
                return@postToMainThread
            }
            val needToShow = ArrayList<MicInfo>()
            val waitingUsers = ArrayList<MicInfo>()
            synchronized(userLivingList) {
                for (micInfo in userLivingList.values) {
                    if (micInfo.status == 1 || micInfo.status == 3) {
                        needToShow.add(micInfo)
                    } else if (micInfo.status == 2) {
                        waitingUsers.add(micInfo)
                    }
                }
            }

            val measureView = LayoutCalculator.measureView(container)
            val miniH = if (StatusBarManager.isTranslucent()) {
                // Same status-bar adjustment as in updateMultipleVideo, except that in mini mode
                // the bar height is never added.
                if (measureView[1] < ScreenUtils.getInstance().heightPixels && !mini) {
                    measureView[1] + StatusBarManager.getStatusBarHeight(context)
                } else {
                    measureView[1]
                }
            } else {
                measureView[1]
            }
            // Mic positions and video positions come from identical layout calls. The mic overlay
            // and the SDK/video views therefore line up.
            val micDisplay =
                LayoutCalculator.layoutLiveUsers(needToShow, measureView[0], miniH)
            val videoDisplayMini =
                LayoutCalculator.layoutLiveUsers(needToShow, measureView[0], miniH)
            videoViewManager.updateMicPositions(micDisplay)
            updateMultiVideoViewLayoutParam(
                videoDisplayMini,
                VideoPositionWrapper(0L, 0, 0, 0, measureView[0], miniH),
                bgBitmap,
                videoViewManager.mMicContainer
            )
            videoViewManager.updateVideoPositions(videoDisplayMini)
        }
    }

    override fun showLightEffectView(data: MultiVideoLightItemData) {
        videoViewManager.showLightEffect(data)
    }

    override fun closeLightEffectView() {
        videoViewManager.closeLightEffect()
    }

    override fun showUserInfoOnMic() {
        videoViewManager.showUserInfoOnMic()
    }

    override fun hideUserInfoOnMic() {
        videoViewManager.hideUserInfoOnMic()
    }

    companion object {
        internal const val TAG = "MultiVideoWatcher"

        /**
         * IDLE before init, ANCHOR_OPEN after init until the first list, ANCHOR_WATCH or
         * AUDIENCE_WATCH while watching, and STOPPED after onDestroy.
         */
        internal const val STATUS_IDLE = 0
        internal const val STATUS_ANCHOR_OPEN = 1
        internal const val STATUS_ANCHOR_WATCH = 2
        internal const val STATUS_AUDIENCE_WATCH = 3
        internal const val STATUS_STOPPED = 4
    }



}
