// Stand-in for the exchange server (the project's stub server), not the real server.
package stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Trading paths: the listen key and the user stream ("/LISTENKEY": outboundAccountInfo and
 * executionReport pushes), last price, limit orders matched against MarketState's book, open
 * orders, cancel, the user's holdings and the news page. An order freezes the money (buys, with
 * the user's buyerCommission) or the quantity (sells); a crossing order trades at the resting
 * prices, the seeded liquidity of a level first, then users' orders in time order; the rest stays
 * open in the book. Holdings are seeded from the "trading" section; orders and per-user trades are
 * kept here for the history paths (of(server)).
 */
public class TradingRoutes implements Routes {
	private static final Map<StubServer, TradingRoutes> STATES = new ConcurrentHashMap<StubServer, TradingRoutes>();
	private static final Set<String> OPEN = new LinkedHashSet<String>(java.util.Arrays.asList("NEW", "PARTIALLY_FILLED"));

	private StubServer server;
	private State state;
	/** userId → symbol → {free, freeze, locked, withdrawing, cost} */
	private final Map<String, Map<String, JSONObject>> holdings = new LinkedHashMap<String, Map<String, JSONObject>>();
	/** every order, oldest first */
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	/** every fill, per side: {time, orderId, userId, symbol, productName, side, price, qty, fee} */
	private final List<JSONObject> trades = new ArrayList<JSONObject>();
	private final Map<String, String> listenKeys = new ConcurrentHashMap<String, String>();
	private long nextOrderId = 1;

	public static TradingRoutes of(StubServer server) {
		return STATES.get(server);
	}

