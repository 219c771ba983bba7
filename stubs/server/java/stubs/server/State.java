// Stand-in for the exchange server (the project's stub server), not the real server.
package stubs.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

/** The stub server's in-memory state, shared by all routes. */
public class State {
	/** token → userId, filled by the account routes at login. */
	public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	/** userId → user record, for the account routes. */
	public final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
	/** "purpose:phone or user id" → the code the real server would send by SMS or voice. */
	public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
}
