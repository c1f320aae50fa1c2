package com.yy.voice.yyvoicemanager

import com.yy.hiidostatis.api.StatisContent
import com.yy.yylite.commonbase.hiido.HiidoStatis

/**
 * 上报Media质量: watch results and load times of CDN lines, and the quality a watch used.
 */
object QualityReporter {

    /**
     * errorReason "0": the first frame arrived, "1": it never arrived before destroy; the suffix
     * tells the entry ("/1" for code rate 24, else "/0").
     */
    fun reportWatchStat(errorReason: String, suffix: String, loadTimeMs: Long) {
        // The load time is sent as the monitored time of the return code; the event name is
        // live/watchstat followed by the suffix.
        HiidoStatis.reportAppMonitorReturnCode("live/watchstat$suffix", loadTimeMs, errorReason)
    }

    fun reportPreviewWatchStat(errorReason: String, loadTimeMs: Long) {
        HiidoStatis.reportAppMonitorReturnCode("live/previewwatchstat", loadTimeMs, errorReason)
    }

    /**
     * The code rate asked for, the quality used ("src" for the source stream) and the highest one
     * the live offers.
     */
    fun report(codeRate: String, usedQuality: String, availableHighestQuality: String) {
        // The three qualities go in fixed fields: sfield the asked rate, sfieldtwo the used one,
        // sfieldthree the highest available.
        val content = StatisContent().apply {
            put("act", "hagoperf")
            put("perftype", "watchquality")
            put("sfield", codeRate)
            put("sfieldtwo", usedQuality)
            put("sfieldthree", availableHighestQuality)
        }
        HiidoStatis.reportContent(content)
    }

    /**
     * Watch results of the live watchers: "0" a remote frame was shown, "1" none. Without a
     * result it reports the watch-stat event alone (a fresh channel join).
     */
    object WatchStatReporter {
        fun report(result: String? = null) {
            val content = StatisContent().apply {
                put("act", "hagoperf")
                put("perftype", "watchstat")
                // Without a result the sfield key is left out entirely rather than sent empty.
                result?.let { put("sfield", it) }
            }
            HiidoStatis.reportContent(content)
        }
    }
}
