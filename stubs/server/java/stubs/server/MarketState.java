// Stand-in for the exchange server (the project's stub server), not the real server.
package stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The market of the stub server: products and indexes with their quotes, candles (seeded daily and
 * minute history plus every trade since), order books, trades and the users' watch-lists. One
 * instance per server (of(server)), seeded from the "market" section of stub-seed.json. Every
 * change is pushed on the server's websocket streams:
 * "/SYMBOL@depth" (depthUpdate), "/SYMBOL@aggTrade" (aggTrade), "/SYMBOL@kline_IV" (kline) and
 * "/!index@ID_IV" (indexKline), IV one of 1m 5m 15m 30m 1h 1d 1w. Times are in GMT+8; the session
 * opens at the latest 09:30 before the server started.
 */
public class MarketState {
	public static final String[] INTERVALS = {"1m", "5m", "15m", "30m", "1h", "1d", "1w"};
	private static final long MINUTE = 60000L;
	private static final long DAY = 24 * 60 * MINUTE;
	private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+8");
	private static final Map<StubServer, MarketState> STATES = new ConcurrentHashMap<StubServer, MarketState>();
	/** Per server, told of each trade (state, symbol): the market tab's ticker streams (MarketTabRoutes). */
	public static final Map<StubServer, BiConsumer<MarketState, String>> TRADE_LISTENERS = new ConcurrentHashMap<StubServer, BiConsumer<MarketState, String>>();

	/** A product or an index: static fields, daily history and the session's minute candles. */
	private static class Instrument {
		JSONObject info;
		/** [time, open, high, low, close, volume, turnover] of the days before the session */
		List<double[]> days = new ArrayList<double[]>();
		/** minute start → [open, high, low, close, volume, turnover] since the session opened */
		TreeMap<Long, double[]> minutes = new TreeMap<Long, double[]>();
		double activeBuy;
		double activeSell;
	}

	private final StubServer server;
	private final long openTime;
	private final Map<String, Instrument> products = new LinkedHashMap<String, Instrument>();
	private final Map<String, Instrument> indexes = new LinkedHashMap<String, Instrument>();
	private final Map<String, TreeMap<BigDecimal, BigDecimal>> bids = new ConcurrentHashMap<String, TreeMap<BigDecimal, BigDecimal>>();
	private final Map<String, TreeMap<BigDecimal, BigDecimal>> asks = new ConcurrentHashMap<String, TreeMap<BigDecimal, BigDecimal>>();
	private final Map<String, List<JSONObject>> trades = new ConcurrentHashMap<String, List<JSONObject>>();
	private final Map<String, Set<String>> portfolios = new ConcurrentHashMap<String, Set<String>>();
	private long updateId = 1;
	private long tradeId = 1;

	public static MarketState of(StubServer server) {
		return STATES.computeIfAbsent(server, s -> new MarketState(s, System.currentTimeMillis()));
	}

	private MarketState(StubServer server, long now) {
		this.server = server;
		Calendar c = Calendar.getInstance(ZONE);
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, 9);
		c.set(Calendar.MINUTE, 30);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (c.getTimeInMillis() > now) {
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		openTime = c.getTimeInMillis();
		JSONObject seed = server.seed("market");
		for (Object o : seed.getJSONArray("indexes")) {
			JSONObject s = (JSONObject) o;
			indexes.put(s.getString("indexId"), load(s, now));
		}
		for (Object o : seed.getJSONArray("products")) {
			JSONObject s = (JSONObject) o;
			String symbol = s.getString("symbol");
			products.put(symbol, load(s, now));
			bids.put(symbol, new TreeMap<BigDecimal, BigDecimal>(Collections.reverseOrder()));
			asks.put(symbol, new TreeMap<BigDecimal, BigDecimal>());
			trades.put(symbol, new ArrayList<JSONObject>());
			for (Object l : s.getJSONArray("bids")) {
				bids.get(symbol).put(price(((JSONArray) l).getString(0)), ((JSONArray) l).getBigDecimal(1));
			}
			for (Object l : s.getJSONArray("asks")) {
				asks.get(symbol).put(price(((JSONArray) l).getString(0)), ((JSONArray) l).getBigDecimal(1));
			}
		}
		for (Object o : seed.getJSONArray("products")) {
			JSONObject s = (JSONObject) o;
			for (Object t : s.getJSONArray("trades")) {
				JSONArray a = (JSONArray) t;
				trade(s.getString("symbol"), a.getDoubleValue(1), a.getDoubleValue(2), a.getBooleanValue(3),
						now - a.getLongValue(0) * 1000);
			}
		}
	}

