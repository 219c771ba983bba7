/*
 * Helpers for the raise tests. Each call to loginNewUser clones a stub user into a fresh id with
 * the given free money and logs that id in through the login screen. After that, buy makes
 * purchases straight against the stub server with the stored user id and token. get and text read
 * replies and view text.
 */
package com.elnovo.bijie.raise;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovo.bijie.R;
import com.elnovo.bijie.ServerTestBase;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.user.ui.LoginActivity;

/** Helpers for the raise tests: a user of their own with some money, logged in through the login screen. */
public abstract class RaiseTestBase extends ServerTestBase {
    /**
     * The counter is shared by all tests, so every call yields a new id; the first one is
     * 10000901.
     */
    private static final AtomicInteger NEXT = new AtomicInteger(10000900);

    /** A new user (a copy of 10000002, password abc123) with this much free money, logged in. */
    protected static String loginNewUser(String free) {
        String id = String.valueOf(NEXT.incrementAndGet());
        // Round-tripping through JSON text gives an independent object, so the edits below leave
        // user 10000002 as it was.
        JSONObject u = JSON.parseObject(server.state().users.get("10000002").toJSONString());
        u.put("userId", id);
        // For example, id 10000901 gets mobile 13910000901.
        u.put("mobile", "139" + id);
        u.getJSONObject("money").put("free", free);
        server.state().users.put(id, u);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.username)).setText(id);
        ((EditText) a.findViewById(R.id.userpwd)).setText("abc123");
        a.findViewById(R.id.login_but).performClick();
        waitFor(a::isFinishing);
        return id;
    }

    /** A purchase made straight at the server with the logged-in user's token. */
    protected static JSONObject buy(String projectId, int num) throws Exception {
        // The user id and token are read from SharedPreferencesManager, so a login must come
        // first.
        return JSON.parseObject(get("/project/purchase.html?userId=" + SharedPreferencesManager.getUserId()
                + "&token=" + SharedPreferencesManager.getTOKEN() + "&projectId=" + projectId + "&num=" + num));
    }

    protected static String get(String path) throws Exception {
        // Absolute URLs are used as given, and paths are appended to the stub base URL.
        try (InputStream in = new URL(path.startsWith("http") ? path : server.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

}
