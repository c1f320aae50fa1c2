// Working replacement of the app's common request header values: the app's version name and the
// device's Android id.
package com.yy.appbase.http

import android.provider.Settings
import com.yy.base.env.RuntimeContext

object CommonHttpHeader {
    fun getOlaPartyAppVer(): String {
        val context = RuntimeContext.sApplicationContext
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    fun getHagoDeviceId(): String =
        Settings.Secure.getString(RuntimeContext.sApplicationContext.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
