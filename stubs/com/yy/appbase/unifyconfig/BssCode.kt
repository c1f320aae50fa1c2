// Working replacement of the app's remote-config keys.
package com.yy.appbase.unifyconfig

enum class BssCode {
    MULTIVIDEO_ENABLE_BUFFER_DEVICES_CONFIG,
    RADIO_LIVE_CONFIG
}
