// Working replacement of the app's date utilities.
package com.yy.base.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateUtils {
    /**
     * Full years from a "yyyy-MM-dd" birthday to today, e.g. "2000-06-15" on 2024-06-14 gives 23.
     * A missing or unreadable birthday gives 0.
     */
    fun getAge(birthday: String?): Int {
        val birth = parseDay(birthday) ?: return 0
        val now = Calendar.getInstance()
        var age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        val month = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH)
        if (month < 0 || (month == 0 && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--
        }
        return maxOf(age, 0)
    }

    internal fun parseDay(day: String?): Calendar? {
        if (day.isNullOrEmpty()) return null
        return try {
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day) ?: return null
            Calendar.getInstance().apply { time = date }
        } catch (e: ParseException) {
            null
        }
    }
}
