// Replacement for the HTTP part of xUtils 2, written for this project; not the real library.
// Query-string parameters are appended to the URL for every method; body parameters are sent as an
// urlencoded form body, on POST only.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> queryParams = new ArrayList<String[]>();
    private final List<String[]> bodyParams = new ArrayList<String[]>();

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    String appendTo(String url) {
        if (queryParams.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? '&' : '?') + encode(queryParams);
    }

    /** The body parameters as an urlencoded form, or null when there are none. */
    String formBody() {
        return bodyParams.isEmpty() ? null : encode(bodyParams);
    }

    /**
     * This stub always encodes as UTF-8, while xUtils' RequestParams can take another charset in
     * its constructor.
     */
    private static String encode(List<String[]> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=');
                if (p[1] != null) {
                    sb.append(URLEncoder.encode(p[1], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return sb.toString();
    }
}
