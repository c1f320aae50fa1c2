package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.doOnLayout
import com.thunder.livesdk.video.ThunderPreviewView
import com.yy.appbase.unifyconfig.config.MultiVideoLightItemData
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.voice.base.bean.MicStatusBean
import com.yy.hiyo.voice.base.bean.VideoPositionWrapper
import com.yy.hiyo.voice.base.channelvoice.IMultiVideoEventHandler
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.micview.AvatarView
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.micview.IAvatarView
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.micview.LightEffectContainer
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.micview.MicViewContainer
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.micview.removeSelfFromParent

/**
 * 多人视频视图管理
 *
 * The layers it puts into the video container, bottom to top: the audience-mode watch layer
 * (mWatchContainer, holding the player of the mixed CDN stream), the anchor-mode video layer
 * (mMicContainer, where the live SDK lays out the remote videos), the local preview, the avatars
 * of remote users whose video is not playing yet, and the light effect. The mic views (mMicView) go
 * into the mic container given to initContainer, or on top of the video container without one.
 * View work runs on the main thread.
 */
class VideoViewManager(private val context: Context) {

    /**
     * Fired once per initContainer call, after the video container has been laid out.
     */
    interface ViewReadyCallback {
        fun onViewReady()
    }

    /**
     * Null before initContainer and again after release.
     */
    var mVideoContainer: FrameLayout? = null
        private set

    val mMicContainer = YYFrameLayout(context)

    val mWatchContainer = YYFrameLayout(context)

    val mMicView = MicViewContainer(context)

    /**
     * Lives inside mWatchContainer, so hiding the watch layer hides the player too.
     */
    private val playerView = YYFrameLayout(context)

    private val selfPreviewView = ThunderPreviewView(context)

    private val avatarLayer = YYFrameLayout(context)

    private val lightEffectContainer = LightEffectContainer(context)

    /**
     * Kept by uid so a user added again reuses the avatar already loaded.
     */
    private val remoteViews = mutableMapOf<Long, IAvatarView>()

    /**
     * The waiting seats last shown with the nicks; updateMicPositions keeps them.
     */
    private var waitingPositions: ArrayList<VideoPositionWrapper>? = null

    /**
     * The view is ready once the video container has been laid out, so it can be measured.
     */
    fun initContainer(
        videoContainer: FrameLayout,
        micContainer: ViewGroup?,
        eventHandler: IMultiVideoEventHandler?,
        videoPositions: MutableList<VideoPositionWrapper>,
        viewReadyCallback: ViewReadyCallback
    ) {
        MLog.info(TAG, "initContainer video:$videoContainer, mic:$micContainer, handler:$eventHandler, positions:$videoPositions")
        mVideoContainer = videoContainer
        // Both start hidden; showOwnerVideo and updateSelfPreview make them visible.
        mWatchContainer.visibility = View.GONE
        selfPreviewView.visibility = View.GONE
        // A view can have only one parent, so each is detached first; calling initContainer again
        // then does not throw.
        removeSelfFromParent(playerView)
        mWatchContainer.addView(playerView, matchParent())
        // Adding order sets drawing order: each later layer covers the earlier ones, so the light
        // effect is on top.
        for (layer in listOf(mWatchContainer, mMicContainer, selfPreviewView, avatarLayer, lightEffectContainer)) {
            removeSelfFromParent(layer)
            videoContainer.addView(layer, matchParent())
        }
        removeSelfFromParent(mMicView)
        (micContainer ?: videoContainer).addView(mMicView, matchParent())
        // Posted so doOnLayout runs after these view changes; addView requests a layout, so the
        // callback waits for the pass with the new layers.
        YYTaskExecutor.postToMainThread {
            videoContainer.doOnLayout { viewReadyCallback.onViewReady() }
        }
    }

    /**
     * Shows the user's avatar at the position until the user's video plays.
     */
    fun addRemoteUser(uid: Long, pos: VideoPositionWrapper) {
        runOnMain {
            // Loads an avatar only the first time a uid is seen.
            val avatar = remoteViews.getOrPut(uid) { AvatarView().apply { loadAvatar(uid, context) } }
            // Detached first so a repeat call for the same uid moves the view instead of throwing.
            removeSelfFromParent(avatar.rootView)
            avatarLayer.addView(avatar.rootView, layoutParams(pos))
        }
    }

    fun removeRemoteUser(uid: Long) {
        runOnMain {
            // An unknown uid does nothing.
            remoteViews.remove(uid)?.let { removeSelfFromParent(it.rootView) }
        }
    }

