/*
 * Lays out mic-seat views in a frame, keyed by uid: rectangular views for video positions and
 * round views for plain seats. updateAllMicView rebuilds the children each time but reuses views
 * cached in the history maps, so a uid keeps its view across layouts. The last mic status per uid
 * and the focus flag are kept apart from the views, so views added later take them up. Volume,
 * detail and focus calls reach only the views in the current maps.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.micview

import android.content.Context
import com.yy.appbase.account.AccountUtil
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.utils.LanguageUtils
import com.yy.base.utils.ResolutionUtils
import com.yy.hiyo.voice.base.bean.MicStatusBean
import com.yy.hiyo.voice.base.bean.VideoPositionWrapper

/**
 * 麦位视图容器
 */
class MicViewContainer(context: Context?) : YYFrameLayout(context) {

    companion object {
        const val TAG = "MicViewContainer"
        private val screenWidth = ResolutionUtils.getScreenWidth(RuntimeContext.sApplicationContext)
    }
    /**
     * Written even for uids that have no view yet, and kept across rebuilds, so a view added later
     * gets the last known status.
     */
    private val micStatusMap: MutableMap<Long, Int> = mutableMapOf()
    /**
     * Views from the latest rebuild, checked before a new view is created.
     */
    private val historyRoundViews: MutableMap<Long, MicView> = mutableMapOf()
    private val roundViews: MutableMap<Long, MicView> = mutableMapOf()
    private val historyRecViews: MutableMap<Long, MicView> = mutableMapOf()
    private val recViews: MutableMap<Long, MicView> = mutableMapOf()
    private var micHandler: MicHandler? = null
    private var isFocused = false

    fun setHandler(handler: MicHandler) {
        this.micHandler = handler
    }

    fun updateMultiMicStatus(micStatus: ArrayList<MicStatusBean>) {
        MLog.info(TAG, "updateMultiMicStatus micStatus.size:${micStatus.size}")
        micStatus.forEach {
            micStatusMap[it.uid] = it.status
            roundViews[it.uid]?.also { view ->
                view.setMicStatus(it.status)
            }
            recViews[it.uid]?.also { view ->
                view.setMicStatus(it.status)
            }
        }
    }

    fun updateAllMicView(videoLayoutParams: ArrayList<VideoPositionWrapper>, mic: ArrayList<VideoPositionWrapper>) {
        MLog.info(TAG, "updateAllMicView videoLayoutParams.size:${videoLayoutParams.size}  mic.size:${mic.size}")
        // Order matters: current maps are cleared before adding and history is replaced after, so
        // history holds exactly this round's views. Example: old rec uids {1,2}, new list {2,3}: 2
        // is reused, 3 is created, history becomes {2,3} and 1's view is dropped.
        removeAllViews()
        recViews.clear()
        videoLayoutParams.forEach {
            addRecView(it)
        }
        historyRecViews.clear()
        historyRecViews.putAll(recViews)
        roundViews.clear()
        mic.forEach {
            addRoundView(it)
        }
        historyRoundViews.clear()
        historyRoundViews.putAll(roundViews)
    }

    fun updateVolume(newVolumeData: HashMap<Long, Int>) {
        newVolumeData.forEach {
            // A value of 1 means speaking and any other value means silent; a uid in both maps
            // updates both views.
            roundViews[it.key]?.setSpeaking(it.value == 1)
            recViews[it.key]?.setSpeaking(it.value == 1)
        }
    }

    /**
     * Only the rectangular views show user details (name, age, zodiac, city).
     */
    fun showUserDetails() {
        recViews.forEach { it.value.showUserDetails() }
    }

    fun hideUserDetails() {
        recViews.forEach { it.value.hideUserDetails() }
    }

    private fun addRecView(videoParams: VideoPositionWrapper) {
        val recView = if (historyRecViews.containsKey(videoParams.uid) && historyRecViews[videoParams.uid] != null) {
            MLog.debug(TAG, "addRecView historyRecViews uid:${videoParams.uid}")
            historyRecViews[videoParams.uid]!!
        } else {
            MLog.debug(TAG, "addRecView uid:${videoParams.uid}")
            // Type 0 is passed here and 1 for round views.
            MicViewFactory.create(0, context, videoParams.uid, micHandler)
        }
        // A reused view may still have a parent, and addView needs a view without one.
        removeSelfFromParent(recView.rootView)
        addView(recView.rootView)
        historyRecViews[videoParams.uid] = recView
        recViews[videoParams.uid] = recView
        // setLayout
        val mLayoutParams = recView.rootView.layoutParams
        // Status and highlight are applied only inside this branch, together with the new size and
        // position.
        if (mLayoutParams is LayoutParams) {
            val params = LayoutParams(videoParams.width, videoParams.height)
            params.setMargins(videoParams.x, videoParams.y, 0, 0)
            recView.rootView.layoutParams = params
            if (micStatusMap.containsKey(videoParams.uid)) {
                micStatusMap[videoParams.uid]?.let { recView.setMicStatus(it) }
            }
            // Highlighted only when mState is 3; any other value clears it.
            recView.setHighlighted(videoParams.mState == 3 )
        }
        // Focus is re-applied on every rebuild so new views match focus mode; the local user's
        // view is never dimmed.
        if (isFocused && videoParams.uid != AccountUtil.getUid()) {
            recView.dim()
        } else {
            recView.restore()
        }
    }

    private fun addRoundView(videoParams: VideoPositionWrapper) {
        val roundView = if (historyRoundViews.containsKey(videoParams.uid) && historyRoundViews[videoParams.uid] != null) {
            MLog.debug(TAG, "addRoundView historyRecViews uid:${videoParams.uid}")
            historyRoundViews[videoParams.uid]!!
        } else {
            MLog.debug(TAG, "addRoundView uid:${videoParams.uid}")
            MicViewFactory.create(1, context, videoParams.uid, micHandler)
        }
        removeSelfFromParent(roundView.rootView)
        addView(roundView.rootView)
        historyRoundViews[videoParams.uid] = roundView
        roundViews[videoParams.uid] = roundView
        // setLayout
        val mLayoutParams = roundView.rootView.layoutParams
        if (mLayoutParams is LayoutParams) {
            // Square: width is used for both sides, e.g. width 120 gives 120x120.
            val params = LayoutParams(videoParams.width, videoParams.width)
            // In RTL, x becomes the right margin, so x=40 places the view 40 from the right edge;
            // rectangular views are not mirrored.
            if (LanguageUtils.isRtl()) {
                params.setMargins(0, videoParams.y, videoParams.x, 0)
                MLog.debug(TAG, "addRoundView isRtl x:${videoParams.x} y${videoParams.y}")
            } else {
                params.setMargins(videoParams.x, videoParams.y, 0, 0)
                MLog.debug(TAG, "addRoundView isNoRtl x:${videoParams.x} y${videoParams.y}")
            }
            roundView.rootView.layoutParams = params
            if (micStatusMap.containsKey(videoParams.uid)) {
                micStatusMap[videoParams.uid]?.let { roundView.setMicStatus(it) }
            }
        }
    }

    /**
     * Dims every rectangular view except the local user's; round views stay as they are. The flag
     * makes later rebuilds dim too.
     */
    fun enterFocusMode() {
        isFocused = true
        recViews.forEach {
            if (it.key != AccountUtil.getUid()) {
                it.value.dim()
            }
        }
    }

    /**
     * Restores all rectangular views, including the local user's.
     */
    fun exitFocusMode() {
        isFocused = false
        recViews.forEach {
            it.value.restore()
        }
    }
}
