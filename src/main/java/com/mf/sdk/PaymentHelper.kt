/*
 * Holds the SDK's shared state and turns payment outcomes into calls on the game's PayCallBack.
 * ManFangSDK.init fills context and currencyEnabled, and login fills userToken. pay sets
 * payCallBack on the single instance, which the pay screens later report to through sendEvent.
 */
package com.mf.sdk

import android.content.Context
import com.mf.sdk.bean.OrderInfo
import com.mf.sdk.bean.UserToken
import com.mf.sdk.callback.PayCallBack
import com.mf.sdk.event.PayEvent
import com.mf.sdk.util.LogHelper

class PaymentHelper {

    /**
     * 当前支付的回调，由 ManFangSDK.pay 设置
     */
    var payCallBack: PayCallBack? = null

    /**
     * The order number reported is the SDK's own (sdkOrderId); msg is only used for a failure.
     */
    fun sendEvent(event: PayEvent, orderInfo: OrderInfo?, msg: String?) {
        LogHelper.info("PaymentHelper", "sendEvent $event $msg")
        // With no callback registered, the event is logged and then dropped.
        val callBack = payCallBack ?: return
        when (event) {
            // orderId is the game's order and sdkOrderId the SDK's; both are passed as null when
            // orderInfo is null.
            PayEvent.PAY_SUCCESS -> callBack.onPaySuccess(orderInfo?.orderId, orderInfo?.sdkOrderId, orderInfo?.goodsId, orderInfo?.extendParams)
            PayEvent.PAY_FAILED -> callBack.onPayFailed(orderInfo?.orderId, orderInfo?.sdkOrderId, msg)
            PayEvent.PAY_CANCEL -> callBack.onPayCancel(orderInfo?.orderId, orderInfo?.sdkOrderId)
        }
    }

    companion object {
        @JvmField
        val instance = PaymentHelper()

        var isDebug = false

        /**
         * 登录后保存的 token，退出登录时清空
         */
        var userToken: UserToken? = null

        internal var context: Context? = null

        internal var currencyEnabled = false

        /**
         * Throws a NullPointerException when called before ManFangSDK.init has stored the context.
         */
        fun appContext(): Context = context!!

        fun isCurrencyEnabled(): Boolean = currencyEnabled
    }
}
