// Stand-in for the exchange server (the project's stub server), not the real server.
package stubs.server;

import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;

/** One HTTP reply: status code, content type and body. */
public class Reply {
	public final int code;
	public final String contentType;
	public final byte[] body;

	private Reply(int code, String contentType, byte[] body) {
		this.code = code;
		this.contentType = contentType;
		this.body = body;
	}

	public static Reply json(Object o) {
		return new Reply(200, "application/json;charset=UTF-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
	}

	public static Reply text(String s) {
		return new Reply(200, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply html(String s) {
		return new Reply(200, "text/html;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply bytes(byte[] b, String contentType) {
		return new Reply(200, contentType, b);
	}

	public static Reply status(int code, String text) {
		return new Reply(code, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
