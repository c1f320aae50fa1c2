// Working replacement of the app's collection helpers.
package com.yy.base.utils

object FP {
    fun empty(c: Collection<*>?): Boolean = c == null || c.isEmpty()
}
