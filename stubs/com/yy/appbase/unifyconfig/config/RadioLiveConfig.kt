// Working replacement of the app's radio live config: data from the server, null by default.
package com.yy.appbase.unifyconfig.config

class RadioLiveConfig {
    var data: RadioLiveConfigData? = null
}

class RadioLiveConfigData(var radioPreload: Boolean = false)
