package com.yy.voice.mediav1impl

import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import tv.athena.live.api.wath.MediaProtocol
import tv.athena.live.api.wath.bean.LineStreamInfo

/**
 * Picks the CDN line to play. Thunder-protocol lines are skipped; a line whose definition matches
 * the asked code rate wins, otherwise the last other CDN line is the fallback (an empty code rate
 * therefore takes the last CDN line). Null means there is no usable CDN line.
 */
object CdnLineSelector {

    /**
     * The same choice over CDN streams, made on their line infos.
     */
    fun select(codeRate: String, streams: List<StreamInfo>): StreamInfo? {
        val cdnStreams = streams.filterIsInstance<CdnStreamInfo>()
        // A CDN stream whose lineInfo is not a LineStreamInfo is left out of the choice.
        val lines = cdnStreams.mapNotNull { it.lineInfo as? LineStreamInfo }
        val line = selectLine(codeRate, lines) ?: return null
        // Matched by identity, so the stream holding that very line object is returned.
        return cdnStreams.find { it.lineInfo === line }
    }

    fun selectLine(definition: String, lines: List<LineStreamInfo>): LineStreamInfo? {
        var target: LineStreamInfo? = null
        var other: LineStreamInfo? = null
        for (line in lines) {
            if (line.mediaProtocol == MediaProtocol.THUNDER_BOLOT) {
                continue
            }
            // Later matches overwrite earlier ones: with two lines of the asked definition, the
            // last wins.
            if (definition == line.streamDefinition) {
                target = line
            } else {
                other = line
            }
        }
        return target ?: other
    }
}
