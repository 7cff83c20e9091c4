/*
 * Adds the product code, device id and a signature to a request's parameters, changing and
 * returning the caller's own map. ManFangSDK.init must have run first, because the device id reads
 * the application context.
 */
package com.mf.sdk.callback

import com.mf.sdk.ManFangSDK
import com.mf.sdk.PaymentHelper
import com.mf.sdk.util.DeviceInfo

object RequestSigner {
    object SignatureHelper {
        /**
         * Adds productCode and deviceId, then "sign" over every field; returns the same map.
         */
        fun sign(params: HashMap<String, Any>): HashMap<String, Any> {
            params["productCode"] = ManFangSDK.productInfo?.productCode ?: ""
            params["deviceId"] = DeviceInfo.generateDeviceId(PaymentHelper.appContext())
            // The copy is taken before sign is put in, so the signature covers productCode and
            // deviceId but not itself; a null result is stored as an empty string.
            params["sign"] = DeviceInfo.signParams(HashMap<String, Any?>(params)) ?: ""
            return params
        }
    }
}
