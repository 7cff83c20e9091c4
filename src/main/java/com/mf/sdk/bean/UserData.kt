/*
 * Holds the user id read from the server's user JSON; the empty default only shows on an instance
 * that parse did not fill.
 */
package com.mf.sdk.bean

import org.json.JSONObject

class UserData {
    var uid: String = ""

    companion object {
        /**
         * A missing uid throws JSONException.
         */
        fun parse(json: JSONObject): UserData {
            val userData = UserData()
            userData.uid = json.getString("uid")
            return userData
        }
    }
}
