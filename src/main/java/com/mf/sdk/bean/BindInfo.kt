/*
 * Copies every top-level key of a JSON object into a map, keeping nested objects and arrays as
 * JSONObject and JSONArray values.
 */
package com.mf.sdk.bean

import org.json.JSONObject

class BindInfo {
    val entries = HashMap<String, Any>()

    companion object {
        fun parse(json: JSONObject): BindInfo {
            val bindInfo = BindInfo()
            json.keys().forEach { bindInfo.entries[it] = json.get(it) }
            return bindInfo
        }
    }
}
