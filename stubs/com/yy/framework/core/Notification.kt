// Working replacement of the host's notification: an id from NotificationDef.
package com.yy.framework.core

class Notification(val id: Int)
