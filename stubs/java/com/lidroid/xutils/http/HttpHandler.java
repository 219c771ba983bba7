// Replacement for the HTTP part of xUtils 2, written for this project; not the real library.
// One request: runs on a pool thread with HttpURLConnection and posts its callbacks to the
// Android main thread in the order onStart, then onSuccess or onFailure.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

public class HttpHandler<T> implements Runnable {

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final String formBody;
    private final String target;
    private final int timeout;
    private final int soTimeout;
    private final String charset;
    private final RequestCallBack<T> callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    /** target == null: the body is read as text in charset; else it is written to that file. */
    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, String target,
                       int timeout, int soTimeout, String charset, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = params == null ? url : params.appendTo(url);
        this.formBody = params == null ? null : params.formBody();
        this.target = target;
        this.timeout = timeout;
        this.soTimeout = soTimeout;
        this.charset = charset;
        this.callBack = callBack;
    }

    public HttpHandler<T> start(Executor executor) {
        post(callBack::onStart);
        executor.execute(this);
        return this;
    }

    /** No callback runs after this (call it on the main thread). */
    public void cancel() {
        cancelled = true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (cancelled) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method.name());
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(soTimeout);
            if (method == HttpRequest.HttpMethod.POST) {
                byte[] body = formBody == null ? new byte[0] : formBody.getBytes("UTF-8");
                if (formBody != null) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                }
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                InputStream err = conn.getErrorStream();
                String body = err == null ? "" : new String(readAll(err), charset);
                String message = conn.getResponseMessage();
                HttpException e = new HttpException(status, message);
                // When the error response has a body, onFailure gets that body as its message and
                // falls back to the status text. xUtils 2 passes the exception's message, which is
                // the reason phrase.
                String msg = body.isEmpty() ? message : body;
                post(() -> callBack.onFailure(e, msg));
                return;
            }
            Object result;
            if (target == null) {
                result = new String(readAll(conn.getInputStream()), charset);
            } else {
                File file = new File(target);
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                // The body is copied in one go. RequestCallBack.onLoading is never called and a
                // partial file is never resumed, both of which the xUtils download supports.
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    in.transferTo(out);
                }
                result = file;
            }
            ResponseInfo<T> info = new ResponseInfo<T>((T) result);
            post(() -> callBack.onSuccess(info));
        } catch (Exception e) {
            HttpException he = new HttpException(e);
            String msg = e.getMessage() != null ? e.getMessage() : e.toString();
            post(() -> callBack.onFailure(he, msg));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void post(Runnable r) {
        mainHandler.post(() -> {
            if (!cancelled) {
                r.run();
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            is.transferTo(out);
            return out.toByteArray();
        }
    }
}
