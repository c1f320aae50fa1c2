// Working replacement of the host's notification ids.
package com.yy.framework.core

object NotificationDef {
    /** Sent by the host after the logged-in account (AccountUtil uid) changed. */
    const val N_LOGIN_ACCOUNT_CHANGED = 1
}
