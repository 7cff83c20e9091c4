/*
 * Gathers device and app facts for the SDK and signs request parameters, all through members of
 * the companion object. readSerialNo and readAndroidId cache their results in the mutable
 * companion fields, so the first non-empty read is reused for the rest of the process.
 * generateDeviceId combines readAdvertisingId, readAndroidId and readSerialNo with hardware build
 * fields, hashes the result and stores it in shared preferences. signParams uses md5 for its
 * digest. The metadata, version, country and network helpers read only from the Context or
 * Activity passed in and keep no state.
 */
package com.mf.sdk.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.TreeMap

class DeviceInfo {

    companion object {

        /**
         * Cache for readAndroidId: once it is non-empty, Settings is not queried again.
         */
        var androidId = ""

        /**
         * Written by readSerialNo and again by generateDeviceId. Any non-empty value, including
         * the fallback "unknown", stops further reflective lookups.
         */
        var serialNo = ""

        @Suppress("MemberVisibilityCanBePrivate")
        var adId = ""

        /**
         * In-memory copy of the generated id. generateDeviceId checks it before it reads shared
         * preferences.
         */
        @Suppress("MemberVisibilityCanBePrivate")
        var deviceId = ""

        /**
         * Shared preferences file and key under which generateDeviceId keeps its id.
         */
        val prefsName = "qk_sdk"

        val deviceIdKey = "qk_sdk_device_id"

        /**
         * Returns the installed versionCode of the calling package. It returns -1 if the
         * PackageInfo is null and 0 if the package is not found.
         */
        fun getVersionCode(context: Context): Int {
            val pm = context.packageManager
            val pi: PackageInfo?
            try {
                pi = pm.getPackageInfo(context.packageName, 0)
                return if (null == pi) {
                    -1
                } else pi.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                return 0
            }
        }

        fun readSerialNo(): String {
            return try {
                if (TextUtils.isEmpty(serialNo)) {
                    // SystemProperties is reached by reflection, and its static get(key, default)
                    // is invoked. For a static method the receiver argument of invoke is ignored.
                    // Any failure is caught and returns an empty string without caching it.
                    val c = Class.forName("android.os.SystemProperties")
                    val get = c.getMethod("get", String::class.java, String::class.java)
                    serialNo = get.invoke(c, "ro.serialno", "unknown") as String
                }
                return serialNo
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Returns the manifest metadata string for key. It returns "unknown" when the metadata or
         * the key is missing, when the value is not a string, or when any exception occurs.
         */
        fun getMetaString(activity: Activity, key: String): String {
            var msg = "unknown"
            try {
                val app = activity.packageManager
                    .getApplicationInfo(
                        activity.packageName,
                        PackageManager.GET_META_DATA
                    )
                if (app.metaData != null && app.metaData.containsKey(key)) {
                    val value = app.metaData.getString(key)
                    Log.d("SDKUtils", "getMetaData $key = $value")
                    msg = value ?: "unknown"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return msg
        }

        /**
         * MD5编码
         *
         * @return 小写字母和数字
         */
        fun md5(str: String): String {
            var digest: MessageDigest? = null
            try {
                digest = MessageDigest.getInstance("MD5")
                digest.reset()
                digest.update(str.toByteArray(Charset.forName("UTF-8")))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val byteArray = digest?.digest()
            val md5StrBuff = StringBuffer()
            // Each byte is masked to 0..255 and padded to two hex digits, so the returned text has
            // 32 lowercase characters. For example, byte 0x0A becomes "0a", not "a".
            for (i in byteArray?.indices!!) {
                if (Integer.toHexString(0xFF and byteArray[i].toInt()).length == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF and byteArray[i].toInt()))
                else
                    md5StrBuff.append(Integer.toHexString(0xFF and byteArray[i].toInt()))
            }
            return md5StrBuff.toString()
        }

        fun signParams(
            params: HashMap<String, Any?>?
        ): String? {
            // A null or empty map gives null, not the hash of the suffix alone.
            if (params == null || params.size == 0) {
                return null
            }
            // Copying into a TreeMap sorts the keys in natural string order, so the signature does
            // not depend on HashMap iteration order. For example, {b=2, a=1} becomes "a=1&b=2&"
            // before the suffix. Null values are appended as the text "null".
            val newParams: MutableMap<String, Any?> = TreeMap()
            newParams.putAll(params)
            val sb = StringBuffer()
            val keys: Set<String> = newParams.keys
            keys.forEach { key ->
                sb.append(key)
                sb.append("=")
                sb.append(newParams[key])
                sb.append("&")
            }
            // The fixed suffix is part of the hashed input, so changing it changes every
            // signature.
            sb.append("SIGN_SECRET_PLACEHOLDER")

            return md5(sb.toString())
        }

        /**
         * Returns the boolean metadata value for key, or false when the metadata or the key is
         * missing. Only NameNotFoundException is caught here, while getMetaString catches every
         * exception.
         */
        fun getMetaBoolean(activity: Activity, key: String): Boolean {
            var msg = false
            try {
                val app = activity.packageManager
                    .getApplicationInfo(
                        activity.packageName,
                        PackageManager.GET_META_DATA
                    )
                if (app.metaData != null && app.metaData.containsKey(key)) {
                    msg = app.metaData.getBoolean(key)
                    Log.d("SDKUtils", "getMetaData $key = $msg")
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return msg
        }

        /**
         * Looks for the id first in memory, then in shared preferences, and only then computes a
         * fresh hash. Once an id is stored it stays the same across launches, even if the
         * identifiers it was built from later change.
         */
        fun generateDeviceId(context: Context): String {
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId
            }

            val prefs = context.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

            deviceId = prefs.getString(deviceIdKey, "") ?: ""
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId
            }

            try {
                val instance = MessageDigest.getInstance("MD5")!!
                val hardwareString = StringBuffer()
                hardwareString.append(Build.BOARD)       // 主板
                hardwareString.append(Build.BRAND)       // Android系统定制商
                hardwareString.append(Build.CPU_ABI)     // CPU指令集
                hardwareString.append(Build.DEVICE)      // 设备参数
                hardwareString.append(Build.DISPLAY)     // 用于显示的构建 ID
                hardwareString.append(Build.ID)          // 修订版本列表
                hardwareString.append(Build.MANUFACTURER)// 硬件制造商

                val adId = readAdvertisingId(context)
                val androidId = readAndroidId(context)
                serialNo = readSerialNo()

                // Each empty identifier is replaced by the literal "null", so every slot still
                // adds text to the hash input.
                val id =
                    hardwareString.toString() + (if (TextUtils.isEmpty(adId)) "null" else adId) +
                            (if (TextUtils.isEmpty(androidId)) "null" else androidId) +
                            (if (TextUtils.isEmpty(serialNo)) "null" else serialNo)

                instance.update(id.toByteArray(), 0, id.length)
                val md5 = instance.digest()
                var uid = ""
                // Uses the same two-digit padding as md5 (temp <= 0x0F gets a leading zero), but
                // the result is uppercased. For example, bytes 0x0A and 0xFF give "0AFF".
                for (i in md5!!) {
                    val temp = i.toInt() and 0xFF
                    if (temp <= 0x0F) {
                        uid += "0"
                    }
                    uid += Integer.toHexString(temp)
                }
                deviceId = uid.uppercase()

                // apply() writes in the background. The in-memory deviceId already holds the
                // value, so later calls in this process do not wait for the write.
                prefs.edit().putString(deviceIdKey, deviceId).apply()

                return deviceId
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                return ""
            }
        }

        /**
         * Returns the country of the configuration's primary locale, or an empty string if reading
         * it throws.
         */
        fun getCountryCode(context: Context): String {
            var countryCode = ""
            try {
                countryCode = context.resources.configuration.locale.country
            } catch (e: Exception) {
                e.printStackTrace()
                countryCode = ""
            }
            return countryCode
        }


        /**
         * Returns 0 with no active network and 1 on Wi-Fi. Three fixed SIM operator codes map
         * to 2, 3 and 4; any other code or an exception returns 0.
         */
        fun getNetworkType(context: Context): Int {
            val systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            val info = (systemService as ConnectivityManager).activeNetworkInfo
                ?: return 0
            if (info.type == ConnectivityManager.TYPE_WIFI) {
                return 1
            }
            try {
                val manager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val simOperator = manager.simOperator
                if (simOperator == "46002" || simOperator == "46000") {
                    return 2
                }
                if (simOperator == "46001") {
                    return 3
                }
                if (simOperator == "46003") {
                    return 4
                }
            } catch (e: Exception) {
                return 0
            }
            return 0
        }

        /**
         * Asks Google Play services for the advertising id each time, with no caching. An empty id
         * or any exception returns an empty string.
         */
        fun readAdvertisingId(ctx: Context?): String {
            var id = ""
            try {
                val aaid = AdvertisingIdClient.getAdvertisingIdInfo(ctx)?.id
                if (TextUtils.isEmpty(aaid)) {
                    return ""
                }
                id = aaid!!
            } catch (e: Exception) {
            }
            return id
        }

        /**
         * Reads Settings.Secure.ANDROID_ID once and reuses the cached field after that. Any
         * exception returns an empty string without caching it.
         */
        fun readAndroidId(ctx: Context): String {
            try {
                if (TextUtils.isEmpty(androidId)) {
                    androidId = Settings.Secure.getString(
                        ctx.getContentResolver(),
                        Settings.Secure.ANDROID_ID
                    )
                }
                return androidId
            } catch (e: Exception) {
            }

            return ""
        }
    }

}
