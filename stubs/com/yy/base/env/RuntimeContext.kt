// Working replacement of the app's runtime context: the process-wide values the host sets at start.
package com.yy.base.env

import android.content.Context

object RuntimeContext {
    const val PHONE_TYPE_SUPER_LOW = 1

    /** Set by the host before any module code runs. */
    lateinit var sApplicationContext: Context
    var sIsDebuggable = false
    /** The device class the host measured; PHONE_TYPE_SUPER_LOW marks a super-low-end phone. */
    var sPhoneType = 0
    /** The plugin of the channel the user is in, e.g. "radio"; null outside a channel. */
    var sChannelPluginId: String? = null

    fun getChannelPluginId(): String? = sChannelPluginId

    fun isPhoneSuperLow(): Boolean = sPhoneType == PHONE_TYPE_SUPER_LOW
}
