/*
 * Static entry point of the login and payment SDK for the game shell. init must run first: it
 * keeps the SDKCallBack, the product code and the application context that later requests and
 * signing read through PaymentHelper. login goes through the sign-in service and then the SDK
 * server, and stores the returned token in PaymentHelper.userToken. pay registers the PayCallBack
 * on PaymentHelper.instance, asks the server for the allowed payment ways and opens
 * PayWayActivity, whose outcome comes back through PaymentHelper.sendEvent. The lifecycle methods
 * only write log lines.
 */
package com.mf.sdk

import android.app.Activity
import android.content.Intent
import com.mf.sdk.activity.PayWayActivity
import com.mf.sdk.bean.OrderInfo
import com.mf.sdk.bean.ProductInfo
import com.mf.sdk.bean.RoleInfo
import com.mf.sdk.bean.UserInfo
import com.mf.sdk.bean.UserToken
import com.mf.sdk.callback.Callback
import com.mf.sdk.callback.HttpHelper
import com.mf.sdk.callback.PayCallBack
import com.mf.sdk.callback.SDKCallBack
import com.mf.sdk.event.PayEvent
import com.mf.sdk.util.DeviceInfo
import com.mf.sdk.util.LogHelper
import org.json.JSONObject
import standin.AttributionService
import standin.SignInService

object ManFangSDK {
    private const val TAG = "ManFangSDK"

    var productInfo: ProductInfo? = null

    /**
     * Kept by init and null until then, so the safe calls in login drop their results without a
     * word if init was skipped.
     */
    private var sdkCallBack: SDKCallBack? = null

    fun init(activity: Activity, productCode: String, sdkCallBack: SDKCallBack) {
        this.sdkCallBack = sdkCallBack
        productInfo = ProductInfo(productCode)
        // Only the application context is kept, so the static field does not hold on to the
        // activity. PaymentHelper.appContext throws until this line has run.
        PaymentHelper.context = activity.applicationContext
        PaymentHelper.currencyEnabled = DeviceInfo.getMetaBoolean(activity, "currency_enabled")
        HttpHelper.initSdk(object : Callback {
            override fun onData(data: String?) {
                sdkCallBack.initFinished(true)
            }

            override fun onError(e: String?) {
                LogHelper.info(TAG, "init error: $e")
                sdkCallBack.initFinished(false)
            }
        })
    }

    /**
     * 第三方登录成功后用其账号登录 SDK 服务器，保存返回的 token
     */
    fun login(activity: Activity) {
        SignInService.signIn(activity, object : SignInService.Listener {
            override fun onSignedIn(openType: String, openId: String, accessToken: String) {
                HttpHelper.thirdLogin(openType, openId, accessToken, object : Callback {
                    override fun onData(data: String?) {
                        // A reply that can't be parsed and a reply without userData both end in
                        // loginFailed carrying the raw reply text.
                        val token = UserToken.factory.parse(data)
                        val userData = token?.userData
                        if (userData == null) {
                            sdkCallBack?.loginFailed("token error: $data")
                            return
                        }
                        // The token is stored before loginSuccess is called, so it is already in
                        // place when the game reacts to the login.
                        PaymentHelper.userToken = token
                        sdkCallBack?.loginSuccess(UserInfo(userData.uid, token.authToken, openType))
                    }

                    override fun onError(e: String?) {
                        sdkCallBack?.loginFailed(e)
                    }
                })
            }

            override fun onCancel() {
                sdkCallBack?.loginCancel()
            }
        })
    }

    fun logout() {
        // Only clears the stored token: no callback is made and the sign-in service is not called.
        PaymentHelper.userToken = null
    }

    /**
     * 查询支付方式后打开支付方式选择页
     */
    fun pay(activity: Activity, orderInfo: OrderInfo, roleInfo: RoleInfo, payCallBack: PayCallBack) {
        // The callback lives on the shared PaymentHelper instance, so starting a second payment
        // replaces the first one's callback.
        PaymentHelper.instance.payCallBack = payCallBack
        HttpHelper.getPayment(orderInfo, roleInfo, object : Callback {
            override fun onData(data: String?) {
                // payWay becomes an empty string when the reply lacks it, and payFast travels as
                // JSON text, or null when missing.
                val json = JSONObject(data)
                val intent = Intent(activity, PayWayActivity::class.java)
                intent.putExtra("orderInfo", orderInfo)
                intent.putExtra("roleInfo", roleInfo)
                intent.putExtra("payWay", json.optString("payWay"))
                intent.putExtra("payFast", json.optJSONArray("payFast")?.toString())
                // runOnUiThread starts the screen on the main thread, whichever thread delivered
                // the reply.
                activity.runOnUiThread { activity.startActivity(intent) }
            }

            override fun onError(e: String?) {
                // No order has been created on this path, so the failure reaches the game with a
                // null SDK order number.
                PaymentHelper.instance.sendEvent(PayEvent.PAY_FAILED, orderInfo, e)
            }
        })
    }

    fun submitRoleInfo(uid: String?, roleInfo: RoleInfo) {
        // A missing uid is sent as an empty string.
        HttpHelper.submitRoleInfo(uid ?: "", roleInfo)
    }

    fun completeTutorial(success: Boolean) {
        // Reports the tutorial event with its success flag under af_success. Like appsFlyerEvent,
        // it needs init to have stored the application context.
        AttributionService.logEvent(PaymentHelper.appContext(), "af_tutorial_completion", mapOf("af_success" to success))
    }

    fun appsFlyerEvent(eventName: String?, eventValues: Map<String, String>?) {
        AttributionService.logEvent(PaymentHelper.appContext(), eventName, eventValues)
    }

    fun onCreate(activity: Activity) {
        LogHelper.info(TAG, "onCreate ${activity.localClassName}")
    }

    fun onStart(activity: Activity) {
        LogHelper.info(TAG, "onStart ${activity.localClassName}")
    }

    fun onResume(activity: Activity) {
        LogHelper.info(TAG, "onResume ${activity.localClassName}")
    }

    fun onPause(activity: Activity) {
        LogHelper.info(TAG, "onPause ${activity.localClassName}")
    }

    fun onStop(activity: Activity) {
        LogHelper.info(TAG, "onStop ${activity.localClassName}")
    }

    fun onDestroy(activity: Activity) {
        LogHelper.info(TAG, "onDestroy ${activity.localClassName}")
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only logged; no request code is acted on here.
        LogHelper.info(TAG, "onActivityResult $requestCode $resultCode")
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        LogHelper.info(TAG, "onRequestPermissionsResult $requestCode ${permissions.joinToString()}")
    }
}
