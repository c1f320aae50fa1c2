// Working replacement of the live SDK's middleware-info parser, for a plain text format defined
// here: one line stream per line, fields separated by '|':
//   streamRoomId|streamDefinition|mediaProtocol|joinUid1,joinUid2,...
// mediaProtocol is a MediaProtocol name (CDN or THUNDER_BOLOT); the uid list may be empty. Blank
// lines are skipped, and so is a line with another field count, an unknown protocol or a
// non-numeric uid. A null string gives null; a string without a valid line gives an empty list.
// Example: "1001|sd|CDN|42\n1001|hd|CDN|42"
package tv.athena.live.component.business.utils

import tv.athena.live.api.wath.MediaProtocol
import tv.athena.live.api.wath.bean.LineStreamInfo

object ATHVideoUtils {

    fun parseLineStreamInfo(middleWareInfo: String?): List<LineStreamInfo>? {
        if (middleWareInfo == null) return null
        return middleWareInfo.lines().filter { it.isNotBlank() }.mapNotNull { parseLine(it.trim()) }
    }

    private fun parseLine(line: String): LineStreamInfo? {
        val fields = line.split('|')
        if (fields.size != 4) return null
        val protocol = MediaProtocol.values().firstOrNull { it.name == fields[2] } ?: return null
        val uids = fields[3].split(',').filter { it.isNotBlank() }.map { it.trim().toLongOrNull() ?: return null }
        return LineStreamInfo(fields[0], fields[1], protocol, uids)
    }
}
