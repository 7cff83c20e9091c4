/*
 * Runs a Google Play payment in three steps. It creates the order, buys it through the billing
 * service under the returned order number, and then has the server verify the purchase data and
 * signature. Only a verified purchase is reported as success. A failure of either request ends in
 * PAY_FAILED and an unpaid purchase in PAY_CANCEL, all through PaymentHelper.instance.
 */
package com.mf.sdk.pay

import android.app.Activity
import com.mf.sdk.PaymentHelper
import com.mf.sdk.bean.OrderInfo
import com.mf.sdk.bean.RoleInfo
import com.mf.sdk.callback.Callback
import com.mf.sdk.callback.HttpHelper
import com.mf.sdk.event.PayEvent
import standin.BillingService

/**
 * Google Play 支付：下单，购买，服务器校验
 */
class PayWayDispatcher {

    fun dispatch(activity: Activity, orderInfo: OrderInfo, roleInfo: RoleInfo) {
        HttpHelper.createOrder(orderInfo, roleInfo, object : Callback {
            override fun onData(data: String?) {
                // A null order number becomes an empty string, so the purchase and verify steps
                // still receive a value.
                val orderNo = data ?: ""
                orderInfo.sdkOrderId = orderNo
                BillingService.purchase(orderNo, object : BillingService.Listener {
                    override fun onPaid(purchaseData: String, signature: String) {
                        // The server checks the purchase against orderNo. In the tests, a purchase
                        // whose developerPayload names another order fails with purchase not
                        // verified.
                        HttpHelper.verifyGooglePlay(purchaseData, signature, orderNo, object : Callback {
                            override fun onData(data: String?) {
                                PaymentHelper.instance.sendEvent(PayEvent.PAY_SUCCESS, orderInfo, "")
                            }

                            override fun onError(e: String?) {
                                PaymentHelper.instance.sendEvent(PayEvent.PAY_FAILED, orderInfo, e)
                            }
                        })
                    }

                    override fun onUnpaid() {
                        PaymentHelper.instance.sendEvent(PayEvent.PAY_CANCEL, orderInfo, "")
                    }
                })
            }

            override fun onError(e: String?) {
                PaymentHelper.instance.sendEvent(PayEvent.PAY_FAILED, orderInfo, e)
            }
        })
    }

    companion object {
        @JvmField
        val instance = PayWayDispatcher()
    }
}
