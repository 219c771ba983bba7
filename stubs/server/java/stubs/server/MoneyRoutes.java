// Stand-in for the exchange server (the project's stub server), not the real server.
package stubs.server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Money paths: branch search, bind-card code and binding, payment password (set, change, reset by
 * SMS code), the e-account balance, deposit (e-account or bank card into the trading money) and
 * withdrawal (trading money back to the e-account), each checked against the payment password and
 * the balance, and the money log those moves leave. No bank is modelled: a user's "ebankBalance",
 * "money" (see Balances) and "moneyLog" are the whole ledger.
 */
public class MoneyRoutes implements Routes {

	@Override
	public void register(final StubServer server) {
		final State state = server.state();
		final JSONArray branches = server.seed("money").getJSONArray("branches");

		server.route("/bindCard/getOpenBankNo.html", req -> {
			if (AccountRoutes.user(state, req) == null) {
				return AccountRoutes.refused();
			}
			String text = req.param("subbranch") == null ? "" : req.param("subbranch");
			JSONArray result = new JSONArray();
			for (Object o : branches) {
				JSONObject b = (JSONObject) o;
				if (b.getString("bank").equals(req.param("bank")) && b.getString("bankName").contains(text)) {
					JSONObject item = new JSONObject();
					item.put("bankName", b.getString("bankName"));
					item.put("bankNo", b.getString("bankNo"));
					result.add(item);
				}
			}
			JSONObject out = AccountRoutes.ok("");
			out.put("result", result);
			return Reply.json(out);
		});
		server.route("/bindCard/sendVerifyCode.html", req -> {
			JSONObject u = AccountRoutes.user(state, req);
			if (u == null) {
				return AccountRoutes.refused();
			}
			AccountRoutes.send(state, "bindcard:" + u.getString("userId"), req.param("sendTarget"), "短信");
			return Reply.json(AccountRoutes.ok("验证码已发送"));
		});
		server.route("/bindCard/bindCard.html", req -> {
			JSONObject u = AccountRoutes.user(state, req);
			if (u == null) {
				return AccountRoutes.refused();
			}
			String key = "bindcard:" + u.getString("userId");
			if (!u.getString("bankName").isEmpty()) {
				return AccountRoutes.fail("您已绑定银行卡");
			}
			if (!AccountRoutes.codeMatches(state, key, req.param("verifyCode"))) {
				return AccountRoutes.fail("验证码错误");
			}
			if ("0".equals(req.param("bankNo")) || empty(req.param("openBankNO"))) {
				return AccountRoutes.fail("请选择开户银行和开户支行");
			}
			if (empty(req.param("mobiNo"))) {
				return AccountRoutes.fail("请输入银行预留手机号码");
			}
			u.put("realName", req.param("clientName"));
			u.put("certificateNo", req.param("certID"));
			u.put("bankName", req.param("bankName"));
			u.put("bankNo", req.param("bankNo"));
			u.put("bankAccount", req.param("bankAccount"));
			u.put("openBankNo", req.param("openBankNO"));
			u.put("openBankName", req.param("openBankName"));
			if (u.getString("ebankAccount").isEmpty()) {
				u.put("ebankAccount", "62360000" + u.getString("userId"));
			}
			state.codes.remove(key);
			return Reply.json(AccountRoutes.ok("绑卡成功，已为您开通e账户"));
		});

		server.route("/user/setPayPwd.html", req -> {
			JSONObject u = AccountRoutes.user(state, req);
			if (u == null) {
				return AccountRoutes.refused();
			}
			if (!u.getString("payPwd").isEmpty()) {
				return AccountRoutes.fail("资金密码已设置");
			}
			if (!u.getString("password").equals(req.param("loginPwd"))) {
				return AccountRoutes.fail("登录密码不正确");
			}
			u.put("payPwd", req.param("paypassword"));
			return Reply.json(AccountRoutes.ok("资金密码设置成功"));
		});
		server.route("/user/mobileUpdatePayPwd.html", req -> {
			JSONObject u = AccountRoutes.user(state, req);
			if (u == null) {
				return AccountRoutes.refused();
			}
			if (u.getString("payPwd").isEmpty() || !u.getString("payPwd").equals(req.param("oldPayPwd"))) {
				return AccountRoutes.fail("原资金密码不正确");
			}
			u.put("payPwd", req.param("newPayPwd"));
			return Reply.json(AccountRoutes.ok("资金密码修改成功"));
		});
		// action send / check / reset, the code going to the user's mobile
		server.route("/user/resetPaymentPassword.html", req -> {
			JSONObject u = AccountRoutes.user(state, req);
			if (u == null) {
				return AccountRoutes.refused();
			}
			String key = "paypwd:" + u.getString("userId");
			String action = String.valueOf(req.param("action"));
			if ("send".equals(action)) {
				AccountRoutes.send(state, key, u.getString("mobile"), "短信");
				return Reply.json(AccountRoutes.ok("验证码已发送"));
			}
			if (!AccountRoutes.codeMatches(state, key, req.param("verifyCode"))) {
				return AccountRoutes.fail("验证码错误");
			}
			if ("reset".equals(action)) {
				u.put("payPwd", req.param("password"));
				state.codes.remove(key);
				return Reply.json(AccountRoutes.ok("资金密码重置成功"));
			}
			return Reply.json(AccountRoutes.ok(""));
		});

		server.route("/user/getEAccountBalance.html", req -> {
			JSONObject u = AccountRoutes.user(state, req);
			if (u == null) {
				return AccountRoutes.refused();
			}
			JSONObject out = new JSONObject();
			out.put("EBankBalance", u.getString("ebankAccount").isEmpty() ? "" : u.getString("ebankBalance"));
			return Reply.json(out);
		});
		// transferType 4: from the e-account; 5: quick pay from the bound card (no bank behind it)
		server.route("/charge/saveChargeFromBankCardOrEAccount.html", req -> {
			JSONObject u = AccountRoutes.user(state, req);
			if (u == null) {
				return AccountRoutes.refused();
			}
			synchronized (Balances.class) {
				String refused = check(u, req);
				if (refused != null) {
					return AccountRoutes.fail(refused);
				}
				BigDecimal amount = new BigDecimal(req.param("transferAmount"));
				boolean fromE = "4".equals(req.param("transferType"));
				if (fromE) {
					BigDecimal e = new BigDecimal(u.getString("ebankBalance"));
					if (e.compareTo(amount) < 0) {
						return AccountRoutes.fail("e账户余额不足");
					}
					u.put("ebankBalance", Balances.plain(e.subtract(amount)));
				}
				Balances.give(state, u.getString("userId"), amount);
				log(u, fromE ? "e账户入金" : "快捷入金", "0", amount);
			}
			return Reply.json(AccountRoutes.ok("入金成功"));
		});
		server.route("/withdraw/withdraw.html", req -> {
			JSONObject u = AccountRoutes.user(state, req);
			if (u == null) {
				return AccountRoutes.refused();
			}
			synchronized (Balances.class) {
				String refused = check(u, req);
				if (refused != null) {
					return AccountRoutes.fail(refused);
				}
				BigDecimal amount = new BigDecimal(req.param("transferAmount"));
				if (u.getJSONObject("money").getBigDecimal("withdrawable").compareTo(amount) < 0
						|| !Balances.take(state, u.getString("userId"), amount)) {
					return AccountRoutes.fail("可出金额不足");
				}
				u.put("ebankBalance", Balances.plain(new BigDecimal(u.getString("ebankBalance")).add(amount)));
				log(u, "出金", "1", amount);
			}
			return Reply.json(AccountRoutes.ok("出金申请已提交"));
		});
		// direction "0" deposits, "1" withdrawals; newest first, page from 1
		server.route("/user/getMoneyLog.html", req -> {
			JSONObject u = AccountRoutes.user(state, req);
			if (u == null) {
				return AccountRoutes.refused();
			}
			int page = Integer.parseInt(req.param("page"));
			int rows = Integer.parseInt(req.param("rows"));
			JSONArray mine = new JSONArray();
			JSONArray logs = u.getJSONArray("moneyLog");
			for (int i = logs.size() - 1; i >= 0; i--) {
				if (logs.getJSONObject(i).getString("direction").equals(req.param("direction"))) {
					mine.add(logs.get(i));
				}
			}
			JSONObject out = new JSONObject();
			out.put("data", mine.subList(Math.min((page - 1) * rows, mine.size()), Math.min(page * rows, mine.size())));
			return Reply.json(out);
		});
	}

	/** Why a deposit or withdrawal is refused (payment password, amount), or null. */
	private static String check(JSONObject u, Request req) {
		if (u.getString("payPwd").isEmpty()) {
			return "请先设置资金密码";
		}
		if (!u.getString("payPwd").equals(req.param("payPassword"))) {
			return "资金密码不正确";
		}
		try {
			if (new BigDecimal(req.param("transferAmount")).signum() > 0) {
				return null;
			}
		} catch (RuntimeException e) {
			// not a number
		}
		return "金额不正确";
	}

	private static void log(JSONObject u, String typeName, String direction, BigDecimal amount) {
		JSONObject e = new JSONObject();
		e.put("typeName", typeName);
		e.put("direction", direction);
		e.put("transferAmount", Balances.plain(amount));
		e.put("applyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		e.put("statusName", "成功");
		u.getJSONArray("moneyLog").add(e);
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty() || "null".equals(s);
	}
}
