// Working replacement of the app's string utilities.
package com.yy.base.utils

object StringUtils {
    fun isEmpty(s: CharSequence?): Boolean = s == null || s.isEmpty()

    fun isNotEmpty(s: CharSequence?): Boolean = !isEmpty(s)

    /** The number in s, or 0 when s is null or not a number. */
    fun safeParseLong(s: String?): Long = s?.trim()?.toLongOrNull() ?: 0L

    fun format(format: String, vararg args: Any?): String = String.format(format, *args)
}
