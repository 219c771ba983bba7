// Stand-in for the exchange server (the project's stub server), not the real server.
package stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

/**
 * Subscription (raise) paths: the project list, one project, its description page, the most a
 * user may still buy, the purchase (price × num plus the fee, taken from the user's free money,
 * and recorded in State.purchases, where the record routes read the user's and the project's
 * purchases), and the management agreement page. Projects come from the seed's "raise" section.
 */
public class RaiseRoutes implements Routes {
	private final Map<String, JSONObject> projects = new LinkedHashMap<String, JSONObject>();

	@Override
	public void register(final StubServer server) {
		final State state = server.state();
		for (Object o : server.seed("raise").getJSONArray("projects")) {
			JSONObject p = (JSONObject) ((JSONObject) o).clone();
			projects.put(p.getString("projectId"), p);
		}

		server.route("/project/getlist.html", req -> {
			JSONObject out = new JSONObject();
			out.put("rows", projects.values());
			out.put("total", projects.size());
			return Reply.json(out);
		});
		server.route("/project/getById.html", req -> {
			JSONObject p = projects.get(String.valueOf(req.param("projectId")));
			return p == null ? Reply.status(404, "no such project") : Reply.json(p);
		});
		server.route("/project/getDescById.html", req -> {
			JSONObject p = projects.get(String.valueOf(req.param("projectId")));
			return p == null ? Reply.status(404, "no such project") : Reply.html("<html><head><meta charset=\"utf-8\"></head><body><h3>"
					+ p.getString("projectName") + "</h3><p>" + p.getString("projectDesc") + "</p></body></html>");
		});
		server.route("/project/maxPurchase.html", req -> {
			JSONObject u = AccountRoutes.user(state, req);
			if (u == null) {
				return AccountRoutes.refused();
			}
			JSONObject out = new JSONObject();
			out.put("max", max(state, u.getString("userId"), projects.get(String.valueOf(req.param("projectId")))));
			return Reply.json(out);
		});
		server.route("/project/purchase.html", req -> {
			JSONObject u = AccountRoutes.user(state, req);
			if (u == null) {
				return AccountRoutes.refused();
			}
			String userId = u.getString("userId");
			JSONObject p = projects.get(String.valueOf(req.param("projectId")));
			synchronized (this) {
				String status = p == null ? "" : p.getString("projectStatus");
				if (!"30".equals(status) && !"40".equals(status)) {
					return desc(false, "该项目不在认购期");
				}
				int num = req.param("num") != null && req.param("num").matches("\\d{1,9}") ? Integer.parseInt(req.param("num")) : 0;
				if (num <= 0) {
					return desc(false, "请先选择数量");
				}
				if (num > max(state, userId, p)) {
					return desc(false, "超出可购买数量");
				}
				// the project's own price and rate: placing (30) or distribution (40); the sent price is not used
				boolean placing = "30".equals(status);
				BigDecimal price = p.getBigDecimal(placing ? "ftPlacingPrice" : "ftDistributePrice");
				BigDecimal total = price.multiply(BigDecimal.valueOf(num));
				// the fee as the app shows it: 0, at least 0.01, else to the cent
				BigDecimal fee = total.multiply(p.getBigDecimal(placing ? "ftPlacingRate" : "ftSubscriptionRate"));
				fee = fee.signum() == 0 ? fee : fee.max(new BigDecimal("0.01")).setScale(2, RoundingMode.HALF_EVEN);
				if (!Balances.take(state, userId, total.add(fee))) {
					return desc(false, "可用余额不足");
				}
				JSONObject r = new JSONObject();
				r.put("userId", userId);
				r.put("projectId", p.getString("projectId"));
				r.put("projectName", p.getString("projectName"));
				r.put("ftDistributePrice", Balances.plain(price));
				r.put("purchaseNum", String.valueOf(num));
				r.put("purchaseDate", String.valueOf(System.currentTimeMillis()));
				// 1 抢购, 4 配售; a subscription by lot (40, purchase type not "1") gets allotment numbers
				r.put("type", placing ? "4" : "1");
				int sold = p.getIntValue("bgPlacingNum");
				if (!placing && !"1".equals(p.getString("ftPurchaseType"))) {
					r.put("startNum", String.valueOf(100000001 + sold));
				}
				p.put("bgPlacingNum", String.valueOf(sold + num));
				state.purchases.add(r);
				StubServer.log("purchase " + r);
			}
			return desc(true, "购买成功");
		});
		final JSONObject agreement = server.seed("raise").getJSONObject("agreement");
		server.route("/m-productAgreement2.html", req -> Reply.html("<html><head><meta charset=\"utf-8\"></head><body><h3>"
				+ agreement.getString("title") + "</h3><p>" + agreement.getString("text") + "</p></body></html>"));
	}

	/** What the user may still buy: the per-user limit less what they bought, within what is left; 0 outside 30/40. */
	private static int max(State state, String userId, JSONObject p) {
		if (p == null || !("30".equals(p.getString("projectStatus")) || "40".equals(p.getString("projectStatus")))) {
			return 0;
		}
		int bought = 0;
		for (JSONObject r : state.purchases) {
			if (userId.equals(r.getString("userId")) && p.getString("projectId").equals(r.getString("projectId"))) {
				bought += r.getIntValue("purchaseNum");
			}
		}
		int left = p.getIntValue("distributeNum") - p.getIntValue("bgPlacingNum");
		return Math.max(0, Math.min(p.getIntValue("ftMaxSubscriptionNum") - bought, left));
	}

	private static Reply desc(boolean success, String desc) {
		JSONObject out = new JSONObject();
		out.put("success", success);
		out.put("desc", desc);
		return Reply.json(out);
	}
}
