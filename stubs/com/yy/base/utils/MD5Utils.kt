// Working replacement of the app's MD5 utility.
package com.yy.base.utils

import java.security.MessageDigest

object MD5Utils {
    /**
     * Lower-case hex MD5 of the UTF-8 bytes; null is hashed as "".
     */
    fun getMD5String(s: String?): String =
        MessageDigest.getInstance("MD5").digest((s ?: "").toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
