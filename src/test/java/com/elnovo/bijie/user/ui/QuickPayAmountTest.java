/*
 * Opens the deposit screen in quick-pay mode (state "0") with a bank card built in the test, and
 * checks the amount rules. The card's limit shows in tv_tips. The confirm view (id back) is
 * clickable only for an amount above zero and within that limit. A postal savings card is refused
 * with a toast before any dialog opens.
 */
package com.elnovo.bijie.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.elnovo.bijie.R;
import com.elnovo.bijie.user.model.UserInformation;

public class QuickPayAmountTest extends AccountTestBase {

    private static FillingMoneyActivity quickPay(String bankName, String bankNo) {
        UserInformation card = new UserInformation();
        card.setBankName(bankName);
        card.setBankNo(bankNo);
        card.setBankAccount("6222600000001234");
        return open(FillingMoneyActivity.class, new Intent().putExtra("state", "0").putExtra("information", card));
    }

    @Test
    public void amountMustBePositiveAndWithinTheBankLimit() {
        FillingMoneyActivity a = quickPay("交通银行", "301");
        View ok = a.findViewById(R.id.back);
        assertEquals("5000", text(a, R.id.tv_tips));
        assertFalse(ok.isClickable());
        type(a, R.id.edit_money, "0");
        assertFalse(ok.isClickable());
        // 5000.01 is one cent over this card's 5000 limit, so the over-limit note shows and the
        // button stays off. Exactly 5000 is allowed.
        type(a, R.id.edit_money, "5000.01");
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_xiane).getVisibility());
        assertFalse(ok.isClickable());
        type(a, R.id.edit_money, "5000");
        assertEquals(View.GONE, a.findViewById(R.id.text_xiane).getVisibility());
        assertTrue(ok.isClickable());
    }

    @Test
    public void postalBankCardIsRefusedBeforeThePasswordDialog() {
        FillingMoneyActivity a = quickPay("邮政储蓄", "403");
        type(a, R.id.edit_money, "100");
        click(a, R.id.back);
        assertEquals("暂不支持邮政储蓄银行快捷入金，请联系客服。", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
