/*
 * Sends form-encoded POST requests to the SDK server and parses the reply as JSON. The sdkapi.base
 * system property can redirect the base address, and the tests set it to a local server.
 */
package com.mf.sdk.callback

import android.util.Log
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object HttpClient {
    object HttpRequester {
        private const val API_BASE = "https://sdkapi.example"

        /**
         * Form POST; the answer as JSON, or null when the network fails. The system property
         * sdkapi.base, when set, takes the place of the API_BASE prefix.
         */
        fun post(url: String, params: Map<String, Any>): JSONObject? {
            val base = System.getProperty("sdkapi.base")
            // With sdkapi.base set to B, API_BASE followed by /v1/auth/createOrder becomes B
            // followed by /v1/auth/createOrder. URLs that don't start with API_BASE go out
            // unchanged.
            val target = if (!base.isNullOrEmpty() && url.startsWith(API_BASE)) base + url.substring(API_BASE.length) else url
            // Each key and value is URL-encoded as UTF-8, values through toString, so a=\"x y\"
            // and n=2 become a=x+y&n=2. An empty map sends an empty body.
            val body = params.entries.joinToString("&") {
                URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value.toString(), "UTF-8")
            }
            val text = try {
                val connection = URL(target).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                // An error status makes inputStream throw an IOException, so it returns null just
                // like a network failure.
                connection.inputStream.bufferedReader().use { it.readText() }
            } catch (e: IOException) {
                Log.d("HttpRequester", "post $target: $e")
                return null
            }
            // A reply that isn't JSON throws a JSONException to the caller, since only IOException
            // is caught.
            return JSONObject(text)
        }
    }
}
