// Working replacement of the app's A/B test definitions: each test answers the group the host set
// in test, null (no group) by default.
package com.yy.appbase.abtest.newab

class NewABDefine private constructor() {
    var test: NAB? = null

    companion object {
        val VIDEO_PLAYER_PARAMS_SETTING = NewABDefine()
        val CDN_MULTI_INSTANCE = NewABDefine()
        val CUSTOM_VIDEO_CAMERA_USE = NewABDefine()
        val VIDEO_WATCH_SOURCE = NewABDefine()
    }
}
