/*
 * Sends seat events, entries and exits as hagoperf statistics through HiidoStatis, each tagged
 * with its own perftype.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.stats

import com.yy.hiidostatis.api.StatisContent
import com.yy.yylite.commonbase.hiido.HiidoStatis

/**
 * 麦位统计上报: the key is the mic handler's id and uid the user on the seat.
 */
object SeatStatsReporter {

    fun reportEvent(key: String, uid: Long) {
        report("seat_event", key, uid)
    }

    fun reportExit(key: String, uid: Long) {
        report("seat_exit", key, uid)
    }

    fun reportEnter(key: String, uid: Long) {
        report("seat_enter", key, uid)
    }

    /**
     * All three public methods end up here and differ only in perftype; the uid goes out as its
     * decimal string, so 1001 becomes "1001".
     */
    private fun report(type: String, key: String, uid: Long) {
        val content = StatisContent().apply {
            put("act", "hagoperf")
            put("perftype", type)
            put("sfield", key)
            put("sfieldtwo", uid.toString())
        }
        HiidoStatis.reportContent(content)
    }
}
