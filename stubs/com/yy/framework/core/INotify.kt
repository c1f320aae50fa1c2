// Working replacement of the host's notification listener interface.
package com.yy.framework.core

interface INotify {
    fun notify(notification: Notification)
}
