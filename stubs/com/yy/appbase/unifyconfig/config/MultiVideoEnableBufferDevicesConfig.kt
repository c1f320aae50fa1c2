// Working replacement of the app's config of devices allowed the video publish buffer: data from the
// server (null by default) and a built-in device list (empty by default).
package com.yy.appbase.unifyconfig.config

class MultiVideoEnableBufferDevicesConfig {
    var data: MultiVideoEnableBufferDevicesData? = null

    companion object {
        val hardcodeDeviceList: MutableList<String> = ArrayList()
    }
}

class MultiVideoEnableBufferDevicesData(
    var enableConfig: Boolean? = null,
    var deviceList: List<String>? = null
)
