// Stand-in for the exchange server (the project's stub server), not the real server.
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Account paths: log in (against the MD5 the app sends), register with an SMS or voice code,
 * referrer check, forgotten and changed login password, log out, user detail and money, feedback
 * and the agreement pages. Users live in State.users (seeded from the "account" section), keyed by
 * their 8-digit id; SMS codes in State.codes, printed with StubServer.log.
 */
public class AccountRoutes implements Routes {
	private static final Random RANDOM = new Random();
	private static final String[] MONEY = {"free", "prevFree", "freeze", "withdrawable", "withdrawing", "withdrawFreeze", "locked"};
	private static final String[] DETAIL = {"userId", "realName", "mobile", "certificateNo", "bankName", "bankNo", "bankAccount",
			"ebankAccount", "preBindCard", "clientKind", "agentLevel", "buyerCommission", "city", "createTime", "desc", "email",
			"loginInfo", "loginIp", "loginTime", "sex"};

	private final AtomicInteger nextId = new AtomicInteger(10000100);

	@Override
	public void register(final StubServer server) {
		final State state = server.state();
		for (Object o : server.seed("account").getJSONArray("users")) {
			JSONObject u = (JSONObject) o;
			state.users.put(u.getString("userId"), newUser(u));
		}

		server.route("/user/terminallogin.html", req -> {
			JSONObject u = find(state, req.param("userId"));
			if (u == null) {
				return fail("用户不存在");
			}
			if (!u.getString("password").equals(req.param("password"))) {
				return fail("密码错误");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			state.tokens.put(token, u.getString("userId"));
			u.put("loginTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			JSONObject out = ok("登录成功");
			out.put("userId", u.getString("userId"));
			out.put("token", token);
			return Reply.json(out);
		});
		// status "y": the number is free to register
		server.route("/user/validateMobile.html", req -> status(isPhone(req.param("param")) && byMobile(state, req.param("param")) == null));
		server.route("/user/sendMoibleRegisterVerifyCode.html", req -> {
			String phone = req.param("sendTarget");
			if (!isPhone(phone) || byMobile(state, phone) != null) {
				return fail("手机号码已注册");
			}
			send(state, "register:" + phone, phone, "1".equals(req.param("type")) ? "语音" : "短信");
			return Reply.json(ok("验证码已发送"));
		});
		server.route("/user/validateRegisterVerifyCode.html", req ->
				Reply.json(result(codeMatches(state, "register:" + req.param("userId"), req.param("verifyCode")), "验证码错误")));
		server.route("/user/getAgentInfo.html", req -> {
			JSONObject u = state.users.get(String.valueOf(req.param("agentId")));
			JSONObject out = new JSONObject();
			out.put("isExist", u != null);
			out.put("isBind", u != null && !u.getString("bankName").isEmpty());
			out.put("isAgent", u != null && !u.getString("agentLevel").isEmpty() && !"0".equals(u.getString("agentLevel")));
			return Reply.json(out);
		});
		server.route("/user/mobileRegister.html", req -> {
			String phone = req.param("userId");
			synchronized (state) {
				if (!isPhone(phone) || byMobile(state, phone) != null) {
					return fail("手机号码已注册");
				}
				if (!codeMatches(state, "register:" + phone, req.param("verifyCode"))) {
					return fail("验证码错误");
				}
				JSONObject seed = new JSONObject();
				seed.put("userId", String.valueOf(nextId.getAndIncrement()));
				seed.put("mobile", phone);
				seed.put("password", req.param("password"));
				seed.put("agentId", req.param("agentId"));
				seed.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				JSONObject u = newUser(seed);
				state.users.put(u.getString("userId"), u);
				state.codes.remove("register:" + phone);
				StubServer.log("registered user " + u.getString("userId") + " (" + phone + ")");
			}
			return Reply.json(ok("注册成功"));
		});

		// forgotten password: the app sends the stored userId (often empty) as "name"
		server.route("/user/validateMobileAtFindPass.html", req -> status(byMobile(state, req.param("param")) != null));
		server.route("/user/sendFindPassVerifyCode.html", req -> {
			String phone = req.param("sendTarget");
			if (byMobile(state, phone) == null) {
				return fail("用户不存在");
			}
			send(state, "findpass:" + phone, phone, "短信");
			return Reply.json(ok("验证码已发送"));
		});
		server.route("/user/mobileModifyPass.html", req -> {
			String phone = req.param("userId");
			JSONObject u = byMobile(state, phone);
			if (u == null || !codeMatches(state, "findpass:" + phone, req.param("verifyCode"))) {
				return fail("验证码错误");
			}
			u.put("password", req.param("pwd"));
			state.codes.remove("findpass:" + phone);
			return Reply.json(ok("修改成功"));
		});

		server.route("/user/mobileUpdateUserPwd.html", req -> {
			JSONObject u = user(state, req);
			if (u == null) {
				return refused();
			}
			if (!u.getString("password").equals(req.param("oldPwd"))) {
				return fail("原密码不正确");
			}
			u.put("password", req.param("newPwd"));
			return Reply.json(ok("修改成功"));
		});
		server.route("/user/mobileLoginOut.html", req -> {
			if (user(state, req) == null) {
				return fail("请先登录");
			}
			state.tokens.remove(req.param("token"));
			return Reply.json(ok("退出成功"));
		});
		server.route("/user/basedetail.html", req -> {
			JSONObject u = user(state, req);
			if (u == null) {
				return refused();
			}
			JSONObject out = new JSONObject();
			for (String k : DETAIL) {
				out.put(k, u.getString(k));
			}
			out.put("payPwd", !u.getString("payPwd").isEmpty());
			return Reply.json(out);
		});
		server.route("/exchange/private/userMoney", req -> {
			JSONObject u = user(state, req);
			if (u == null) {
				return refused();
			}
			JSONObject out = new JSONObject();
			out.put("uid", u.getString("userId"));
			out.putAll(u.getJSONObject("money"));
			return Reply.json(out);
		});
		server.route("/user/sendAdvice.html", req -> {
			JSONObject u = user(state, req);
			if (u == null) {
				return refused();
			}
			String content = req.param("content");
			if (content == null || content.trim().isEmpty()) {
				return fail("反馈内容不能为空");
			}
			u.getJSONArray("feedback").add(content);
			StubServer.log("feedback from " + u.getString("userId") + " (" + req.param("version") + "): " + content);
			return Reply.json(ok("提交成功，感谢您的反馈"));
		});

		JSONObject pages = server.seed("account").getJSONObject("agreements");
		for (String path : pages.keySet()) {
			final JSONObject page = pages.getJSONObject(path);
			server.route(path, req -> Reply.html("<html><head><meta charset=\"utf-8\"><title>" + page.getString("title")
					+ "</title></head><body><h3>" + page.getString("title") + "</h3><p>" + page.getString("text") + "</p></body></html>"));
		}
	}

	/** A user record: the seed's fields, empty strings for the rest, the money figures, feedback and money log. */
	private static JSONObject newUser(JSONObject seed) {
		JSONObject u = new JSONObject();
		for (String k : DETAIL) {
			u.put(k, "");
		}
		u.put("preBindCard", "0");
		u.put("clientKind", "1");
		u.put("agentLevel", "0");
		u.put("buyerCommission", "0.002");
		u.put("payPwd", "");
		u.put("ebankBalance", "0.00");
		JSONObject money = new JSONObject();
		for (String k : MONEY) {
			money.put(k, "0.00");
		}
		u.put("money", money);
		u.put("feedback", new JSONArray());
		u.put("moneyLog", new JSONArray());
		for (String k : seed.keySet()) {
			if ("money".equals(k)) {
				money.putAll(seed.getJSONObject(k));
			} else {
				u.put(k, seed.get(k) == null ? "" : seed.get(k));
			}
		}
		return u;
	}

	/** The user whose token the request carries, if it matches its userId; else null. */
	static JSONObject user(State state, Request req) {
		String userId = req.param("userId");
		if (userId == null || !userId.equals(state.tokens.get(String.valueOf(req.param("token"))))) {
			return null;
		}
		return state.users.get(userId);
	}

	/** By user id or by mobile number, as the login screen accepts either. */
	private static JSONObject find(State state, String idOrMobile) {
		JSONObject u = state.users.get(String.valueOf(idOrMobile));
		return u != null ? u : byMobile(state, idOrMobile);
	}

	private static JSONObject byMobile(State state, String mobile) {
		for (JSONObject u : state.users.values()) {
			if (u.getString("mobile").equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private static boolean isPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	/** A new 6-digit code under key, "sent" to target: kept in State.codes and printed. */
	static void send(State state, String key, String target, String how) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		state.codes.put(key, code);
		StubServer.log(how + "验证码 " + code + " -> " + target + " (" + key + ")");
	}

	static boolean codeMatches(State state, String key, String code) {
		return code != null && code.trim().equals(state.codes.get(key));
	}

	private static Reply status(boolean y) {
		JSONObject out = new JSONObject();
		out.put("status", y ? "y" : "n");
		return Reply.json(out);
	}

	static JSONObject ok(String msg) {
		JSONObject out = new JSONObject();
		out.put("success", true);
		out.put("msg", msg);
		return out;
	}

	static JSONObject result(boolean success, String failMsg) {
		JSONObject out = new JSONObject();
		out.put("success", success);
		out.put("msg", success ? "" : failMsg);
		return out;
	}

	static Reply fail(String msg) {
		return Reply.json(result(false, msg));
	}

	/** What the server answers a request whose token is not (or no longer) valid. */
	static Reply refused() {
		return Reply.status(401, "unauthorized");
	}
}
