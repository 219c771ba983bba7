/*
 * Static wrapper that builds one shared OkHttp client and Retrofit instance and sends String
 * requests through HttpService. init must run before any get or post, because those methods
 * dereference httpService. Each call merges the shared parameters into the caller's map, queues
 * the request and reports through an HttpListener on the main thread. The Call is returned so that
 * callers can cancel it.
 */
package com.elnovo.bijie.http;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HttpUtils {
	private static final int ON_FAILTURE = -1;
	private static final int CONNECT_TIME_OUT = 10;
	private static final int READ_TIME_OUT = 60;
	private static final int WRITE_TIME_OUT = 10;

	private static OkHttpClient okHttpClient;
	private static Retrofit retrofitSingle;
	private static HttpService httpService;

	private static Map<String, String> generalParams;

	/**
	 * Only the first call builds the client; a later call with a different baseUrl is ignored.
	 */
	public static void init(String baseUrl) {
		if (retrofitSingle == null) {
			okHttpClient = new OkHttpClient.Builder().retryOnConnectionFailure(true).writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
					.connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS).readTimeout(READ_TIME_OUT, TimeUnit.SECONDS).build();
			retrofitSingle = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(StringConverterFactory.create()).client(okHttpClient)
					// callbacks on the main thread, as Retrofit does on a device (it only detects Dalvik)
					.callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
			httpService = retrofitSingle.create(HttpService.class);
		}
	}

	/**
	 * Keeps the reference itself, so later changes to that map reach later requests.
	 */
	public static void addGeneralParams(Map<String, String> params) {
		generalParams = params;
	}

	/**
	 * Writes the shared entries into the caller's map in place; on a duplicate key the shared
	 * value replaces the caller's.
	 */
	private static Map<String, String> dealWithParams(Map<String, String> params) {
		if (generalParams != null) {
			Set<Map.Entry<String, String>> entrySet = generalParams.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				params.put(entry.getKey(), entry.getValue());
			}
		}

		return params;
	}

	private static void doRequest(Call<String> request, final HttpListener listener) {
		// Runs on the calling thread before the request is queued.
		listener.onStart();

		request.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				if (response.isSuccessful()) {
					listener.onSuccess(response.body());
				} else {
					// HTTP errors pass their status code; transport failures below pass
					// ON_FAILTURE, which is -1.
					listener.onFailture(response.code(), response.message());
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				// A cancelled call reports nothing, so its listener gets no final callback.
				if (!call.isCanceled())
					listener.onFailture(ON_FAILTURE, t.getMessage());
			}
		});
	}

	public static Call<String> get(String url, HttpListener listener) {
		Call<String> request = httpService.get(url);

		doRequest(request, listener);

		return request;
	}

	public static Call<String> get(String url, Map<String, String> params, HttpListener listener) {
		params = dealWithParams(params);

		Call<String> request = httpService.get(url, params);

		doRequest(request, listener);

		return request;
	}

	public static Call<String> post(String url, HttpListener listener) {
		Call<String> request = httpService.post(url);

		doRequest(request, listener);

		return request;
	}

	public static Call<String> post(String url, Map<String, String> params, HttpListener listener) {
		params = dealWithParams(params);

		Call<String> request = httpService.post(url, params);

		doRequest(request, listener);

		return request;
	}
}
