// Working replacement of the app's config of CPUs that must not use the custom camera: matches
// this device's Build.HARDWARE against cpuList (empty by default).
package com.yy.appbase.unifyconfig.config

import android.os.Build
import java.util.concurrent.CopyOnWriteArrayList

object ChannelNoCustomCameraCpuConfig {
    val cpuList: MutableList<String> = CopyOnWriteArrayList()

    fun getIsMatchCpu(): Boolean = cpuList.any { it.equals(Build.HARDWARE, ignoreCase = true) }
}
