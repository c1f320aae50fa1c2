// Working replacement of the app's account holder: the uid of the logged-in user, 0 when logged
// out. The host sets it and then sends NotificationDef.N_LOGIN_ACCOUNT_CHANGED.
package com.yy.appbase.account

object AccountUtil {
    @Volatile
    private var uid = 0L

    fun getUid(): Long = uid

    fun setUid(uid: Long) {
        this.uid = uid
    }
}
