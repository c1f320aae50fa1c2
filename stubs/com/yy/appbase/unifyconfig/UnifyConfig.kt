// Working replacement of the app's remote config: one config object per key, holding no data until
// the host sets it (config.data).
package com.yy.appbase.unifyconfig

import com.yy.appbase.unifyconfig.config.MultiVideoEnableBufferDevicesConfig
import com.yy.appbase.unifyconfig.config.RadioLiveConfig

object UnifyConfig {
    private val configs = mapOf(
        BssCode.MULTIVIDEO_ENABLE_BUFFER_DEVICES_CONFIG to MultiVideoEnableBufferDevicesConfig(),
        BssCode.RADIO_LIVE_CONFIG to RadioLiveConfig()
    )

    fun getConfigData(code: BssCode): Any? = configs[code]
}
