// Working replacement of the host API's watch source: where a watch was started from. source is the
// label handed to the player's statistics; mutateVoice asks for the stream to be played silently
// (the previews). Both values are this replacement's own.
package com.yy.hiyo.voice.base.mediav1.bean

enum class From(val source: String, val mutateVoice: Boolean) {
    NONE("none", false),
    NORMAL("cdnplay", false),
    CHANGE_CODE_RATE("cdnplay", false),
    FORCE_SWITCH_THUNDER("thunder", false),
    PREVIEW("preview", true),
    EXT_PREVIEW("extpreview", true),
    EXT_LIST_PREVIEW("extlistpreview", true),
    SWIPE_LIST_PREVIEW("swipelistpreview", true)
}
