// Stand-in for the exchange server (the project's stub server), not the real server.
package stubs.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** One HTTP request: query string and urlencoded form body merged into one parameter map. */
public class Request {
	public final String method;
	public final String path;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final String body;

	public Request(String method, String path, String query, String body, boolean formBody) {
		this.method = method;
		this.path = path;
		this.body = body;
		parse(query);
		if (formBody) {
			parse(body);
		}
	}

	private void parse(String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public String method() {
		return method;
	}

	public String path() {
		return path;
	}

	public String param(String name) {
		return params.get(name);
	}

	public Map<String, String> params() {
		return params;
	}

	public String body() {
		return body;
	}
}
