/*
 * Writes info-level log messages only while PaymentHelper.isDebug is true.
 */
package com.mf.sdk.util

import android.util.Log
import com.mf.sdk.PaymentHelper

class LogHelper {

    companion object {
        fun info(tag: String, msg: String) {
            if (PaymentHelper.isDebug) {
                Log.i(tag, msg)
            }
        }
    }

}
