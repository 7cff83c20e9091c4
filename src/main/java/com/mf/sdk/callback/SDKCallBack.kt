/*
 * Receives the results of ManFangSDK.init and of ManFangSDK.login.
 */
package com.mf.sdk.callback

import com.mf.sdk.bean.UserInfo

interface SDKCallBack {
    fun initFinished(isSuccess: Boolean)

    fun loginSuccess(userInfo: UserInfo)

    fun loginFailed(msg: String?)

    fun loginCancel()
}
