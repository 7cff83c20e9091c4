/*
 * Sends the SDK's server calls for startup, third-party login, role reporting, payment lookup,
 * order creation and Google Play purchase checks, each on a new background thread. Every method
 * fills a HashMap of fields, passes it to RequestSigner.SignatureHelper.sign, and posts the signed
 * result to one endpoint through HttpClient.HttpRequester.post. A reply counts as success only
 * when it has a true "result" field. Where a callback is given, success goes to Callback.onData,
 * while a failed reply, a null reply or any exception goes to Callback.onError. createOrder and
 * verifyGooglePlay read the shared PaymentHelper.userToken, so they need a logged-in user first.
 */
package com.mf.sdk.callback

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import com.mf.sdk.bean.OrderInfo
import com.mf.sdk.bean.RoleInfo
import java.util.HashMap
import java.util.Locale

object HttpHelper {
    /**
     * Creates a server order for a purchase and hands the server's orderNo to onData. The caller
     * must already hold a user token with userData, or the call ends with "userInfo error ".
     * goodsName, orderId and goodsId must be non-null; a null one throws inside the thread, and
     * the catch block reports it through onError. Callbacks run on the worker thread, not on the
     * caller's thread.
     */
    @JvmStatic
    fun createOrder(orderInfo: OrderInfo, roleInfo: RoleInfo, callback: Callback) {
        // The blocking post runs off the calling thread, so this method returns before any
        // callback fires.
        Thread {
            try {
                if (com.mf.sdk.PaymentHelper.userToken != null && com.mf.sdk.PaymentHelper.userToken?.userData != null) {
                    val params = HashMap<String, Any>()
                    params["uid"] = com.mf.sdk.PaymentHelper.userToken?.userData!!.uid
                    // payType falls back to "30" when the order has none. Other optional fields
                    // are sent as empty strings, so every key is always present in the signed map.
                    params["payType"] = orderInfo.payType ?: "30"
                    params["orderSubject"] = orderInfo.goodsName!!
                    params["productOrderNo"] = orderInfo.orderId!!
                    params["extrasParams"] = orderInfo.extendParams ?: ""
                    params["serverName"] = roleInfo.serverName ?: ""
                    params["roleName"] = roleInfo.roleName ?: ""
                    params["roleLevel"] = roleInfo.roleLevel ?: ""
                    params["goodsId"] = orderInfo.goodsId!!
                    params["callbackUrl"] = orderInfo.callbackUrl ?: ""
                    // Every field must be put into params before this call, because the value
                    // returned here, not params, is what gets posted.
                    val sign = com.mf.sdk.callback.RequestSigner.SignatureHelper.sign(params)
                    val post = com.mf.sdk.callback.HttpClient.HttpRequester.post("https://sdkapi.example/v1/auth/createOrder", sign)
                    if (post != null) {
                        // A missing "result" key counts as failure, and the whole reply text is
                        // passed to onError.
                        val result = post.has("result") && post.getBoolean("result")
                        if (!result) {
                            Log.e("HttpHelper", "createOrder result =  $post")
                            callback.onError(post.toString())
                            return@Thread
                        }
                        if (post.has("data")) {
                            val data = post.getJSONObject("data")
                            if (data.has("orderNo")) {
                                val orderNo = data.getString("orderNo")
                                Log.d("HttpHelper", "orderNo=$orderNo")
                                callback.onData(orderNo)
                                return@Thread
                            }
                        }
                    }
                    // This line is reached for a null reply and also for a true result that lacks
                    // data or data.orderNo, so both cases report the same message.
                    callback.onError("createOrder fail network error")
                    return@Thread
                }
                callback.onError("userInfo error ")
            } catch (e: Exception) {
                Log.d("HttpHelper", e.toString())
                // e.message may be null, so a fallback text is passed to keep onError from getting
                // null.
                callback.onError(e.message ?: "createOrder exception")
            }
        }.start()
    }

