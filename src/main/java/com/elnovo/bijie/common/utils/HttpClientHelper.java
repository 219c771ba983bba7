/*
 * Blocking HTTP calls over HttpURLConnection with 10-second connect and read timeouts. POST sends
 * the map as a UTF-8 form body through post; GET appends it as a query string. Both read the reply
 * as UTF-8 text. Failures are caught and printed, and they surface as null text or a zero status
 * code rather than as exceptions.
 */
package com.elnovo.bijie.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 同步HTTP请求，须在子线程调用。url按给出的原样使用（调用方传完整地址）。
 */
public class HttpClientHelper {

    /**
     * Milliseconds, applied to both connecting and reading.
     */
    private static final int TIME_OUT = 10000;

    /**
     * 表单(application/x-www-form-urlencoded)POST；返回HTTP状态码和正文（出错时的正文也读出）。
     * 连接失败时返回的model状态码为0、正文为null。
     */
    public static HttpClientHelperModel getStringFromPost(Context context, String url, HashMap<String, String> map) {
        HttpClientHelperModel model = new HttpClientHelperModel();
        try {
            HttpURLConnection conn = post(url, map);
            model.setCode(conn.getResponseCode());
            // Statuses of 400 and above deliver their body through getErrorStream, which may be
            // null when there is no body.
            InputStream in = model.getCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            model.setMsg(in == null ? null : read(in));
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 表单POST；状态码200时返回正文，否则返回null
     */
    public static String getStringFromPost(Context context, String url, Map<String, String> map) {
        try {
            return body(post(url, map));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * GET，参数拼在查询串里；状态码200时返回正文，否则返回null
     */
    public static String getStringFromGet(Context context, String url, Map<String, String> map) {
        String query = encode(map);
        // An empty or null map leaves the url unchanged, with no trailing question mark.
        return getStringFromGet(context, query.length() == 0 ? url : url + "?" + query);
    }

    public static String getStringFromGet(Context context, String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            return body(conn);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static HttpURLConnection post(String url, Map<?, ?> map) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // Opening the output stream connects. The status is only read later, through
        // getResponseCode.
        OutputStream out = conn.getOutputStream();
        out.write(encode(map).getBytes("UTF-8"));
        out.close();
        return conn;
    }

    private static String body(HttpURLConnection conn) throws Exception {
        try {
            // Any status other than 200, even another 2xx, yields null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return read(conn.getInputStream());
        } finally {
            // The connection is released whether reading succeeds or throws.
            conn.disconnect();
        }
    }

    /**
     * k1=v1&k2=v2，UTF-8编码；值为null时发送空值
     */
    private static String encode(Map<?, ?> map) {
        StringBuilder sb = new StringBuilder();
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                Object value = entry.getValue();
                try {
                    // Example: {a=1, b=x y} encodes as a=1&b=x+y. Pairs follow the map's iteration
                    // order, which a HashMap does not fix.
                    sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The whole body is buffered in memory before it is decoded as UTF-8.
        return bytes.toString("UTF-8");
    }
}