	/** Days end the day before the session; seeded minutes start at the open, none in the future. */
	private Instrument load(JSONObject s, long now) {
		Instrument in = new Instrument();
		in.info = s;
		JSONArray days = s.getJSONArray("days");
		long sessionDay = dayStart(openTime);
		for (int i = 0; i < days.size(); i++) {
			JSONArray d = days.getJSONArray(i);
			double[] row = new double[7];
			row[0] = sessionDay - (days.size() - i) * DAY;
			for (int k = 0; k < 5; k++) {
				row[k + 1] = d.getDoubleValue(k);
			}
			row[6] = row[5] * (row[1] + row[4]) / 2;
			in.days.add(row);
		}
		JSONArray minutes = s.getJSONArray("minutes");
		for (int i = 0; i < minutes.size() && openTime + i * MINUTE <= now; i++) {
			JSONArray m = minutes.getJSONArray(i);
			double[] row = new double[6];
			for (int k = 0; k < 5; k++) {
				row[k] = m.getDoubleValue(k);
			}
			row[5] = row[4] * (row[0] + row[3]) / 2;
			in.minutes.put(openTime + i * MINUTE, row);
		}
		return in;
	}

	public long openTime() {
		return openTime;
	}

	public synchronized List<String> symbols() {
		return new ArrayList<String>(products.keySet());
	}

	public synchronized List<String> indexIds() {
		return new ArrayList<String>(indexes.keySet());
	}

	public synchronized boolean isIndexSymbol(String symbol) {
		for (Instrument in : indexes.values()) {
			if (in.info.getString("symbol").equals(symbol)) {
				return true;
			}
		}
		return false;
	}

	/** Quote of a product in the app's MarketModel form, or null for an unknown symbol. */
	public synchronized JSONObject quote(String symbol) {
		Instrument in = products.get(symbol);
		return in == null ? null : quote(in);
	}

	/** Quote of an index (with its indexId), or null. */
	public synchronized JSONObject indexQuote(String indexId) {
		Instrument in = indexes.get(indexId);
		return in == null ? null : quote(in);
	}

