// Working replacement of the app's low-end-phone switches: a business id is "hit" when the host has
// enabled its low-phone optimisation in lowPhoneBusinessOps (empty by default).
package com.yy.base.tmp

import java.util.concurrent.CopyOnWriteArraySet

object PageResponse {
    val lowPhoneBusinessOps: MutableSet<Int> = CopyOnWriteArraySet()

    fun isHitLowPhoneBusinessOpEnable(business: Int): Boolean = business in lowPhoneBusinessOps
}
