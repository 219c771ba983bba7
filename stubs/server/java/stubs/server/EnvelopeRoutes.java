// Stand-in for the exchange server (the project's stub server), not the real server.
package stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Red envelopes (created from the sender's balance, opened on their share page, where a
 * registered user claims an equal share by mobile number), the event page, its quotas and
 * invitations, and the agent's commission on what the users he referred traded. The seed's
 * "envelopes" section holds sent envelopes (with their claims), quotas per user and the agent's
 * commission rate.
 */
public class EnvelopeRoutes implements Routes {
	private static final long VALID_MS = 24 * 3600 * 1000L;
	/** Each: id, userId, totalMoney, amount (count), description, created (ms), claims [{userId, money, time}]. */
	private final List<JSONObject> envelopes = new CopyOnWriteArrayList<JSONObject>();
	private final AtomicLong ids = new AtomicLong(1000);

	@Override
	public void register(final StubServer server) {
		final JSONObject seed = server.seed("envelopes");
		for (Object o : seed.getJSONArray("sent")) {
			JSONObject e = (JSONObject) o;
			e.put("created", System.currentTimeMillis() - e.getLongValue("daysAgo") * 86400000L);
			for (Object c : e.getJSONArray("claims")) {
				((JSONObject) c).put("time", e.get("created"));
			}
			envelopes.add(e);
		}

		server.route("/redPackage/create.html", req -> {
			String userId = RecordRoutes.userId(server.state(), req);
			if (userId == null) {
				return AccountRoutes.refused();
			}
			BigDecimal total = new BigDecimal(req.param("totalMoney"));
			int amount = Integer.parseInt(req.param("amount"));
			JSONObject out = new JSONObject();
			if (total.signum() <= 0 || amount < 1) {
				out.put("success", false);
				out.put("msg", "红包金额或个数有误");
			} else if (!Balances.take(server.state(), userId, total)) {
				out.put("success", false);
				out.put("msg", "可用余额不足");
			} else {
				JSONObject e = new JSONObject();
				e.put("id", String.valueOf(ids.incrementAndGet()));
				e.put("userId", userId);
				e.put("totalMoney", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
				e.put("amount", amount);
				e.put("description", req.param("description"));
				e.put("created", System.currentTimeMillis());
				e.put("claims", new JSONArray());
				envelopes.add(e);
				out.put("success", true);
				out.put("id", e.getString("id"));
			}
			return Reply.json(out);
		});
		server.route("/redPackage/getSendItemsByUserId.html", req -> {
			String userId = RecordRoutes.userId(server.state(), req);
			if (userId == null) {
				return AccountRoutes.refused();
			}
			List<JSONObject> data = new ArrayList<JSONObject>();
			for (JSONObject e : envelopes) {
				if (userId.equals(e.getString("userId"))) {
					JSONObject item = new JSONObject();
					item.put("id", e.getString("id"));
					item.put("totalMoney", e.getString("totalMoney"));
					item.put("status", expired(e) ? "1" : "0");
					item.put("amount", e.getString("amount"));
					item.put("receivedNum", String.valueOf(e.getJSONArray("claims").size()));
					item.put("createTime", time(e.getLongValue("created")));
					data.add(item);
				}
			}
			return Reply.json(Collections.singletonMap("data", data));
		});
		server.route("/redPackage/getReveiveItemsByUserId.html", req -> {
			String userId = RecordRoutes.userId(server.state(), req);
			if (userId == null) {
				return AccountRoutes.refused();
			}
			List<JSONObject> data = new ArrayList<JSONObject>();
			for (JSONObject e : envelopes) {
				for (Object o : e.getJSONArray("claims")) {
					JSONObject c = (JSONObject) o;
					if (userId.equals(c.getString("userId"))) {
						JSONObject item = new JSONObject();
						item.put("senderMobile", mobile(server, e.getString("userId")));
						item.put("receiveMoney", c.getString("money"));
						item.put("receiveTime", time(c.getLongValue("time")));
						item.put("isValid", "0");
						// "0": the receiver has no bank card bound yet
						JSONObject user = server.state().users.get(userId);
						item.put("status", user.getString("bankName").isEmpty() ? "0" : "1");
						data.add(item);
					}
				}
			}
			return Reply.json(Collections.singletonMap("data", data));
		});
		server.route("/redPackage/getSendItemDetail.html", req -> {
			String userId = RecordRoutes.userId(server.state(), req);
			if (userId == null) {
				return AccountRoutes.refused();
			}
			JSONObject e = find(req.param("id"));
			JSONObject out = new JSONObject();
			if (e == null || !userId.equals(e.getString("userId"))) {
				out.put("success", false);
				out.put("msg", "红包不存在");
				return Reply.json(out);
			}
			List<JSONObject> data = new ArrayList<JSONObject>();
			for (Object o : e.getJSONArray("claims")) {
				JSONObject c = (JSONObject) o;
				JSONObject item = new JSONObject();
				item.put("receiverMobile", mobile(server, c.getString("userId")));
				item.put("receiveMoney", c.getString("money"));
				item.put("receiveTime", time(c.getLongValue("time")));
				data.add(item);
			}
			out.put("success", true);
			out.put("description", e.getString("description"));
			out.put("totalMoney", e.getString("totalMoney"));
			out.put("amount", e.getString("amount"));
			out.put("receivedNum", String.valueOf(data.size()));
			out.put("data", data);
			return Reply.json(out);
		});
		// the page the shared link opens: with a mobile number it claims a share for that user
		server.route("/ybk_openRedEnvelopes.html", req -> {
			JSONObject e = find(req.param("id"));
			if (e == null) {
				return Reply.html(page("红包不存在"));
			}
			String mobile = req.param("mobile");
			if (mobile == null) {
				return Reply.html(page(e.getString("description") + "<form><input type=\"hidden\" name=\"id\" value=\""
						+ e.getString("id") + "\"><input type=\"hidden\" name=\"ref\" value=\"" + req.param("ref")
						+ "\"><input name=\"mobile\" placeholder=\"手机号码\"><button>领取红包</button></form>"));
			}
			return Reply.html(page(claim(server, e, mobile)));
		});

		server.route("/bizevents/quotas.html", req -> {
			String userId = RecordRoutes.userId(server.state(), req);
			if (userId == null) {
				return AccountRoutes.refused();
			}
			JSONArray quotas = seed.getJSONObject("quotas").getJSONArray(userId);
			return Reply.json(quotas == null ? new JSONArray() : quotas);
		});
		server.route("/bizevents/invites.html", req -> {
			String userId = RecordRoutes.userId(server.state(), req);
			if (userId == null) {
				return AccountRoutes.refused();
			}
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject u : invited(server, userId)) {
				JSONObject item = new JSONObject();
				item.put("mobile", u.getString("mobile"));
				item.put("createTime", u.getString("createTime"));
				out.add(item);
			}
			return Reply.json(out);
		});
		// registered users referred by this user, what they traded in [start, end] and the fees
		server.route("/exchange/private/agent/commission", req -> {
			String userId = RecordRoutes.userId(server.state(), req);
			if (userId == null) {
				return AccountRoutes.refused();
			}
			long start = Long.parseLong(req.param("start"));
			long end = Long.parseLong(req.param("end"));
			List<JSONObject> users = invited(server, userId);
			BigDecimal trade = BigDecimal.ZERO;
			BigDecimal fees = BigDecimal.ZERO;
			for (JSONObject t : server.state().trades) {
				long when = t.getLongValue("time");
				if (when >= start && when <= end && users.stream().anyMatch(u -> u.getString("userId").equals(t.getString("userId")))) {
					trade = trade.add(new BigDecimal(t.getString("price")).multiply(new BigDecimal(t.getString("qty"))));
					fees = fees.add(new BigDecimal(t.getString("fee")));
				}
			}
			JSONObject out = new JSONObject();
			out.put("total", users.size());
			out.put("totalTrade", trade.setScale(2, RoundingMode.HALF_UP).toPlainString());
			out.put("totalCommission", fees.setScale(2, RoundingMode.HALF_UP).toPlainString());
			out.put("commission", fees.multiply(seed.getBigDecimal("commissionRate")).setScale(2, RoundingMode.HALF_UP).toPlainString());
			return Reply.json(out);
		});
		// the event page; its button calls the app's share bridge
		server.route("/shq-m-activity.html", req -> Reply.html(page("邀请好友，领取配额"
				+ "<button onclick=\"appJsInterface.share('示例活动','邀请好友，领取配额','','" + server.baseUrl()
				+ "/shq-m-activity.html?eventId=" + req.param("eventId") + "')\">分享</button>")));
	}

