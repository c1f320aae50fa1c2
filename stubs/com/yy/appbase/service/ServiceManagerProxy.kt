// Working replacement of the host's service registry: the host registers one service per interface
// class, and getService answers it (null when none was registered).
package com.yy.appbase.service

import java.util.concurrent.ConcurrentHashMap

object ServiceManagerProxy {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    fun <T : Any> registerService(clazz: Class<T>, service: T) {
        services[clazz] = service
    }

    fun <T> getService(clazz: Class<T>): T = clazz.cast(services[clazz])
}
