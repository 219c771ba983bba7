// Stand-in for the exchange server (the project's stub server), not the real server.
package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Start-up paths: server time, websocket addresses, start-up banner, token check, app version. */
public class PublicRoutes implements Routes {

	@Override
	public void register(final StubServer server) {
		server.route("/exchange/public/serverTime", req -> Reply.text(String.valueOf(System.currentTimeMillis())));
		// The app appends "/!1dStat", "/<symbol>@depth", "/<listenKey>", "/!index" to these.
		server.route("/exchange/public/wssUrl", req -> Reply.text(server.wssUrl()));
		server.route("/exchange/public/userUrl", req -> Reply.text(server.wssUrl()));
		server.route("/exchange/public/mktdataWssUrl", req -> Reply.text(server.wssUrl()));
		server.route("/banner/getBannerByCode.html", req -> {
			JSONArray out = new JSONArray();
			for (Object o : server.seed("public").getJSONArray("banner")) {
				JSONObject b = (JSONObject) o;
				if (b.getString("code").equals(req.param("code"))) {
					JSONObject item = new JSONObject();
					item.put("id", b.get("id"));
					item.put("picture", b.get("picture"));
					// the ad page is a page of this server: its full address
					item.put("url", server.baseUrl() + b.getString("url"));
					out.add(item);
				}
			}
			return Reply.json(out);
		});
		server.route("/user/verifyToken.html", req -> {
			String userId = req.param("userId");
			String token = req.param("token");
			JSONObject out = new JSONObject();
			out.put("success", userId != null && token != null && userId.equals(server.state().tokens.get(token)));
			return Reply.json(out);
		});
		server.route("/banner/start.png", req -> Reply.bytes(resource("/start-banner.png"), "image/png"));
		server.route("/banner/ad.html", req -> Reply.html("<html><head><title>活动</title></head><body><h1>活动</h1></body></html>"));
		server.route("/telephone/getAndroidVersion.html", req -> {
			JSONObject out = (JSONObject) server.seed("public").getJSONObject("androidVersion").clone();
			// the update file is served by this server: its full address
			out.put("downloadUrl", server.baseUrl() + out.getString("downloadUrl"));
			return Reply.json(out);
		});
		// the update file: 20 KB standing in for the package, not an installable one
		server.route("/download/yinli.apk", req -> {
			byte[] b = new byte[20480];
			Arrays.fill(b, (byte) 'A');
			return Reply.bytes(b, "application/vnd.android.package-archive");
		});
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = PublicRoutes.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}
}
