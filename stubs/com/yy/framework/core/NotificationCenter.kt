// Working replacement of the host's notification centre: listeners registered per id get every
// notification with that id, on the thread that sends it.
package com.yy.framework.core

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class NotificationCenter {
    private val listeners = ConcurrentHashMap<Int, CopyOnWriteArrayList<INotify>>()

    fun register(id: Int, listener: INotify) {
        listeners.getOrPut(id) { CopyOnWriteArrayList() }.addIfAbsent(listener)
    }

    fun notify(notification: Notification) {
        listeners[notification.id]?.forEach { it.notify(notification) }
    }

    companion object {
        private val global = NotificationCenter()

        fun getGlobalInstance(): NotificationCenter = global
    }
}
