// Plain stand-in for an analytics event (server side): keeps the fields put into it in content.
package com.yy.hiidostatis.api

class StatisContent {
    val content = LinkedHashMap<String, Any?>()

    fun put(key: String, value: Any?) {
        content[key] = value
    }
}
