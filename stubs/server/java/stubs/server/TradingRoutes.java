// Stand-in for the exchange server (the project's stub server), not the real server.
package stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
 * orders, cancel and the news page. An order freezes the money (buys, with the user's
 * buyerCommission) or the quantity (sells); a crossing order trades at the resting prices, the
 * seeded liquidity of a level first, then users' orders in time order; the rest stays open in the
 * book. Orders, fills and positions go into State (orders, trades, positions) where the record
 * routes read them; the "trading" seed section adds positions and the news items.
 */
public class TradingRoutes implements Routes {
	private static final Set<String> OPEN = new LinkedHashSet<String>(Arrays.asList("NEW", "PARTIALLY_FILLED"));

	private StubServer server;
	private State state;
	/** orderId → money still frozen for that buy order */
	private final Map<String, BigDecimal> frozen = new ConcurrentHashMap<String, BigDecimal>();
	private final Map<String, String> listenKeys = new ConcurrentHashMap<String, String>();
	private long nextOrderId = 1;

	@Override
	public void register(final StubServer server) {
		this.server = server;
		this.state = server.state();
		final JSONObject seed = server.seed("trading");
		for (Map.Entry<String, Object> e : seed.getJSONObject("positions").entrySet()) {
			for (Object p : (JSONArray) e.getValue()) {
				state.positions(e.getKey()).add((JSONObject) p);
			}
		}

		server.route("/exchange/private/startStream", req -> {
			String userId = RecordRoutes.userId(state, req);
			if (userId == null) {
				return AccountRoutes.refused();
			}
			String key = UUID.randomUUID().toString().replace("-", "");
			listenKeys.put(key, userId);
			return Reply.json(Collections.singletonMap("listenKey", key));
		});
		server.route("/exchange/public/short/price", req -> {
			MarketState m = MarketState.of(server);
			if (m.quote(req.param("symbol")) == null) {
				return error("产品不存在");
			}
			JSONObject out = new JSONObject();
			out.put("p", cents(m.lastPrice(req.param("symbol"))).toPlainString());
			out.put("c", cents(m.prevClose(req.param("symbol"))).toPlainString());
			return Reply.json(out);
		});
		server.route("/exchange/private/order", req -> {
			String userId = RecordRoutes.userId(state, req);
			return userId == null ? AccountRoutes.refused() : order(userId, req);
		});
		server.route("/exchange/private/openOrders", req -> {
			String userId = RecordRoutes.userId(state, req);
			if (userId == null) {
				return AccountRoutes.refused();
			}
			JSONArray data = new JSONArray();
			for (JSONObject o : state.orders) {
				if (userId.equals(o.getString("userId")) && o.containsKey("orderId") && OPEN.contains(o.getString("status"))) {
					data.add(o);
				}
			}
			return Reply.json(Collections.singletonMap("data", data));
		});
		server.route("/exchange/private/deleteOrder", req -> {
			String userId = RecordRoutes.userId(state, req);
			return userId == null ? AccountRoutes.refused() : cancel(userId, req.param("orderId"));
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
			price = cents(new BigDecimal(req.param("price")));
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
		String orderId = String.valueOf(nextOrderId++);
		if (buy) {
			BigDecimal amount = cents(price.multiply(qty).multiply(feeFactor(userId)));
			if (!Balances.take(state, userId, amount)) {
				return error("可用余额不足");
			}
			addMoney(userId, "freeze", amount);
			frozen.put(orderId, amount);
		} else {
			JSONObject p = position(userId, symbol);
			if (qty(p, "free").compareTo(qty) < 0) {
				return error("可卖数量不足");
			}
			add(p, "free", qty.negate());
			add(p, "freeze", qty);
		}
		JSONObject o = new JSONObject(true);
		o.put("orderId", orderId);
		o.put("userId", userId);
		o.put("symbol", symbol);
		o.put("productName", quote.getString("name"));
		o.put("side", side);
		o.put("type", "LIMIT");
		o.put("price", price.toPlainString());
		o.put("origQty", qty.toPlainString());
		o.put("executedQty", "0");
		o.put("avgPrice", "0.00");
		o.put("status", "NEW");
		o.put("time", String.valueOf(System.currentTimeMillis()));
		state.orders.add(o);
		// the new order is reported (status NEW), as its fills and its cancel are
		report(o, BigDecimal.ZERO, BigDecimal.ZERO);
		Set<String> touched = new LinkedHashSet<String>();
		touched.add(userId);
		match(o, touched);
		BigDecimal rest = remaining(o);
		if (rest.signum() > 0) {
			BigDecimal level = (buy ? m.bids(symbol) : m.asks(symbol)).get(price);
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
			// the level's quantity is the seeded liquidity plus the users' orders resting there
			List<JSONObject> makers = new ArrayList<JSONObject>();
			BigDecimal house = q;
			for (JSONObject o : state.orders) {
				if (o.containsKey("orderId") && OPEN.contains(o.getString("status")) && symbol.equals(o.getString("symbol"))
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
			BigDecimal release = remaining(buyer).compareTo(qty) == 0 ? frozen.get(buyer.getString("orderId"))
					: cents(buyer.getBigDecimal("price").multiply(qty).multiply(factor));
			BigDecimal paid = cents(price.multiply(qty).multiply(factor));
			frozen.put(buyer.getString("orderId"), frozen.get(buyer.getString("orderId")).subtract(release));
			addMoney(userId, "freeze", release.negate());
			Balances.give(state, userId, release.subtract(paid));
			JSONObject p = position(userId, symbol);
			add(p, "free", qty);
			p.put("cost", cents(p.getBigDecimal("cost").add(paid)).toPlainString());
			p.put("price", price.toPlainString());
			record(buyer, price, qty, paid.subtract(price.multiply(qty)));
		}
		if (seller != null) {
			String userId = seller.getString("userId");
			JSONObject p = position(userId, symbol);
			BigDecimal held = qty(p, "free").add(qty(p, "freeze")).add(qty(p, "locked"));
			p.put("cost", cents(p.getBigDecimal("cost").multiply(held.subtract(qty)).divide(held, 8, RoundingMode.HALF_UP)).toPlainString());
			add(p, "freeze", qty.negate());
			p.put("price", price.toPlainString());
			Balances.give(state, userId, price.multiply(qty));
			record(seller, price, qty, BigDecimal.ZERO);
		}
		MarketState.of(server).trade(symbol, price.doubleValue(), qty.doubleValue(), !takerBuys);
	}

	/** Adds a fill to the order and to State.trades, and reports it on the user's stream. */
	private void record(JSONObject o, BigDecimal price, BigDecimal qty, BigDecimal fee) {
		BigDecimal before = o.getBigDecimal("executedQty");
		BigDecimal executed = before.add(qty);
		o.put("executedQty", executed.toPlainString());
		o.put("avgPrice", o.getBigDecimal("avgPrice").multiply(before).add(price.multiply(qty))
				.divide(executed, 2, RoundingMode.HALF_UP).toPlainString());
		o.put("status", remaining(o).signum() == 0 ? "FILLED" : "PARTIALLY_FILLED");
		JSONObject t = new JSONObject(true);
		t.put("userId", o.getString("userId"));
		t.put("orderId", o.getString("orderId"));
		t.put("symbol", o.getString("symbol"));
		t.put("productName", o.getString("productName"));
		t.put("side", o.getString("side"));
		t.put("price", price.toPlainString());
		t.put("qty", qty.toPlainString());
		t.put("fee", cents(fee).toPlainString());
		t.put("time", String.valueOf(System.currentTimeMillis()));
		state.trades.add(t);
		report(o, price, qty);
	}

	private synchronized Reply cancel(String userId, String orderId) {
		for (JSONObject o : state.orders) {
			if (o.containsKey("orderId") && o.getString("orderId").equals(orderId) && userId.equals(o.getString("userId"))
					&& OPEN.contains(o.getString("status"))) {
				BigDecimal rest = remaining(o);
				String symbol = o.getString("symbol");
				boolean buy = "BUY".equals(o.getString("side"));
				if (buy) {
					BigDecimal amount = frozen.remove(orderId);
					addMoney(userId, "freeze", amount.negate());
					Balances.give(state, userId, amount);
				} else {
					JSONObject p = position(userId, symbol);
					add(p, "freeze", rest.negate());
					add(p, "free", rest);
				}
				o.put("status", "CANCELED");
				MarketState m = MarketState.of(server);
				BigDecimal price = o.getBigDecimal("price");
				BigDecimal level = (buy ? m.bids(symbol) : m.asks(symbol)).get(price);
				m.setLevel(symbol, buy, price, level == null ? BigDecimal.ZERO : level.subtract(rest));
				report(o, BigDecimal.ZERO, BigDecimal.ZERO);
				pushAccounts(Collections.singleton(userId));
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
		e.put("L", cents(lastPrice).toPlainString());
		e.put("z", o.getString("executedQty"));
		push(o.getString("userId"), e);
	}

	/** outboundAccountInfo (money as "CNY", then each position) to each user's streams. */
	private void pushAccounts(Set<String> userIds) {
		for (String userId : userIds) {
			JSONObject money = state.users.get(userId).getJSONObject("money");
			JSONArray b = new JSONArray();
			b.add(balance("CNY", money.getString("free"), money.getString("freeze")));
			for (JSONObject p : state.positions(userId)) {
				b.add(balance(p.getString("productSymbol"), p.getString("free"), p.getString("freeze")));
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

	/** The order as the app reads it (without the owner). */
	private static JSONObject view(JSONObject o) {
		JSONObject v = (JSONObject) o.clone();
		v.remove("userId");
		return v;
	}

	/** The user's position in the product, added (empty) on the first trade. */
	private JSONObject position(String userId, String symbol) {
		for (JSONObject p : state.positions(userId)) {
			if (symbol.equals(p.getString("productSymbol"))) {
				return p;
			}
		}
		JSONObject p = new JSONObject(true);
		p.put("productSymbol", symbol);
		p.put("productName", MarketState.of(server).quote(symbol).getString("name"));
		p.put("price", cents(MarketState.of(server).lastPrice(symbol)).toPlainString());
		for (String k : new String[]{"free", "locked", "freeze", "withdrawing"}) {
			p.put(k, "0");
		}
		p.put("cost", "0.00");
		state.positions(userId).add(p);
		return p;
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

	private static void add(JSONObject p, String key, BigDecimal qty) {
		p.put(key, qty(p, key).add(qty).toPlainString());
	}

	private static BigDecimal qty(JSONObject p, String key) {
		return p.getBigDecimal(key).stripTrailingZeros();
	}

	private static BigDecimal remaining(JSONObject o) {
		return o.getBigDecimal("origQty").subtract(o.getBigDecimal("executedQty"));
	}

	private static BigDecimal cents(Object v) {
		return new BigDecimal(String.valueOf(v)).setScale(2, RoundingMode.HALF_UP);
	}

	private static Reply error(String msg) {
		JSONObject out = new JSONObject();
		out.put("code", -2010);
		out.put("msg", msg);
		return Reply.status(400, out.toJSONString());
	}
}
