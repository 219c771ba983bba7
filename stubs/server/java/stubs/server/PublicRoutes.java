// Stand-in for the exchange server (the project's stub server), not the real server.
package stubs.server;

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
					item.put("url", b.get("url"));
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
		server.route("/telephone/getAndroidVersion.html", req -> Reply.json(server.seed("public").getJSONObject("androidVersion")));
	}
}
