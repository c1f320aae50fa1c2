// Working replacement of the app's JSON helper, on org.json.
package com.yy.base.utils.json

import org.json.JSONObject

object JsonParser {
    fun obtainJSONObject(): JSONObject = JSONObject()
}
