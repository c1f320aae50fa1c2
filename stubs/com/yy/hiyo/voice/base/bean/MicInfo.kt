// Working replacement of the host API's mic seat bean for multi-person video: the user on the
// seat, the seat status (1 live, 2 waiting, 3 invited) and the seat position.
package com.yy.hiyo.voice.base.bean

data class MicInfo(
    var uid: Long = 0L,
    var status: Int = 0,
    var position: Int = 0
)