    /**
     * Shows the watch layer; with a position, the player is laid out there.
     */
    fun showOwnerVideo(uid: Long, pos: VideoPositionWrapper? = null) {
        runOnMain {
            MLog.info(TAG, "showOwnerVideo uid:$uid, pos:$pos")
            // Without a position the player keeps its last layout, match-parent from initContainer
            // at first.
            pos?.let { playerView.layoutParams = layoutParams(it) }
            mWatchContainer.visibility = View.VISIBLE
        }
    }

    fun getSelfPreviewView(): View {
        return selfPreviewView
    }

    fun hideSelfPreview() {
        runOnMain {
            selfPreviewView.visibility = View.GONE
        }
    }

    /**
     * Lays the local preview over the local user's tile.
     */
    fun updateSelfPreview(pos: VideoPositionWrapper, videoWidth: Int) {
        runOnMain {
            MLog.info(TAG, "updateSelfPreview pos:$pos, videoWidth:$videoWidth")
            selfPreviewView.layoutParams = layoutParams(pos)
            selfPreviewView.visibility = View.VISIBLE
        }
    }

    fun getPlayerView(): View {
        return playerView
    }

    /**
     * Moves the avatars of the listed users to their new positions.
     */
    fun updateVideoPositions(positions: ArrayList<VideoPositionWrapper>) {
        runOnMain {
            for (pos in positions) {
                // Users with no avatar view are skipped; addRemoteUser must come first.
                remoteViews[pos.uid]?.rootView?.layoutParams = layoutParams(pos)
            }
        }
    }

    /**
     * Lays the mic views of the video tiles out again; only once nicks are shown.
     */
    fun updateMicPositions(positions: ArrayList<VideoPositionWrapper>) {
        runOnMain {
            // Until updateNicks has run, waitingPositions is null and this does nothing.
            waitingPositions?.let { mMicView.updateAllMicView(positions, it) }
        }
    }

    fun updateNicks(live: ArrayList<VideoPositionWrapper>, waiting: ArrayList<VideoPositionWrapper>) {
        runOnMain {
            waitingPositions = waiting
            mMicView.updateAllMicView(live, waiting)
        }
    }

    fun updateMicStatus(micStatus: ArrayList<MicStatusBean>) {
        runOnMain {
            mMicView.updateMultiMicStatus(micStatus)
        }
    }

    fun updateUserSpeaking(newVolumeData: HashMap<Long, Int>) {
        runOnMain {
            mMicView.updateVolume(newVolumeData)
        }
    }

    fun showLightEffect(data: MultiVideoLightItemData) {
        runOnMain {
            lightEffectContainer.showLightEffect(data)
        }
    }

    fun closeLightEffect() {
        runOnMain {
            lightEffectContainer.closeLightEffect()
        }
    }

    fun showUserInfoOnMic() {
        runOnMain {
            mMicView.showUserDetails()
        }
    }

    fun hideUserInfoOnMic() {
        runOnMain {
            mMicView.hideUserDetails()
        }
    }

    /**
     * Clears the avatars and hides the watch layer.
     */
    fun resetAudienceView() {
        runOnMain {
            mWatchContainer.visibility = View.GONE
            avatarLayer.removeAllViews()
            // The map is cleared with the views, so the next addRemoteUser loads avatars again.
            remoteViews.clear()
        }
    }

    /**
     * Takes every layer out of its container and forgets the containers.
     */
    fun release() {
        runOnMain {
            MLog.info(TAG, "release")
            lightEffectContainer.closeLightEffect()
            avatarLayer.removeAllViews()
            remoteViews.clear()
            waitingPositions = null
            // playerView stays inside mWatchContainer; only the layers added to containers are
            // detached.
            for (layer in listOf(mMicContainer, mWatchContainer, selfPreviewView, avatarLayer, lightEffectContainer, mMicView)) {
                removeSelfFromParent(layer)
            }
            mVideoContainer = null
        }
    }

    private fun runOnMain(task: () -> Unit) {
        // Runs at once on the main thread, keeping order with the caller's view work; from other
        // threads it is posted and runs later.
        if (YYTaskExecutor.isMainThread()) {
            task()
        } else {
            YYTaskExecutor.postToMainThread(Runnable { task() })
        }
    }

    private fun matchParent(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    }

    /**
     * Tile positions count from the top left of the video area, as the live SDK lays the videos
     * out, whatever the layout direction.
     */
    private fun layoutParams(pos: VideoPositionWrapper): FrameLayout.LayoutParams {
        // e.g. x=100, y=200, 300x400 gives a 300x400 view with its top left 100 px right and 200
        // px down.
        val params = FrameLayout.LayoutParams(pos.width, pos.height, Gravity.TOP or Gravity.LEFT)
        params.setMargins(pos.x, pos.y, 0, 0)
        return params
    }

    companion object {
        private const val TAG = "VideoViewManager"
    }
}
