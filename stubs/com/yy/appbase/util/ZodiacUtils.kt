// Working replacement of the app's zodiac utility: the western sign of a "yyyy-MM-dd" birthday.
package com.yy.appbase.util

import com.yy.base.utils.DateUtils
import java.util.Calendar

object ZodiacUtils {
    private val signs = arrayOf(
        "Capricorn", "Aquarius", "Pisces", "Aries", "Taurus", "Gemini",
        "Cancer", "Leo", "Virgo", "Libra", "Scorpio", "Sagittarius"
    )
    /** The day of each month from which the next sign starts, e.g. Aquarius from January 20. */
    private val startDays = intArrayOf(20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22)

    /** The sign's name, or "" for a missing or unreadable birthday. */
    fun getZodiac(birthday: String?): String {
        val day = DateUtils.parseDay(birthday) ?: return ""
        val month = day.get(Calendar.MONTH)
        val index = if (day.get(Calendar.DAY_OF_MONTH) >= startDays[month]) month + 1 else month
        return signs[index % 12]
    }
}
