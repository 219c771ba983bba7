/*
 * Checks the feedback screen for a logged-in user against the fake server. It covers the
 * characters-left counter, whether the send button can be clicked for blank or real text, and that
 * sent text ends up in the user's feedback list.
 */
package com.elnovo.bijie.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import com.elnovo.bijie.R;

public class FeedbackActivityTest extends AccountTestBase {

    @Test
    public void sendsFeedbackButNotBlankText() {
        login("10000001", "abc123");
        FeedbackActivity a = open(FeedbackActivity.class, null);
        type(a, R.id.edit_feedback, "   ");
        assertEquals("100/100", ((TextView) a.findViewById(R.id.tv_textCount)).getText().toString());
        assertFalse(a.findViewById(R.id.confirm_button).isClickable());
        type(a, R.id.edit_feedback, " 行情刷新很快 ");
        // The counter uses the trimmed length: three spaces leave 100 of 100, and the six
        // characters between the spaces leave 94. The stored entry must equal the trimmed text.
        assertEquals("94/100", ((TextView) a.findViewById(R.id.tv_textCount)).getText().toString());
        assertTrue(a.findViewById(R.id.confirm_button).isClickable());
        click(a, R.id.confirm_button);
        waitToast("提交成功，感谢您的反馈");
        assertTrue(a.isFinishing());
        assertTrue(server.state().users.get("10000001").getJSONArray("feedback").contains("行情刷新很快"));
    }
}