    /**
     * Reports device and display details to the init endpoint and, on success, passes the reply's
     * "data" field as a string to onData. Several fields are always sent as fixed zeros or empty
     * strings.
     */
    @JvmStatic
    fun initSdk(callback: Callback) {
        Thread {
            try {
                val params = HashMap<String, Any>()
                params["deviceName"] = Build.MODEL

                val adId = com.mf.sdk.util.DeviceInfo.readAdvertisingId(com.mf.sdk.PaymentHelper.appContext())
                // ismobiledevice is 1 only when an advertising id was read, and 0 when it is null
                // or empty.
                params["ismobiledevice"] = if (TextUtils.isEmpty(adId)) 0 else 1
                params["isjailbroken"] = 0
                params["pushToken"] = ""
                params["gaid"] = adId
                params["flashversion"] = ""
                params["countryCode"] = com.mf.sdk.util.DeviceInfo.getCountryCode(com.mf.sdk.PaymentHelper.appContext())
                params["bluetoothMac"] = ""
                params["osVersion"] = Build.VERSION.SDK_INT
                params["javasupport"] = 1
                params["osName"] = "android"
                params["defaultbrowser"] = ""
                params["osLanguage"] = Locale.getDefault().language
                val context = com.mf.sdk.PaymentHelper.appContext()
                // Screen width and height come from the default display's metrics in pixels, with
                // densityDpi sent as dpi.
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val metrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(metrics)
                params["screenWidth"] = metrics.widthPixels
                params["screenHeight"] = metrics.heightPixels
                params["dpi"] = metrics.densityDpi
                params["imsi"] = ""
                params["netType"] = com.mf.sdk.util.DeviceInfo.getNetworkType(com.mf.sdk.PaymentHelper.appContext())
                params["longitude"] = 0
                params["latitude"] = 0

                params["imei"] = com.mf.sdk.util.DeviceInfo.readAndroidId(com.mf.sdk.PaymentHelper.appContext())
                params["androidId"] = com.mf.sdk.util.DeviceInfo.readAndroidId(com.mf.sdk.PaymentHelper.appContext())
                params["adId"] = com.mf.sdk.util.DeviceInfo.readAdvertisingId(com.mf.sdk.PaymentHelper.appContext())

                val sign = com.mf.sdk.callback.RequestSigner.SignatureHelper.sign(params)
                val post = com.mf.sdk.callback.HttpClient.HttpRequester.post("https://sdkapi.example/v1/system/init", sign)
                if (post != null) {
                    if (post.has("result") && post.getBoolean("result")) {
                        // getString coerces a JSON object in data into its text, so the caller
                        // receives a string it must parse itself. A missing data key throws, and
                        // the catch block reports it.
                        callback.onData(post.getString("data"))
                        return@Thread
                    }
                    Log.e("HttpHelper", "init result =  $post")
                    callback.onError(post.toString())
                    return@Thread
                }
                callback.onError("init fail network error")
            } catch (e: Exception) {
                Log.d("HttpHelper", e.toString())
                callback.onError(e.message ?: "init exception")
            }
        }.start()
    }

    /**
     * Uploads the role's details for uid with no callback. Success, a failed result and a null
     * reply are only logged. roleId, roleName and serverName must be non-null, or the thread logs
     * the exception and sends nothing.
     */
    @JvmStatic
    fun submitRoleInfo(uid: String, roleInfo: RoleInfo) {
        Thread {
            try {
                val params = HashMap<String, Any>()
                params["uid"] = uid
                params["gameRoleId"] = roleInfo.roleId!!
                params["gameRoleName"] = roleInfo.roleName!!
                params["serverName"] = roleInfo.serverName!!
                params["gameRoleLevel"] = roleInfo.roleLevel ?: ""
                params["vipLevel"] = roleInfo.vipLevel ?: ""
                params["partyName"] = roleInfo.partyName ?: ""
                params["gameRoleBalance"] = roleInfo.roleBalance ?: ""
                val sign = com.mf.sdk.callback.RequestSigner.SignatureHelper.sign(params)
                val post = com.mf.sdk.callback.HttpClient.HttpRequester.post("https://sdkapi.example/v1/auth/setGameRoleInfo", sign)
                if (post != null) {
                    if (post.has("result") && post.getBoolean("result")) {
                        Log.d("HttpHelper", "submitRoleInfo success")
                    } else {
                        Log.e("HttpHelper", "submitRoleInfo result =  $post")
                    }
                } else {
                    Log.e("HttpHelper", "submitRoleInfo fail network error")
                }
            } catch (e: Exception) {
                Log.d("HttpHelper", "submitRoleInfo Exception $e")
            }
        }.start()
    }

