// Replacement for the HTTP part of xUtils 2, written for this project; not the real library.
// result is the body text for send(...), the written File for download(...).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    /**
     * xUtils' ResponseInfo also carries the status code and headers; this one keeps only result.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
