/*
 * Turns a login response JSON string into a UserToken through the companion factory, as in
 * UserToken.factory.parse(json).
 */
package com.mf.sdk.bean

import android.text.TextUtils
import android.util.Log
import com.mf.sdk.util.LogHelper
import org.json.JSONException
import org.json.JSONObject

class UserToken {
    /**
     * token信息
     */
    var authToken: String = ""
    /**
     * 返回额外的内容 说明
     */
    var tips: String? = null
    /**
     * 用户数据
     */
    var userData: UserData? = null
    /**
     * 绑定信息
     */
    var bindInfo: BindInfo? = null
    companion object {
        val factory = Factory()
    }

    class Factory {
        fun parse(data: String?): UserToken? {
            // Empty input, "[]" and "{}" return null before any JSON parsing.
            if (TextUtils.isEmpty(data) || "[]".equals(
                    data,
                    ignoreCase = true
                ) || "{}".equals(data, ignoreCase = true)
            ) {
                return null
            }
            val token = UserToken()
            try {
                val jsonObject = JSONObject(data)
                LogHelper.info("SDKUserToken", "data: $jsonObject")
                // authToken is required: a missing key throws JSONException, which the catch turns
                // into a null result.
                token.authToken = jsonObject.getString("authToken")
                if (jsonObject.has("tips")) {
                    token.tips = jsonObject.getString("tips")
                }
                // userData is also required, so input such as {"authToken":"a"} with no userData
                // yields null rather than a token without user data.
                token.userData = UserData.parse(jsonObject.getJSONObject("userData"))
                // bindInfo is optional: optJSONObject returns null when it is absent, which leaves
                // bindInfo null.
                if (jsonObject.has("userData") and (jsonObject.getJSONObject("userData").optJSONObject("bindInfo") != null)) {
                    token.bindInfo = BindInfo.parse(jsonObject.getJSONObject("userData").optJSONObject("bindInfo"))
                }
            } catch (e: JSONException) {
                Log.d("SDKUserToken", "$e")
                e.printStackTrace()
                return null
            }
            return token
        }

    }
}
