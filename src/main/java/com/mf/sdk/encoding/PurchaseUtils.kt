/*
 * Base64-encodes a string's UTF-8 bytes on one line, so "abc" becomes "YWJj".
 */
package com.mf.sdk.encoding

import android.util.Base64

object PurchaseUtils {
    fun encode(data: String): String {
        return Base64.encodeToString(data.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }
}
