package com.mf.sdk.callback

import org.json.JSONException

/**
 * onData may throw JSONException, so callers must catch it.
 */
interface Callback {
    /**
     * 请求成功后调用的方法
     * @param data 返回的数据
     * @throws JSONException
     */
    @Throws(JSONException::class)
    fun onData(data: String?)

    /**
     * 请求失败调用的方法
     */
    fun onError(e: String?)
}
