/*
 * Sends url-encoded form data over HttpURLConnection and returns the response body as text. The
 * map overload encodes with praseMap and then calls the string overload. The string overload
 * throws on any non-200 status or I/O failure.
 */
package com.fxlib.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

/**
 * Form requests to the SDK's server.
 */
public class FJHttp {
    /**
     * Used for both the connect and the read timeout, so each phase may take up to 15 seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    public static String request(String url, Map<String, String> params, String method) throws Exception {
        return request(url, praseMap(params, "UTF-8"), method);
    }

    /**
     * Sends the url-encoded params as the request body and returns the response body.
     */
    public static String request(String url, String params, String method) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Locale.ROOT keeps the upper-casing independent of the device locale; for example,
            // "post" becomes "POST".
            conn.setRequestMethod(method.toUpperCase(Locale.ROOT));
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(params.getBytes("UTF-8"));
            }
            // Blocks until the status line arrives.
            int code = conn.getResponseCode();
            // Any other success code, such as 201 or 204, also throws.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                // Decoding once at the end keeps multi-byte characters that straddle the 4096-byte
                // chunks intact.
                return body.toString("UTF-8");
            }
        } finally {
            // Runs on success and after every throw above.
            conn.disconnect();
        }
    }

    /**
     * Joins the map as key=value pairs with '&', each part url-encoded in charset; a null value is
     * sent empty.
     */
    public static String praseMap(Map<String, String> params, String charset) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), charset)).append('=');
            // Example: {"a": "x y", "b": null} gives "a=x+y&b=", with the pairs in the map's
            // iteration order.
            sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), charset));
        }
        return sb.toString();
    }
}