	@Override
	public void register(final StubServer server) {
		this.server = server;
		this.state = server.state();
		STATES.put(server, this);
		JSONObject seed = server.seed("trading");
		JSONObject assets = seed.getJSONObject("holdings");
		for (String userId : assets.keySet()) {
			JSONObject h = assets.getJSONObject(userId);
			for (String symbol : h.keySet()) {
				holding(userId, symbol).putAll(h.getJSONObject(symbol));
			}
		}

		server.route("/exchange/private/startStream", req -> {
			String userId = user(req);
			if (userId == null) {
				return AccountRoutes.refused();
			}
			String key = UUID.randomUUID().toString().replace("-", "");
			listenKeys.put(key, userId);
			JSONObject out = new JSONObject();
			out.put("listenKey", key);
			return Reply.json(out);
		});
		server.route("/exchange/public/short/price", req -> {
			MarketState m = MarketState.of(server);
			if (m.quote(req.param("symbol")) == null) {
				return error("产品不存在");
			}
			JSONObject out = new JSONObject();
			out.put("p", plain(m.lastPrice(req.param("symbol"))));
			out.put("c", plain(m.prevClose(req.param("symbol"))));
			return Reply.json(out);
		});
		server.route("/exchange/private/order", req -> {
			String userId = user(req);
			return userId == null ? AccountRoutes.refused() : order(userId, req);
		});
		server.route("/exchange/private/openOrders", req -> {
			String userId = user(req);
			if (userId == null) {
				return AccountRoutes.refused();
			}
			JSONArray data = new JSONArray();
			for (JSONObject o : orders(userId)) {
				if (OPEN.contains(o.getString("status"))) {
					data.add(o);
				}
			}
			JSONObject out = new JSONObject();
			out.put("data", data);
			return Reply.json(out);
		});
		server.route("/exchange/private/deleteOrder", req -> {
			String userId = user(req);
			return userId == null ? AccountRoutes.refused() : cancel(userId, req.param("orderId"));
		});
		server.route("/exchange/private/userAsset", req -> {
			String userId = user(req);
			return userId == null ? AccountRoutes.refused() : Reply.json(assets(userId));
		});
		server.route("/node/getDetailById.html", req -> {
			for (Object o : seed.getJSONArray("news")) {
				JSONObject n = (JSONObject) o;
				if (n.getString("id").equals(req.param("nodeId"))) {
					return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + n.getString("title")
							+ "</title></head><body><p>" + n.getString("content") + "</p></body></html>");
				}
			}
			return Reply.status(404, "no such news");
		});
	}

	/** The user's orders, oldest first (copies). */
	public synchronized List<JSONObject> orders(String userId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : orders) {
			if (o.getString("userId").equals(userId)) {
				out.add((JSONObject) o.clone());
			}
		}
		return out;
	}

	/** The user's fills, oldest first (copies). */
	public synchronized List<JSONObject> trades(String userId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : trades) {
			if (t.getString("userId").equals(userId)) {
				out.add((JSONObject) t.clone());
			}
		}
		return out;
	}

	/** Holdings in the app's Position form, each with the product's last price. */
	public synchronized JSONArray assets(String userId) {
		MarketState m = MarketState.of(server);
		JSONArray out = new JSONArray();
		Map<String, JSONObject> mine = holdings.get(userId);
		for (String symbol : mine == null ? new ArrayList<String>() : new ArrayList<String>(mine.keySet())) {
			JSONObject h = mine.get(symbol);
			if (qty(h, "free").add(qty(h, "freeze")).add(qty(h, "locked")).add(qty(h, "withdrawing")).signum() > 0) {
				JSONObject p = new JSONObject(true);
				p.put("productSymbol", symbol);
				p.put("productName", m.quote(symbol).getString("name"));
				for (String k : new String[]{"free", "freeze", "locked", "withdrawing"}) {
					p.put(k, qty(h, k).toPlainString());
				}
				p.put("cost", plain(h.getBigDecimal("cost")));
				p.put("price", plain(m.lastPrice(symbol)));
				out.add(p);
			}
		}
		return out;
	}

	private synchronized Reply order(String userId, Request req) {
		MarketState m = MarketState.of(server);
		String symbol = req.param("symbol");
		JSONObject quote = symbol == null ? null : m.quote(symbol);
		if (quote == null) {
			return error("产品不存在");
		}
		String side = req.param("side");
		if (!"LIMIT".equals(req.param("type")) || !("BUY".equals(side) || "SELL".equals(side))) {
			return error("不支持的委托类型");
		}
		BigDecimal price;
		BigDecimal qty;
		try {
			price = new BigDecimal(req.param("price")).setScale(2, RoundingMode.HALF_UP);
			qty = new BigDecimal(req.param("quantity"));
		} catch (Exception e) {
			return error("价格或数量有误");
		}
		if (price.signum() <= 0 || qty.signum() <= 0 || qty.stripTrailingZeros().scale() > 0) {
			return error("价格或数量有误");
		}
		if (price.compareTo(quote.getBigDecimal("maxPrice")) > 0 || price.compareTo(quote.getBigDecimal("minPrice")) < 0) {
			return error("价格超出涨跌停范围");
		}
		boolean buy = "BUY".equals(side);
		BigDecimal amount = cents(price.multiply(qty).multiply(feeFactor(userId)));
		if (buy) {
			if (!Balances.take(state, userId, amount)) {
				return error("可用余额不足");
			}
			addMoney(userId, "freeze", amount);
		} else {
			JSONObject h = holding(userId, symbol);
			if (qty(h, "free").compareTo(qty) < 0) {
				return error("可卖数量不足");
			}
			h.put("free", qty(h, "free").subtract(qty));
			h.put("freeze", qty(h, "freeze").add(qty));
		}
		JSONObject o = new JSONObject(true);
		o.put("orderId", String.valueOf(nextOrderId++));
		o.put("userId", userId);
		o.put("symbol", symbol);
		o.put("productName", quote.getString("name"));
		o.put("side", side);
		o.put("type", "LIMIT");
		o.put("price", price.toPlainString());
		o.put("origQty", qty.toPlainString());
		o.put("executedQty", "0");
		o.put("quote", "0");
		o.put("avgPrice", "0.00");
		o.put("status", "NEW");
		o.put("frozen", buy ? amount.toPlainString() : "0");
		o.put("time", String.valueOf(System.currentTimeMillis()));
		orders.add(o);
		Set<String> touched = new LinkedHashSet<String>();
		touched.add(userId);
		match(o, touched);
		BigDecimal rest = remaining(o);
		if (rest.signum() > 0) {
			Map<BigDecimal, BigDecimal> own = buy ? m.bids(symbol) : m.asks(symbol);
			BigDecimal level = own.get(price);
			m.setLevel(symbol, buy, price, level == null ? rest : level.add(rest));
		}
		pushAccounts(touched);
		return Reply.json(view(o));
	}

	/** Takes the other side of the book while its best price meets the order's limit. */
	private void match(JSONObject taker, Set<String> touched) {
		MarketState m = MarketState.of(server);
		String symbol = taker.getString("symbol");
		boolean buy = "BUY".equals(taker.getString("side"));
		BigDecimal limit = taker.getBigDecimal("price");
		for (Map.Entry<BigDecimal, BigDecimal> level : new ArrayList<Map.Entry<BigDecimal, BigDecimal>>(
				(buy ? m.asks(symbol) : m.bids(symbol)).entrySet())) {
			BigDecimal p = level.getKey();
			BigDecimal q = level.getValue();
			if (remaining(taker).signum() == 0 || (buy ? p.compareTo(limit) > 0 : p.compareTo(limit) < 0)) {
				break;
			}
			List<JSONObject> makers = new ArrayList<JSONObject>();
			BigDecimal house = q;
			for (JSONObject o : orders) {
				if (o != taker && OPEN.contains(o.getString("status")) && o.getString("symbol").equals(symbol)
						&& !o.getString("side").equals(taker.getString("side")) && o.getBigDecimal("price").compareTo(p) == 0) {
					makers.add(o);
					house = house.subtract(remaining(o));
				}
			}
			BigDecimal filled = house.min(remaining(taker)).max(BigDecimal.ZERO);
			if (filled.signum() > 0) {
				fill(taker, null, p, filled);
			}
			for (JSONObject maker : makers) {
				BigDecimal take = remaining(maker).min(remaining(taker));
				if (take.signum() > 0) {
					fill(taker, maker, p, take);
					filled = filled.add(take);
					touched.add(maker.getString("userId"));
				}
			}
			m.setLevel(symbol, !buy, p, q.subtract(filled));
		}
	}

	/** One trade of qty at price between the taker and a resting user order (maker) or the seeded liquidity (null). */
	private void fill(JSONObject taker, JSONObject maker, BigDecimal price, BigDecimal qty) {
		String symbol = taker.getString("symbol");
		boolean takerBuys = "BUY".equals(taker.getString("side"));
		JSONObject buyer = takerBuys ? taker : maker;
		JSONObject seller = takerBuys ? maker : taker;
		if (buyer != null) {
			String userId = buyer.getString("userId");
			BigDecimal factor = feeFactor(userId);
			// the order's last fill releases what is left frozen, so no cent stays behind
			BigDecimal frozen = remaining(buyer).compareTo(qty) == 0 ? buyer.getBigDecimal("frozen")
					: cents(buyer.getBigDecimal("price").multiply(qty).multiply(factor));
			BigDecimal paid = cents(price.multiply(qty).multiply(factor));
			buyer.put("frozen", buyer.getBigDecimal("frozen").subtract(frozen).toPlainString());
			addMoney(userId, "freeze", frozen.negate());
			Balances.give(state, userId, frozen.subtract(paid));
			JSONObject h = holding(userId, symbol);
			h.put("free", qty(h, "free").add(qty));
			h.put("cost", h.getBigDecimal("cost").add(paid));
			record(buyer, price, qty, paid.subtract(price.multiply(qty)));
		}
		if (seller != null) {
			String userId = seller.getString("userId");
			JSONObject h = holding(userId, symbol);
			BigDecimal held = qty(h, "free").add(qty(h, "freeze")).add(qty(h, "locked"));
			h.put("cost", h.getBigDecimal("cost").subtract(h.getBigDecimal("cost").multiply(qty).divide(held, 8, RoundingMode.HALF_UP)));
			h.put("freeze", qty(h, "freeze").subtract(qty));
			Balances.give(state, userId, price.multiply(qty));
			record(seller, price, qty, BigDecimal.ZERO);
		}
		MarketState.of(server).trade(symbol, price.doubleValue(), qty.doubleValue(), !takerBuys);
	}

	/** Adds a fill to the order and to the user's trades, and reports it on the user's stream. */
	private void record(JSONObject o, BigDecimal price, BigDecimal qty, BigDecimal fee) {
		BigDecimal executed = o.getBigDecimal("executedQty").add(qty);
		BigDecimal quote = o.getBigDecimal("quote").add(price.multiply(qty));
		o.put("executedQty", executed.toPlainString());
		o.put("quote", quote.toPlainString());
		o.put("avgPrice", plain(quote.divide(executed, 2, RoundingMode.HALF_UP)));
		o.put("status", remaining(o).signum() == 0 ? "FILLED" : "PARTIALLY_FILLED");
		JSONObject t = new JSONObject(true);
		t.put("time", String.valueOf(System.currentTimeMillis()));
		t.put("orderId", o.getString("orderId"));
		t.put("userId", o.getString("userId"));
		t.put("symbol", o.getString("symbol"));
		t.put("productName", o.getString("productName"));
		t.put("side", o.getString("side"));
		t.put("price", plain(price));
		t.put("qty", qty.toPlainString());
		t.put("fee", plain(fee));
		trades.add(t);
		report(o, price, qty);
	}

	private synchronized Reply cancel(String userId, String orderId) {
		for (JSONObject o : orders) {
			if (o.getString("orderId").equals(orderId) && o.getString("userId").equals(userId) && OPEN.contains(o.getString("status"))) {
				BigDecimal rest = remaining(o);
				String symbol = o.getString("symbol");
				boolean buy = "BUY".equals(o.getString("side"));
				if (buy) {
					addMoney(userId, "freeze", o.getBigDecimal("frozen").negate());
					Balances.give(state, userId, o.getBigDecimal("frozen"));
					o.put("frozen", "0");
				} else {
					JSONObject h = holding(userId, symbol);
					h.put("freeze", qty(h, "freeze").subtract(rest));
					h.put("free", qty(h, "free").add(rest));
				}
				o.put("status", "CANCELED");
				MarketState m = MarketState.of(server);
				BigDecimal level = (buy ? m.bids(symbol) : m.asks(symbol)).get(o.getBigDecimal("price"));
				m.setLevel(symbol, buy, o.getBigDecimal("price"), level == null ? BigDecimal.ZERO : level.subtract(rest));
				report(o, BigDecimal.ZERO, BigDecimal.ZERO);
				pushAccounts(java.util.Collections.singleton(userId));
				return Reply.json(view(o));
			}
		}
		return error("委托不存在或已完成");
	}

	/** An executionReport on each of the order owner's streams. */
	private void report(JSONObject o, BigDecimal lastPrice, BigDecimal lastQty) {
		JSONObject e = new JSONObject(true);
		e.put("e", "executionReport");
		e.put("E", System.currentTimeMillis());
		e.put("s", o.getString("symbol"));
		e.put("S", o.getString("side"));
		e.put("o", "LIMIT");
		e.put("q", o.getString("origQty"));
		e.put("p", o.getString("price"));
		e.put("X", o.getString("status"));
		e.put("i", o.getString("orderId"));
		e.put("l", lastQty.toPlainString());
		e.put("L", plain(lastPrice));
		e.put("z", o.getString("executedQty"));
		push(o.getString("userId"), e);
	}

	/** outboundAccountInfo (money as "CNY", then each holding) to each user's streams. */
	private void pushAccounts(Set<String> userIds) {
		for (String userId : userIds) {
			JSONObject money = state.users.get(userId).getJSONObject("money");
			JSONArray b = new JSONArray();
			b.add(balance("CNY", money.getString("free"), money.getString("freeze")));
			Map<String, JSONObject> mine = holdings.get(userId);
			for (String symbol : mine == null ? new ArrayList<String>() : mine.keySet()) {
				b.add(balance(symbol, qty(mine.get(symbol), "free").toPlainString(), qty(mine.get(symbol), "freeze").toPlainString()));
			}
			JSONObject e = new JSONObject(true);
			e.put("e", "outboundAccountInfo");
			e.put("E", System.currentTimeMillis());
			e.put("B", b);
			push(userId, e);
		}
	}

	private void push(String userId, JSONObject message) {
		for (Map.Entry<String, String> k : listenKeys.entrySet()) {
			if (k.getValue().equals(userId)) {
				server.push("/" + k.getKey(), message.toJSONString());
			}
		}
	}

	private static JSONObject balance(String asset, String free, String locked) {
		JSONObject a = new JSONObject(true);
		a.put("a", asset);
		a.put("f", free);
		a.put("l", locked);
		return a;
	}

	/** The order as the app reads it (no internal fields). */
	private static JSONObject view(JSONObject o) {
		JSONObject v = (JSONObject) o.clone();
		v.remove("userId");
		v.remove("quote");
		v.remove("frozen");
		return v;
	}

	private JSONObject holding(String userId, String symbol) {
		return holdings.computeIfAbsent(userId, u -> new LinkedHashMap<String, JSONObject>()).computeIfAbsent(symbol, s -> {
			JSONObject h = new JSONObject();
			h.put("free", "0");
			h.put("freeze", "0");
			h.put("locked", "0");
			h.put("withdrawing", "0");
			h.put("cost", "0");
			return h;
		});
	}

	private void addMoney(String userId, String key, BigDecimal amount) {
		JSONObject money = state.users.get(userId).getJSONObject("money");
		money.put(key, Balances.plain(money.getBigDecimal(key).add(amount)));
	}

	/** 1 + the user's buyer commission: what a buy costs per unit of price × quantity. */
	private BigDecimal feeFactor(String userId) {
		String c = state.users.get(userId).getString("buyerCommission");
		return BigDecimal.ONE.add(c == null || c.isEmpty() ? BigDecimal.ZERO : new BigDecimal(c));
	}

	private static BigDecimal cents(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP);
	}

	private static BigDecimal remaining(JSONObject o) {
		return o.getBigDecimal("origQty").subtract(o.getBigDecimal("executedQty"));
	}

	private static BigDecimal qty(JSONObject h, String key) {
		return h.getBigDecimal(key).stripTrailingZeros();
	}

	private String user(Request req) {
		String userId = req.param("userId");
		return userId != null && userId.equals(state.tokens.get(String.valueOf(req.param("token")))) ? userId : null;
	}

	private static Reply error(String msg) {
		JSONObject out = new JSONObject();
		out.put("code", -2010);
		out.put("msg", msg);
		return Reply.status(400, out.toJSONString());
	}

	private static String plain(Object v) {
		return new BigDecimal(String.valueOf(v)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
