// Working replacement of the app's setting flags: values kept in SharedPreferences ("setting_flags")
// of the application context.
package com.yy.base.utils

import android.content.Context
import android.content.SharedPreferences
import com.yy.base.env.RuntimeContext

object SettingFlags {
    private val prefs: SharedPreferences
        get() = RuntimeContext.sApplicationContext.getSharedPreferences("setting_flags", Context.MODE_PRIVATE)

    fun getIntValue(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    fun setIntValue(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun setBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }
}
