// Replacement for the HTTP part of xUtils 2, written for this project; not the real library.
// Query-string parameters only: they are appended to the URL for every method.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> queryParams = new ArrayList<String[]>();

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    String appendTo(String url) {
        if (queryParams.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        try {
            for (String[] p : queryParams) {
                sb.append(sep).append(URLEncoder.encode(p[0], "UTF-8")).append('=');
                if (p[1] != null) {
                    sb.append(URLEncoder.encode(p[1], "UTF-8"));
                }
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return sb.toString();
    }
}
