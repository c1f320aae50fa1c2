// Working replacement of the app's system utilities: the developer "environment settings" switch is
// the setting flag "key_show_env_setting" (off by default).
package com.yy.base.utils

object SystemUtils {
    fun isShowEnvSetting(): Boolean = SettingFlags.getBoolean("key_show_env_setting", false)
}
