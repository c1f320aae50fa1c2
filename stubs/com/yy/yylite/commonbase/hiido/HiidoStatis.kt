// Plain stand-in for the analytics reporter (server side): keeps what is reported in lists a test
// can read (contents, returnCodes) and sends nothing.
package com.yy.yylite.commonbase.hiido

import com.yy.hiidostatis.api.StatisContent
import java.util.concurrent.CopyOnWriteArrayList

object HiidoStatis {
    data class ReturnCode(val uri: String, val timeMs: Long, val code: String)

    val contents = CopyOnWriteArrayList<StatisContent>()
    val returnCodes = CopyOnWriteArrayList<ReturnCode>()

    fun reportContent(content: StatisContent) {
        contents.add(content)
    }

    fun reportAppMonitorReturnCode(uri: String, timeMs: Long, code: String) {
        returnCodes.add(ReturnCode(uri, timeMs, code))
    }
}
