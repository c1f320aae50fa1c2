package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.quality

import android.os.SystemClock
import com.yy.hiidostatis.api.StatisContent
import com.yy.yylite.commonbase.hiido.HiidoStatis

/**
 * Times one audience watch: start() when the stream opens, success() or fail() when it plays or
 * fails (reason "0" counts as success), stop() when the stream goes away, reporting how long it was
 * watched.
 */
class QualityReporter {
    private var channel = ""
    private var channelId = ""
    private var startTime = 0L

    fun start(channel: String, channelId: String) {
        this.channel = channel
        this.channelId = channelId
        // elapsedRealtime keeps counting in sleep and ignores wall-clock changes, so durations
        // hold.
        startTime = SystemClock.elapsedRealtime()
    }

    fun success() {
        // A success carries reason "0" and an empty line definition.
        report("watchresult", "0", "")
    }

    fun fail(reason: String, lineDefinition: String) {
        report("watchresult", reason, lineDefinition)
    }

    fun stop() {
        report("watchtime", "", "")
        // Zeroing startTime blocks reports until the next start, so a second stop sends nothing.
        startTime = 0L
    }

    private fun report(type: String, reason: String, lineDefinition: String) {
        // Nothing is reported for a watch that was never started or is already stopped.
        if (startTime <= 0L) return
        val content = StatisContent().apply {
            put("act", "hagoperf")
            put("perftype", type)
            put("sfield", channel)
            put("sfieldtwo", channelId)
            put("sfieldthree", reason)
            put("sfieldfour", lineDefinition)
            // Milliseconds since start; e.g. started at 10000 and reported at 12500 gives 2500.
            put("ifield", SystemClock.elapsedRealtime() - startTime)
        }
        HiidoStatis.reportContent(content)
    }
}
