// Stand-in for the exchange server (the project's stub server), not the real server.
package stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.alibaba.fastjson.JSONObject;

/**
 * A user's trading money (the "money" figures of the user record that /exchange/private/userMoney
 * returns): what other routes take from or give to it. "free" is what can be spent, "withdrawable"
 * what can be taken out, never more than free.
 */
public class Balances {

	/** Takes amount from free (and withdrawable); false, and nothing taken, if free is short. */
	public static synchronized boolean take(State state, String userId, BigDecimal amount) {
		JSONObject money = state.users.get(userId).getJSONObject("money");
		BigDecimal free = money.getBigDecimal("free");
		if (free.compareTo(amount) < 0) {
			return false;
		}
		free = free.subtract(amount);
		money.put("free", plain(free));
		money.put("withdrawable", plain(money.getBigDecimal("withdrawable").subtract(amount).min(free).max(BigDecimal.ZERO)));
		return true;
	}

	/** Adds amount to free and withdrawable. */
	public static synchronized void give(State state, String userId, BigDecimal amount) {
		JSONObject money = state.users.get(userId).getJSONObject("money");
		money.put("free", plain(money.getBigDecimal("free").add(amount)));
		money.put("withdrawable", plain(money.getBigDecimal("withdrawable").add(amount)));
	}

	static String plain(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
