// Replacement for the HTTP part of xUtils 2, written for this project; not the real library.
// All callbacks run on the Android main thread: onStart, then onSuccess or onFailure.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * xUtils' RequestCallBack also has onLoading and onCancelled callbacks; this class has neither.
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** msg is the response body for an HTTP error (its status message when the body is empty), else the error text. */
    public abstract void onFailure(HttpException error, String msg);
}
