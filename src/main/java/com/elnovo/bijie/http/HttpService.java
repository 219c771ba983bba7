/*
 * Retrofit endpoints that return raw String bodies and take the URL at call time, so one interface
 * serves any path. The query maps are marked encoded, so values are sent as given and must already
 * be URL-encoded. The POST variants also put their parameters in the query string, not in a form
 * body.
 */
package com.elnovo.bijie.http;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface HttpService {
	
	@GET
	Call<String> get(@Url String url);

	@GET
	Call<String> get(@Url String url, @QueryMap(encoded = true) Map<String, String> params);
	
	@GET
	Call<String> get(@Url String url, @QueryMap(encoded = true) Map<String, String> params, @HeaderMap Map<String, String> headers);

	@POST
	Call<String> post(@Url String url);

	@POST
	Call<String> post(@Url String url, @QueryMap(encoded = true) Map<String, String> params);
	
	@POST
	Call<String> post(@Url String url, @QueryMap(encoded = true) Map<String, String> params, @HeaderMap Map<String, String> headers);
}
