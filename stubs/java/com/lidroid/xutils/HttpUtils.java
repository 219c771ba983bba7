// Replacement for the HTTP part of xUtils 2, written for this project; not the real library.
// Only the members the app calls. Requests run with HttpURLConnection on a thread pool;
// callbacks are posted to the Android main thread (see http.HttpHandler). No cache, no retries.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

    /** There is no cache here; the switch is taken and has no effect. */
    public static final HttpCache sHttpCache = new HttpCache();

    public static class HttpCache {
        public void setEnabled(HttpRequest.HttpMethod method, boolean enabled) {
        }
    }

    private int threadPoolSize = 3;
    private int timeout = 15000;
    private int soTimeout = 15000;
    private String charset = "UTF-8";
    private ExecutorService executor;

    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        return this;
    }

    public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
        return this;
    }

    public HttpUtils configRequestRetryCount(int count) {
        return this;
    }

    /** Takes effect if set before the first request of this instance. */
    public HttpUtils configRequestThreadPoolSize(int size) {
        threadPoolSize = size;
        return this;
    }

    public HttpUtils configResponseTextCharset(String charset) {
        this.charset = charset;
        return this;
    }

    /** Connect timeout in ms. */
    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /** Read timeout in ms. */
    public HttpUtils configSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        return new HttpHandler<T>(method, url, params, null, timeout, soTimeout, charset, callBack).start(executor());
    }

    /** GETs url and writes the body to the file target; onSuccess gets that File. */
    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        return new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, target, timeout, soTimeout, charset, callBack).start(executor());
    }

    /**
     * Each HttpUtils builds its own pool on its first request. In xUtils 2, all instances share
     * one static executor.
     */
    private synchronized ExecutorService executor() {
        if (executor == null) {
            ThreadPoolExecutor pool = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), r -> {
                        Thread t = new Thread(r, "HttpUtils");
                        t.setDaemon(true);
                        return t;
                    });
            pool.allowCoreThreadTimeOut(true);
            executor = pool;
        }
        return executor;
    }
}
