/*
 * Checks the settings screen. It shows the app cache size and can clear it, shows whether a
 * payment password is set, and logs out. Logging out must drop the token both locally and on the
 * server.
 */
package com.elnovo.bijie.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.SharedPreferencesManager;

public class SettingActivityTest extends AccountTestBase {

    @Test
    public void showsAndClearsCacheThenLogsOut() throws Exception {
        login("10000001", "abc123");
        String token = SharedPreferencesManager.getTOKEN();
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.tmp"))) {
            // 2048 bytes show as 2.00KB, that is 2048 / 1024 with two decimals.
            out.write(new byte[2048]);
        }
        SettingActivity a = open(SettingActivity.class, null);
        TextView size = (TextView) a.findViewById(R.id.mData);
        assertEquals("2.00KB", size.getText().toString());
        TextView payPwd = (TextView) a.findViewById(R.id.setpwd);
        // The payment password label fills in after the screen opens, so the test waits for 已设置.
        waitFor(() -> "已设置".equals(payPwd.getText().toString()));
        click(a, R.id.rela_clear);
        assertEquals("0.00KB", size.getText().toString());
        waitToast("清除成功");
        click(a, R.id.exit_but);
        waitToast("退出成功");
        assertEquals("", SharedPreferencesManager.getTOKEN());
        assertFalse(server.state().tokens.containsKey(token));
    }
}
