// Working replacement of SeatStatusUtils: reads a seat status bit mask. Bit 0 (1) marks a mic
// forbidden on the seat, bit 1 (2) a mic its user has closed; the bit values are this replacement's.
package com.yy.hiyo.channel.base

object SeatStatusUtils {
    private const val MIC_FORBIDDEN = 1
    private const val MIC_CLOSE = 1 shl 1

    @JvmStatic
    fun isMicForbidden(status: Int): Boolean = status and MIC_FORBIDDEN != 0

    @JvmStatic
    fun isMicClose(status: Int): Boolean = status and MIC_CLOSE != 0
}
