/*
 * The three payment outcomes that PaymentHelper.sendEvent maps onto the PayCallBack methods.
 */
package com.mf.sdk.event

enum class PayEvent {
    PAY_SUCCESS,
    PAY_FAILED,
    PAY_CANCEL
}
