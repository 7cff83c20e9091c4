/*
 * Fetches a URL with a blocking HTTP GET and gives back the body decoded as UTF-8, or null on any
 * failure.
 */
package com.evtalix.connector.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

    /**
     * HTTP GET，返回响应正文；失败返回 null
     */
    public static String sendGetRequest(String requestUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            // Connecting and each read wait up to 10 s before throwing, which lands in the catch
            // and returns null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getInputStream throws for an error status such as 404, so that case also returns
            // null rather than the error body.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The body is copied in 4096-byte chunks until read returns -1 at the end of the
            // stream.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            H5GameLog.showLogE("sendGetRequest -> " + e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
