// Stand-in for the exchange server (the project's stub server), not the real server.
package stubs.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.alibaba.fastjson.JSONObject;

/** The stub server's in-memory state, shared by all routes. */
public class State {
	/** token → userId, filled by the account routes at login. */
	public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	/** userId → user record, for the account routes. */
	public final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
	/** "purpose:phone or user id" → the code the real server would send by SMS or voice. */
	public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** Every user's orders (allOrders JSON: time, side, price, avgPrice, productName, origQty, executedQty, status) with userId. */
	public final List<JSONObject> orders = new CopyOnWriteArrayList<JSONObject>();
	/** Every user's fills (userTrades JSON: time, side, productName, price, qty, fee) with userId. */
	public final List<JSONObject> trades = new CopyOnWriteArrayList<JSONObject>();
	/** Every user's subscriptions (getpurchaselist JSON, plus startNum/winNum once numbered) with userId and projectId. */
	public final List<JSONObject> purchases = new CopyOnWriteArrayList<JSONObject>();
	/** userId → positions (userAsset JSON: productSymbol, productName, price, free, locked, freeze, withdrawing, cost). */
	private final Map<String, List<JSONObject>> positions = new ConcurrentHashMap<String, List<JSONObject>>();

	public List<JSONObject> positions(String userId) {
		return positions.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<JSONObject>());
	}
}
