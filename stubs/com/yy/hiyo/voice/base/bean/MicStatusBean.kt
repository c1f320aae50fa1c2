// Working replacement of the host API's mic status bean: a user's mic status.
package com.yy.hiyo.voice.base.bean

data class MicStatusBean(
    var uid: Long = 0L,
    var status: Int = 0
)
