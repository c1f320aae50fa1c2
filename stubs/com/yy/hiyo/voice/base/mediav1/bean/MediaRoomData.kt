// Working replacement of the host API's media room data: the room's scene id, how the room was
// entered, and whether CDN playback has failed in it.
package com.yy.hiyo.voice.base.mediav1.bean

data class MediaRoomData(
    var sceneId: Long = 0L,
    var enterEntry: Int = 0,
    var cdnHasPlayFail: Boolean = false
)
