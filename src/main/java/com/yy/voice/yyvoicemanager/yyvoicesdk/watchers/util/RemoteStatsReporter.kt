/*
 * Keeps only the latest RemoteVideoStats for each uid, since every reportRemoteStats call
 * overwrites the earlier entry. Each uid is reported once, when it is removed or on reset, and its
 * entry is dropped at the same time. setStartTime sets the baseline for the reported duration,
 * which report measures against SystemClock.elapsedRealtime.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.util

import android.os.SystemClock
import com.thunder.livesdk.ThunderEventHandler.RemoteVideoStats
import com.yy.base.logger.MLog
import com.yy.hiidostatis.api.StatisContent
import com.yy.yylite.commonbase.hiido.HiidoStatis
import java.util.concurrent.ConcurrentHashMap

/**
 * 远端视频卡顿统计: keeps the latest stats of each remote uid and reports them (totalFrozenTime,
 * frozenRate and the time since setStartTime) when the uid's stream is stopped or on reset.
 */
class RemoteStatsReporter {

    private var startTime = 0L

    /**
     * A ConcurrentHashMap, so reset can iterate over it while other calls put or remove entries
     * without a ConcurrentModificationException.
     */
    private val remoteStats = ConcurrentHashMap<String, RemoteVideoStats>()

    /**
     * The time has to come from SystemClock.elapsedRealtime, because report subtracts it from that
     * clock; while it stays at the default 0, the duration is the time since boot.
     */
    fun setStartTime(time: Long) {
        startTime = time
    }

    fun reportRemoteStats(uid: String?, stats: RemoteVideoStats?) {
        // Null input is ignored, so the uid keeps whatever stats it had before.
        if (uid == null || stats == null) {
            return
        }
        remoteStats[uid] = stats
    }

    fun removeRemoteUid(uid: String) {
        // remove returns the stats only if the uid was present, so an unknown uid, or a second
        // removal of the same uid, reports nothing.
        remoteStats.remove(uid)?.let { report(uid, it) }
    }

    fun reset() {
        for ((uid, stats) in remoteStats) {
            report(uid, stats)
        }
        remoteStats.clear()
    }

    private fun report(uid: String, stats: RemoteVideoStats) {
        // For example, a startTime of 10000 with the clock now at 25000 gives a reported duration
        // of 15000 ms.
        val duration = SystemClock.elapsedRealtime() - startTime
        MLog.info(TAG, "report uid:$uid, totalFrozenTime:${stats.totalFrozenTime}, frozenRate:${stats.frozenRate}, duration:$duration")
        val content = StatisContent().apply {
            put("act", "hagoperf")
            put("perftype", "multivideofrozen")
            put("sfield", uid)
            put("sfieldtwo", stats.totalFrozenTime.toString())
            put("sfieldthree", stats.frozenRate.toString())
            put("sfieldfour", duration.toString())
        }
        HiidoStatis.reportContent(content)
    }

    companion object {
        private const val TAG = "RemoteStatsReporter"
    }
}