    /**
     * Logs in with an account from another provider. openType, userOpenId and access_token go to
     * the server, and a true result passes "data" to httpCallback.onData.
     */
    @JvmStatic
    fun thirdLogin(openType: String, userOpenId: String, access_token: String, httpCallback: Callback) {
        Thread {
            try {
                val params = HashMap<String, Any>()
                params["openType"] = openType
                params["userOpenId"] = userOpenId
                params["access_token"] = access_token
                // appToken is always sent empty.
                params["appToken"] = ""
                val sign = com.mf.sdk.callback.RequestSigner.SignatureHelper.sign(params)
                val post = com.mf.sdk.callback.HttpClient.HttpRequester.post("https://sdkapi.example/v1/user/userLoginByOtherSdk", sign)
                if (post != null) {
                    if (post.has("result") && post.getBoolean("result")) {
                        httpCallback.onData(post.getString("data"))
                        return@Thread
                    }
                    Log.e("HttpHelper", "thirdLogin result =  $post")
                    httpCallback.onError(post.toString())
                    return@Thread
                }
                httpCallback.onError("Login fail network error")
            } catch (e: Exception) {
                Log.d("HttpHelper", e.toString())
                httpCallback.onError(e.message ?: "Login exception")
            }
        }.start()
    }

    /**
     * Asks the server for payment details for goodsId and the role level, passing "data" to onData
     * on success. goodsId must be non-null, or the exception is reported through onError.
     */
    @JvmStatic
    fun getPayment(orderInfo: OrderInfo, roleInfo: RoleInfo, callback: Callback) {
        Thread {
            try {
                val params = HashMap<String, Any>()
                params["goodsId"] = orderInfo.goodsId!!
                params["roleLevel"] = roleInfo.roleLevel ?: ""
                // amount and currency are sent only when PaymentHelper.isCurrencyEnabled() is
                // true, so the signed field set differs between the two modes.
                if (com.mf.sdk.PaymentHelper.isCurrencyEnabled()) {
                    params["amount"] = orderInfo.amount ?: ""
                    params["currency"] = orderInfo.currency ?: ""
                }
                val sign = com.mf.sdk.callback.RequestSigner.SignatureHelper.sign(params)
                val post = com.mf.sdk.callback.HttpClient.HttpRequester.post("https://sdkapi.example/v1/auth/jianchaLayLx", sign)
                if (post != null) {
                    if (post.has("result") && post.getBoolean("result")) {
                        Log.d("HttpHelper", "getPayment success")
                        callback.onData(post.getString("data"))
                        return@Thread
                    }
                    Log.e("HttpHelper", "getPayment fail result =  $post")
                    // Unlike the other methods, a failed reply passes only its "error" field. If
                    // that key is missing, getString throws, and the catch block reports the
                    // exception message instead.
                    callback.onError(post.getString("error"))
                    return@Thread
                }
                Log.e("HttpHelper", "getPayment fail network error")
                callback.onError("getPaymentWay fail network error")
            } catch (e: Exception) {
                Log.d("HttpHelper", "getPayment Exception $e")
                callback.onError(e.message ?: "getPayment Exception")
            }
        }.start()
    }

    /**
     * Sends a Google Play purchase to the server for checking against orderNum and passes "data"
     * to onData on success. Like createOrder, it needs userToken.userData, though no user field is
     * put into the request.
     */
    @JvmStatic
    fun verifyGooglePlay(purchaseData: String, signature: String, orderNum: String, callback: Callback) {
        Thread {
            try {
                if (com.mf.sdk.PaymentHelper.userToken != null && com.mf.sdk.PaymentHelper.userToken?.userData != null) {
                    val params = HashMap<String, Any>()
                    params["signature"] = signature
                    // purchaseData goes through PurchaseUtils.encode before signing, while
                    // signature and orderNum are sent as given.
                    params["purchaseData"] = com.mf.sdk.encoding.PurchaseUtils.encode(purchaseData)
                    params["orderNum"] = orderNum
                    val sign = com.mf.sdk.callback.RequestSigner.SignatureHelper.sign(params)
                    val post = com.mf.sdk.callback.HttpClient.HttpRequester.post("https://sdkapi.example/v1/user/postGooglePlayVerify", sign)
                    if (post != null) {
                        Log.d("HttpHelper", "verifyGooglePlay result =  $post")
                        if (post.has("result") && post.getBoolean("result")) {
                            callback.onData(post.getString("data"))
                            return@Thread
                        }
                        Log.e("HttpHelper", "verifyGooglePlay result =  $post")
                        callback.onError(post.toString())
                        return@Thread
                    }
                    // A null reply from post ends here. A non-null reply always returns earlier.
                    callback.onError("verifyGooglePlay fail network error")
                    return@Thread
                }
                callback.onError("userInfo error ")
            } catch (e: Exception) {
                Log.d("HttpHelper", e.toString())
                callback.onError(e.message ?: "verifyGooglePlay exception")
            }
        }.start()
    }
}
