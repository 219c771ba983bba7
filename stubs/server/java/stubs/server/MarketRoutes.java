// Stand-in for the exchange server (the project's stub server), not the real server.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Quote and chart paths: product list and detail, index constituents, description page, snapshot
 * flags, session open time, klines, depth, trades, the kline websocket address and the watch-list.
 * Everything is read from MarketState, which also pushes the websocket streams.
 */
public class MarketRoutes implements Routes {

	@Override
	public void register(final StubServer server) {
		server.route("/exchange/public/klineUrl", req -> Reply.text(server.wssUrl()));
		// ?indexId= one index, ?symbol= one product, else the list (of one productType; indexes with index=true)
		server.route("/exchange/public/product", req -> {
			MarketState m = MarketState.of(server);
			JSONArray data = new JSONArray();
			if (req.param("indexId") != null) {
				addIfFound(data, m.indexQuote(req.param("indexId")));
			} else if (req.param("symbol") != null) {
				addIfFound(data, m.quote(req.param("symbol")));
			} else {
				data.addAll(m.quotes(req.param("productType"), "true".equals(req.param("index"))));
			}
			return Reply.json(wrap(data));
		});
		server.route("/exchange/public/getSymbolByIndexId", req -> {
			JSONArray data = new JSONArray();
			data.addAll(MarketState.of(server).constituents(req.param("indexId")));
			return Reply.json(wrap(data));
		});
		server.route("/product/getDescById.html", req -> {
			MarketState m = MarketState.of(server);
			JSONObject q = m.quote(req.param("symbol"));
			if (q == null) {
				return Reply.status(404, "no such product");
			}
			return Reply.html("<html><head><meta charset=\"utf-8\"></head><body><h3>" + q.getString("name") + "（"
					+ q.getString("symbol") + "）</h3><p>" + m.description(req.param("symbol")) + "</p></body></html>");
		});
		// "true" while a product is not trading: the book then comes from depthSnapshot
		server.route("/exchange/public/productSnapshot", req -> {
			JSONObject q = MarketState.of(server).quote(req.param("symbol"));
			return q == null ? unknown() : Reply.text(String.valueOf(!"TRADING".equals(q.getString("status"))));
		});
		server.route("/exchange/public/indexSnapshot", req ->
				MarketState.of(server).indexQuote(req.param("indexId")) == null ? unknown() : Reply.text("false"));
		server.route("/exchange/public/lastOpenTime", req -> MarketState.of(server).quote(req.param("symbol")) == null ? unknown()
				: Reply.text(String.valueOf(MarketState.of(server).openTime())));
		server.route("/exchange/public/lastIndexOpenTime", req -> MarketState.of(server).indexQuote(req.param("indexId")) == null
				? unknown() : Reply.text(String.valueOf(MarketState.of(server).openTime())));
		server.route("/api/v1/klines", req -> klines(server, req, req.param("symbol"), null));
		server.route("/api/v1/indexKlines", req -> klines(server, req, null, req.param("indexId")));
		server.route("/api/v1/depth", req -> depth(server, req));
		server.route("/exchange/public/depthSnapshot", req -> depth(server, req));
		server.route("/api/v1/aggTrades", req -> {
			MarketState m = MarketState.of(server);
			if (m.quote(req.param("symbol")) == null) {
				return unknown();
			}
			return Reply.json(m.aggTrades(req.param("symbol"), number(req, "startTime"), number(req, "endTime"),
					req.param("limit") == null ? 500 : Integer.valueOf(req.param("limit"))));
		});
		server.route("/exchange/private/portfolios", req -> {
			String userId = user(server, req);
			if (userId == null) {
				return Reply.status(401, "unauthorized");
			}
			MarketState m = MarketState.of(server);
			JSONArray data = new JSONArray();
			for (String symbol : m.portfolio(userId).toArray(new String[0])) {
				addIfFound(data, m.quote(symbol));
			}
			return Reply.json(wrap(data));
		});
		server.route("/exchange/private/addPortfolio", req -> {
			String userId = user(server, req);
			if (userId == null) {
				return Reply.status(401, "unauthorized");
			}
			MarketState m = MarketState.of(server);
			if (m.quote(req.param("symbol")) == null) {
				return result(false, "产品不存在");
			}
			return m.portfolio(userId).add(req.param("symbol")) ? result(true, "添加成功") : result(false, "已在自选中");
		});
		server.route("/exchange/private/deletePortfolio", req -> {
			String userId = user(server, req);
			if (userId == null) {
				return Reply.status(401, "unauthorized");
			}
			return MarketState.of(server).portfolio(userId).remove(req.param("symbol")) ? result(true, "删除成功")
					: result(false, "不在自选中");
		});
	}

	private static Reply klines(StubServer server, Request req, String symbol, String indexId) {
		JSONArray rows = MarketState.of(server).klines(symbol, indexId, req.param("interval"), number(req, "startTime"),
				number(req, "endTime"), req.param("limit") == null ? null : Integer.valueOf(req.param("limit")));
		return rows == null ? unknown() : Reply.json(rows);
	}

	private static Reply depth(StubServer server, Request req) {
		MarketState m = MarketState.of(server);
		return m.quote(req.param("symbol")) == null ? unknown() : Reply.json(m.depth(req.param("symbol")));
	}

	/** The user whose token came with the request, when it is the userId sent. */
	private static String user(StubServer server, Request req) {
		String userId = req.param("userId");
		return userId != null && userId.equals(server.state().tokens.get(String.valueOf(req.param("token")))) ? userId : null;
	}

	private static void addIfFound(JSONArray data, JSONObject quote) {
		if (quote != null) {
			data.add(quote);
		}
	}

	private static JSONObject wrap(JSONArray data) {
		JSONObject out = new JSONObject(true);
		out.put("success", true);
		out.put("data", data);
		return out;
	}

	private static Reply result(boolean success, String msg) {
		JSONObject out = new JSONObject(true);
		out.put("success", success);
		out.put("msg", msg);
		return Reply.json(out);
	}

	private static Reply unknown() {
		return Reply.status(400, "{\"code\":-1121,\"msg\":\"Invalid symbol.\"}");
	}

	private static Long number(Request req, String name) {
		return req.param(name) == null || req.param(name).isEmpty() ? null : Long.valueOf(req.param(name));
	}
}
