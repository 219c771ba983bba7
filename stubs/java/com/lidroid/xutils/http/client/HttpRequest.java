// Replacement for the HTTP part of xUtils 2, written for this project; not the real library.
// Only the request methods the app uses.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
