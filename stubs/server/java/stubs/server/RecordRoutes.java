// Stand-in for the exchange server (the project's stub server), not the real server.
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The account tab's paths: positions per product, the deposit/withdraw sign-in state, and the
 * record lists (orders, trades, allotments, subscriptions), each filtered by user, by the
 * start/end (epoch ms) and page/rows the screens send, newest first. The lists live in State
 * (positions, orders, trades, purchases) so the trading and raise routes add to them; the
 * seed's "records" section fills them at start, with "daysAgo" standing for a time.
 */
public class RecordRoutes implements Routes {

	@Override
	public void register(final StubServer server) {
		final State state = server.state();
		JSONObject seed = server.seed("records");
		for (Map.Entry<String, Object> e : seed.getJSONObject("positions").entrySet()) {
			for (Object p : (JSONArray) e.getValue()) {
				state.positions(e.getKey()).add((JSONObject) p);
			}
		}
		state.orders.addAll(timed(seed.getJSONArray("orders"), "time"));
		state.trades.addAll(timed(seed.getJSONArray("trades"), "time"));
		state.purchases.addAll(timed(seed.getJSONArray("purchases"), "purchaseDate"));
		final boolean signOn = seed.getBooleanValue("signOn");

		server.route("/exchange/private/userAsset", req -> {
			String userId = userId(state, req);
			return userId == null ? AccountRoutes.refused() : Reply.json(state.positions(userId));
		});
		// "1": deposits and withdrawals are open now (the app sends no parameters)
		server.route("/sign/isSignOn.html", req -> Reply.json(Collections.singletonMap("msg", signOn ? "1" : "0")));
		server.route("/exchange/private/allOrders", req -> list(state, req, state.orders, "time", null));
		server.route("/exchange/private/userTrades", req -> list(state, req, state.trades, "time", null));
		// allotment numbers: the purchases that were given numbers
		server.route("/project/getLotterylist.html", req -> list(state, req, state.purchases, "purchaseDate", "startNum"));
		// a user's purchases (optionally of one type), or with projectId alone a project's ("rows")
		server.route("/project/getpurchaselist.html", req -> {
			if (req.param("token") == null && req.param("projectId") != null) {
				return Reply.json(Collections.singletonMap("rows", select(state.purchases, "projectId", req.param("projectId"))));
			}
			List<JSONObject> of = req.param("type") == null ? state.purchases : select(state.purchases, "type", req.param("type"));
			return list(state, req, of, "purchaseDate", null);
		});
	}

	/** The id of the user the request's token belongs to, or null. */
	static String userId(State state, Request req) {
		JSONObject u = AccountRoutes.user(state, req);
		return u == null ? null : u.getString("userId");
	}

	/** The user's records in [start, end), newest first, one page; a record lacking need is left out. */
	private static Reply list(State state, Request req, List<JSONObject> all, String timeKey, String need) {
		String userId = userId(state, req);
		if (userId == null) {
			return AccountRoutes.refused();
		}
		long start = bound(req.param("start"), Long.MIN_VALUE);
		long end = bound(req.param("end"), Long.MAX_VALUE);
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject r : all) {
			long t = r.getLongValue(timeKey);
			if (userId.equals(r.getString("userId")) && t >= start && t < end && (need == null || r.get(need) != null)) {
				mine.add(r);
			}
		}
		mine.sort((a, b) -> Long.compare(b.getLongValue(timeKey), a.getLongValue(timeKey)));
		int rows = (int) bound(req.param("rows"), 20);
		int from = (int) Math.max(0, bound(req.param("page"), 1) - 1) * rows;
		JSONObject out = new JSONObject();
		out.put("data", mine.subList(Math.min(from, mine.size()), Math.min(from + rows, mine.size())));
		out.put("total", mine.size());
		return Reply.json(out);
	}

	private static List<JSONObject> select(List<JSONObject> all, String key, String value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : all) {
			if (value.equals(r.getString(key))) {
				out.add(r);
			}
		}
		return out;
	}

	private static long bound(String s, long absent) {
		return s == null || s.isEmpty() ? absent : Long.parseLong(s);
	}

	/** Seed records with "daysAgo" get their time (epoch ms, as a string) counted back from now. */
	private static List<JSONObject> timed(JSONArray seed, String timeKey) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : seed) {
			JSONObject r = (JSONObject) ((JSONObject) o).clone();
			r.put(timeKey, String.valueOf(System.currentTimeMillis() - r.getLongValue("daysAgo") * 86400000L));
			r.remove("daysAgo");
			out.add(r);
		}
		return out;
	}
}
