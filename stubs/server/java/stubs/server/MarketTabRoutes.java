// Stand-in for the exchange server (the project's stub server), not the real server.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The market tab's paths and streams: the product types (seed "marketTab.productTypes") and, on
 * every trade in MarketState, a ticker on "/!1dStat" ([symbol, open, high, low, close, volume,
 * tradedMoney]) and, for each index holding the product, {"e":"index","E":time,"k":{"I":indexId,"c":close}}
 * on "/!index". The list and the watch-list are MarketRoutes' paths.
 */
public class MarketTabRoutes implements Routes {

	@Override
	public void register(final StubServer server) {
		server.route("/product/getProductTypes.html", req -> Reply.json(server.seed("marketTab").getJSONArray("productTypes")));
		MarketState.TRADE_LISTENERS.put(server, (m, symbol) -> {
			JSONObject q = m.quote(symbol);
			JSONArray ticker = new JSONArray();
			for (String k : new String[]{"symbol", "open", "high", "low", "close", "volume", "tradedMoney"}) {
				ticker.add(q.get(k));
			}
			server.push("/!1dStat", ticker.toJSONString());
			for (String indexId : m.indexIds()) {
				for (JSONObject c : m.constituents(indexId)) {
					if (symbol.equals(c.getString("symbol"))) {
						JSONObject k = new JSONObject(true);
						k.put("I", indexId);
						k.put("c", m.indexQuote(indexId).getString("close"));
						JSONObject msg = new JSONObject(true);
						msg.put("e", "index");
						msg.put("E", System.currentTimeMillis());
						msg.put("k", k);
						server.push("/!index", msg.toJSONString());
					}
				}
			}
		});
	}
}