	/** The product list, of one productType when it is non-empty, indexes after the products if asked. */
	public synchronized List<JSONObject> quotes(String productType, boolean withIndexes) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Instrument in : products.values()) {
			if (productType == null || productType.isEmpty() || productType.equals(in.info.getString("productType"))) {
				out.add(quote(in));
			}
		}
		if (withIndexes) {
			for (Instrument in : indexes.values()) {
				out.add(quote(in));
			}
		}
		return out;
	}

	/** Quotes of the products an index is made of. */
	public synchronized List<JSONObject> constituents(String indexId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		Instrument idx = indexes.get(indexId);
		if (idx != null) {
			for (Object symbol : idx.info.getJSONArray("constituents")) {
				out.add(quote(products.get(symbol)));
			}
		}
		return out;
	}

	public synchronized String description(String symbol) {
		Instrument in = products.get(symbol);
		return in == null ? null : in.info.getString("desc");
	}

	public synchronized double prevClose(String symbol) {
		return prevClose(products.get(symbol));
	}

	/** Last price: the close of the latest minute, or the previous close before any. */
	public synchronized double lastPrice(String symbol) {
		return last(products.get(symbol));
	}

	private JSONObject quote(Instrument in) {
		JSONObject q = new JSONObject(true);
		q.put("symbol", in.info.getString("symbol"));
		q.put("name", in.info.getString("name"));
		if (in.info.containsKey("indexId")) {
			q.put("indexId", in.info.getString("indexId"));
		} else {
			q.put("productType", in.info.getString("productType"));
		}
		q.put("status", in.info.getString("status") == null ? "TRADING" : in.info.getString("status"));
		q.put("active", !Boolean.FALSE.equals(in.info.getBoolean("active")));
		double prevClose = prevClose(in);
		q.put("prevClose", prevClose);
		q.put("maxPrice", round(prevClose * 1.1));
		q.put("minPrice", round(prevClose * 0.9));
		q.put("circulation", in.info.getDoubleValue("circulation"));
		q.put("total", in.info.getDoubleValue("total"));
		if (!in.minutes.isEmpty()) {
			double[] day = aggregate(in.minutes.values());
			q.put("open", fmt(day[0]));
			q.put("high", fmt(day[1]));
			q.put("low", fmt(day[2]));
			q.put("close", fmt(day[3]));
			q.put("volume", day[4]);
			q.put("tradedMoney", round(day[5]));
		} else {
			q.put("volume", 0);
			q.put("tradedMoney", 0);
		}
		q.put("activeBuy", in.activeBuy);
		q.put("activeSell", in.activeSell);
		return q;
	}

	/** Order book of a product, best first: {"lastUpdateId","bids":[[price,qty]],"asks":[[price,qty]]}. */
	public synchronized JSONObject depth(String symbol) {
		JSONObject d = new JSONObject(true);
		d.put("lastUpdateId", updateId);
		d.put("bids", levels(bids.get(symbol)));
		d.put("asks", levels(asks.get(symbol)));
		return d;
	}

	/** The live bid side (highest first) of a product's book; change it through setLevel. */
	public synchronized NavigableMap<BigDecimal, BigDecimal> bids(String symbol) {
		return Collections.unmodifiableNavigableMap(bids.get(symbol));
	}

	/** The live ask side (lowest first). */
	public synchronized NavigableMap<BigDecimal, BigDecimal> asks(String symbol) {
		return Collections.unmodifiableNavigableMap(asks.get(symbol));
	}

	/** Sets the quantity at one price of the book (0 removes the level) and pushes a depthUpdate. */
	public synchronized void setLevel(String symbol, boolean bid, BigDecimal price, BigDecimal qty) {
		BigDecimal p = price.setScale(2, RoundingMode.HALF_UP);
		TreeMap<BigDecimal, BigDecimal> side = bid ? bids.get(symbol) : asks.get(symbol);
		if (qty.signum() <= 0) {
			side.remove(p);
		} else {
			side.put(p, qty);
		}
		JSONArray level = new JSONArray();
		level.add(array(fmt(p.doubleValue()), qty.signum() <= 0 ? "0" : qty.stripTrailingZeros().toPlainString()));
		JSONObject msg = new JSONObject(true);
		msg.put("e", "depthUpdate");
		msg.put("E", System.currentTimeMillis());
		msg.put("s", symbol);
		msg.put("u", ++updateId);
		msg.put("b", bid ? level : new JSONArray());
		msg.put("a", bid ? new JSONArray() : level);
		server.push("/" + symbol + "@depth", msg.toJSONString());
		// the trading screens' other name of the same stream (after a network change)
		server.push("/" + symbol + ".b10", msg.toJSONString());
	}

	/** A trade now: see trade(symbol, price, qty, buyerMaker, time). */
	public synchronized JSONObject trade(String symbol, double price, double qty, boolean buyerMaker) {
		return trade(symbol, price, qty, buyerMaker, System.currentTimeMillis());
	}

	/**
	 * Records a trade: it becomes the last price, goes into the minute candle (and so into every
	 * interval and the day), moves the indexes holding the product, and is pushed as an aggTrade
	 * and as kline / indexKline updates. buyerMaker true means the seller took the bid.
	 */
	public synchronized JSONObject trade(String symbol, double price, double qty, boolean buyerMaker, long time) {
		Instrument in = products.get(symbol);
		double before = last(in);
		addTick(in, time, price, qty);
		if (buyerMaker) {
			in.activeSell += qty;
		} else {
			in.activeBuy += qty;
		}
		JSONObject t = new JSONObject(true);
		t.put("e", "aggTrade");
		t.put("s", symbol);
		t.put("a", tradeId++);
		t.put("p", fmt(price));
		t.put("q", qty);
		t.put("T", time);
		t.put("m", buyerMaker);
		trades.get(symbol).add(t);
		server.push("/" + symbol + "@aggTrade", t.toJSONString());
		pushKlines(in, "/" + symbol + "@kline_", "kline", time);
		for (Instrument idx : indexes.values()) {
			if (idx.info.getJSONArray("constituents").contains(symbol)) {
				// 成分股按总股本加权：指数按成分总市值的变化比例变动
				double cap = 0;
				for (Object s : idx.info.getJSONArray("constituents")) {
					Instrument p = products.get(s);
					cap += p.info.getDoubleValue("total") * last(p);
				}
				double capBefore = cap - in.info.getDoubleValue("total") * (price - before);
				addTick(idx, time, last(idx) * cap / capBefore, qty);
				pushKlines(idx, "/!index@" + idx.info.getString("indexId") + "_", "indexKline", time);
			}
		}
		if (TRADE_LISTENERS.containsKey(server)) {
			TRADE_LISTENERS.get(server).accept(this, symbol);
		}
		return t;
	}

	/** Trades of a product between the times (null for open ends), the latest `limit`, oldest first. */
	public synchronized JSONArray aggTrades(String symbol, Long startTime, Long endTime, Integer limit) {
		List<JSONObject> in = new ArrayList<JSONObject>();
		for (JSONObject t : trades.get(symbol)) {
			long time = t.getLongValue("T");
			if ((startTime == null || time >= startTime) && (endTime == null || time <= endTime)) {
				in.add(t);
			}
		}
		JSONArray out = new JSONArray();
		for (int i = limit == null ? 0 : Math.max(0, in.size() - limit); i < in.size(); i++) {
			JSONObject t = new JSONObject(true);
			for (String k : new String[]{"a", "p", "q", "T", "m"}) {
				t.put(k, in.get(i).get(k));
			}
			out.add(t);
		}
		return out;
	}

	/**
	 * Candles of a product (symbol) or an index (indexId) for an interval, oldest first, each
	 * [openTime, open, high, low, close, volume, closeTime, turnover]; startTime/endTime/limit
	 * filter them when given. Null for an unknown instrument or interval.
	 */
	public synchronized JSONArray klines(String symbol, String indexId, String interval, Long startTime, Long endTime, Integer limit) {
		Instrument in = symbol != null ? products.get(symbol) : indexes.get(indexId);
		if (in == null || intervalMs(interval) == 0) {
			return null;
		}
		List<double[]> all = candles(in, interval);
		JSONArray out = new JSONArray();
		for (double[] c : all) {
			if ((startTime == null || c[0] >= startTime) && (endTime == null || c[0] <= endTime)) {
				out.add(row(c, interval));
			}
		}
		while (limit != null && out.size() > limit) {
			out.remove(0);
		}
		return out;
	}

	/** Symbols on a user's watch-list, in the order added. */
	public Set<String> portfolio(String userId) {
		return portfolios.computeIfAbsent(userId, u -> Collections.synchronizedSet(new LinkedHashSet<String>()));
	}

	private void addTick(Instrument in, long time, double price, double qty) {
		long minute = time - time % MINUTE;
		double[] m = in.minutes.get(minute);
		if (m == null) {
			in.minutes.put(minute, new double[]{price, price, price, price, qty, price * qty});
		} else {
			m[1] = Math.max(m[1], price);
			m[2] = Math.min(m[2], price);
			m[3] = price;
			m[4] += qty;
			m[5] += price * qty;
		}
	}

	private void pushKlines(Instrument in, String prefix, String event, long time) {
		for (String iv : INTERVALS) {
			List<double[]> all = candles(in, iv);
			double[] c = all.get(all.size() - 1);
			JSONArray r = row(c, iv);
			JSONObject k = new JSONObject(true);
			k.put("t", r.get(0));
			k.put("T", r.get(6));
			k.put("i", iv);
			k.put("o", fmt(c[1]));
			k.put("h", fmt(c[2]));
			k.put("l", fmt(c[3]));
			k.put("c", fmt(c[4]));
			k.put("v", fmt(c[5]));
			k.put("q", fmt(c[6]));
			if ("indexKline".equals(event)) {
				k.put("I", in.info.getString("indexId"));
			}
			JSONObject msg = new JSONObject(true);
			msg.put("e", event);
			msg.put("E", time);
			msg.put("k", k);
			server.push(prefix + iv, msg.toJSONString());
		}
	}

	/** [time, open, high, low, close, volume, turnover] per candle of the interval. */
	private List<double[]> candles(Instrument in, String interval) {
		List<double[]> out = new ArrayList<double[]>();
		if (interval.endsWith("d") || interval.endsWith("w")) {
			List<double[]> days = new ArrayList<double[]>(in.days);
			if (!in.minutes.isEmpty()) {
				double[] today = aggregate(in.minutes.values());
				days.add(new double[]{dayStart(openTime), today[0], today[1], today[2], today[3], today[4], today[5]});
			}
			if (interval.endsWith("d")) {
				return days;
			}
			for (double[] d : days) {
				merge(out, weekStart((long) d[0]), d);
			}
			return out;
		}
		long ms = intervalMs(interval);
		for (Map.Entry<Long, double[]> e : in.minutes.entrySet()) {
			double[] m = e.getValue();
			merge(out, e.getKey() - e.getKey() % ms, new double[]{0, m[0], m[1], m[2], m[3], m[4], m[5]});
		}
		return out;
	}

	/** Adds a candle to the last one when it has the same start time, else appends it. */
	private static void merge(List<double[]> out, long start, double[] c) {
		double[] last = out.isEmpty() ? null : out.get(out.size() - 1);
		if (last != null && last[0] == start) {
			last[2] = Math.max(last[2], c[2]);
			last[3] = Math.min(last[3], c[3]);
			last[4] = c[4];
			last[5] += c[5];
			last[6] += c[6];
		} else {
			out.add(new double[]{start, c[1], c[2], c[3], c[4], c[5], c[6]});
		}
	}

	/** [open, high, low, close, volume, turnover] over the minute candles. */
	private static double[] aggregate(Iterable<double[]> minutes) {
		double[] a = null;
		for (double[] m : minutes) {
			if (a == null) {
				a = m.clone();
			} else {
				a[1] = Math.max(a[1], m[1]);
				a[2] = Math.min(a[2], m[2]);
				a[3] = m[3];
				a[4] += m[4];
				a[5] += m[5];
			}
		}
		return a;
	}

	private JSONArray row(double[] c, String interval) {
		long start = (long) c[0];
		long end = interval.endsWith("d") ? start + DAY : interval.endsWith("w") ? start + 7 * DAY : start + intervalMs(interval);
		return array(start, round(c[1]), round(c[2]), round(c[3]), round(c[4]), c[5], end - 1, round(c[6]));
	}

	private static double prevClose(Instrument in) {
		return in.days.isEmpty() ? 0 : in.days.get(in.days.size() - 1)[4];
	}

	private static double last(Instrument in) {
		return in.minutes.isEmpty() ? prevClose(in) : in.minutes.lastEntry().getValue()[3];
	}

	private static long intervalMs(String interval) {
		switch (interval == null ? "" : interval) {
			case "1m": return MINUTE;
			case "5m": return 5 * MINUTE;
			case "15m": return 15 * MINUTE;
			case "30m": return 30 * MINUTE;
			case "1h": return 60 * MINUTE;
			case "1d": return DAY;
			case "1w": return 7 * DAY;
			default: return 0;
		}
	}

	private static long dayStart(long time) {
		Calendar c = Calendar.getInstance(ZONE);
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Monday 00:00 of the time's week. */
	private static long weekStart(long time) {
		Calendar c = Calendar.getInstance(ZONE);
		c.setTimeInMillis(dayStart(time));
		int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		return c.getTimeInMillis() - back * DAY;
	}

	private static JSONArray levels(TreeMap<BigDecimal, BigDecimal> side) {
		JSONArray out = new JSONArray();
		for (Map.Entry<BigDecimal, BigDecimal> e : side.entrySet()) {
			out.add(array(fmt(e.getKey().doubleValue()), e.getValue().stripTrailingZeros().toPlainString()));
		}
		return out;
	}

	private static JSONArray array(Object... values) {
		JSONArray a = new JSONArray();
		Collections.addAll(a, values);
		return a;
	}

	private static BigDecimal price(String s) {
		return new BigDecimal(s).setScale(2, RoundingMode.HALF_UP);
	}

	private static double round(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** Prices and amounts as the server writes them: two decimals. */
	private static String fmt(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