	private String claim(StubServer server, JSONObject e, String mobile) {
		String userId = null;
		for (Map.Entry<String, JSONObject> u : server.state().users.entrySet()) {
			if (mobile.equals(u.getValue().getString("mobile"))) {
				userId = u.getKey();
			}
		}
		JSONArray claims = e.getJSONArray("claims");
		int amount = e.getIntValue("amount");
		if (userId == null) {
			return "请先注册";
		} else if (expired(e)) {
			return "红包已失效";
		} else if (claims.size() >= amount) {
			return "红包已领完";
		}
		for (Object o : claims) {
			if (userId.equals(((JSONObject) o).getString("userId"))) {
				return "您已领过这个红包";
			}
		}
		BigDecimal total = new BigDecimal(e.getString("totalMoney"));
		BigDecimal share = total.divide(BigDecimal.valueOf(amount), 2, RoundingMode.DOWN);
		if (claims.size() == amount - 1) {
			// the last share takes what rounding left
			share = total.subtract(share.multiply(BigDecimal.valueOf(amount - 1)));
		}
		JSONObject c = new JSONObject();
		c.put("userId", userId);
		c.put("money", share.toPlainString());
		c.put("time", System.currentTimeMillis());
		claims.add(c);
		Balances.give(server.state(), userId, share);
		return "领取成功：" + share.toPlainString() + "元";
	}

	private List<JSONObject> invited(StubServer server, String agentId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Map.Entry<String, JSONObject> u : server.state().users.entrySet()) {
			if (agentId.equals(u.getValue().getString("agentId"))) {
				out.add(u.getValue());
			}
		}
		return out;
	}

	private JSONObject find(String id) {
		for (JSONObject e : envelopes) {
			if (e.getString("id").equals(id)) {
				return e;
			}
		}
		return null;
	}

	private static boolean expired(JSONObject e) {
		return System.currentTimeMillis() - e.getLongValue("created") > VALID_MS;
	}

	private static String mobile(StubServer server, String userId) {
		JSONObject u = server.state().users.get(userId);
		return u == null ? "" : u.getString("mobile");
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	private static String page(String body) {
		return "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
	}
}
