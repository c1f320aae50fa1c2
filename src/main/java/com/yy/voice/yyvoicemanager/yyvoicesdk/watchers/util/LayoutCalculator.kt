package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.util

import android.view.View
import com.yy.hiyo.voice.base.bean.MicInfo
import com.yy.hiyo.voice.base.bean.VideoPositionWrapper

/**
 * 多人视频布局计算
 *
 * Live users (status 1 and 3) share the video area in a grid of at most MAX_LIVE_USERS tiles, in
 * list order: one user fills it, up to four get two columns, more get three. Users past the last
 * tile get no position. Waiting users get square seats in rows along the top, WAITING_PER_ROW per
 * row. Each position carries the user's mic position and status (mState).
 */
object LayoutCalculator {

    private const val MAX_LIVE_USERS = 9
    private const val WAITING_PER_ROW = 6

    /**
     * [0] width, [1] height; 0 for a missing view.
     */
    fun measureView(v: View?): IntArray {
        return intArrayOf(v?.width ?: 0, v?.height ?: 0)
    }

    fun layoutLiveUsers(users: List<MicInfo>, width: Int, height: Int): ArrayList<VideoPositionWrapper> {
        val positions = ArrayList<VideoPositionWrapper>()
        // Users past the ninth get no tile.
        val count = minOf(users.size, MAX_LIVE_USERS)
        if (count == 0) {
            return positions
        }
        val columns = when {
            count == 1 -> 1
            count <= 4 -> 2
            else -> 3
        }
        // Ceiling division: 5 users in 3 columns give 2 rows.
        val rows = (count + columns - 1) / columns
        // Integer division leaves leftover pixels unused: width 1080 over 3 columns gives tiles of
        // 360, height 1000 over 2 rows gives 500.
        val tileWidth = width / columns
        val tileHeight = height / rows
        // Row-major order: index 4 with 3 columns lands in column 1, row 1.
        for (index in 0 until count) {
            val user = users[index]
            positions.add(
                VideoPositionWrapper(
                    user.uid,
                    user.position,
                    index % columns * tileWidth,
                    index / columns * tileHeight,
                    tileWidth,
                    tileHeight,
                    user.status
                )
            )
        }
        return positions
    }

    fun layoutWaitingUsers(width: Int, users: List<MicInfo>): ArrayList<VideoPositionWrapper> {
        val positions = ArrayList<VideoPositionWrapper>()
        // Width 1080 gives 180 px seats, and the seventh user starts a second row at y 180. Rows
        // have no limit.
        val size = width / WAITING_PER_ROW
        for ((index, user) in users.withIndex()) {
            positions.add(
                VideoPositionWrapper(
                    user.uid,
                    user.position,
                    index % WAITING_PER_ROW * size,
                    index / WAITING_PER_ROW * size,
                    size,
                    size,
                    user.status
                )
            )
        }
        return positions
    }

    /**
     * Mic position and status are dropped; the target type takes only the uid and rectangle.
     */
    fun toAthVideoPosition(position: VideoPositionWrapper): tv.athena.live.api.videoarea.VideoPositionWrapper {
        return tv.athena.live.api.videoarea.VideoPositionWrapper(
            position.uid,
            position.x,
            position.y,
            position.width,
            position.height
        )
    }
}
