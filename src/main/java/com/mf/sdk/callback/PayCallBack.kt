/*
 * Receives one payment outcome: orderId is the game's order id and orderNo the SDK's order number,
 * and either can be null.
 */
package com.mf.sdk.callback

interface PayCallBack {
    fun onPaySuccess(orderId: String?, orderNo: String?, goodsId: String?, extraParams: String?)

    fun onPayFailed(orderId: String?, orderNo: String?, message: String?)

    fun onPayCancel(orderId: String?, orderNo: String?)
}
