/*
 * Exercises the trading tab for a fixed user against the stub server: order book, balance,
 * positions, buy and sell orders, open orders and the streams that keep them live. Every test
 * starts with open, which logs in through the login screen, sets the product and hosts
 * FragmentTrading in a bare FragmentActivity kept in the activity field. The helpers then find
 * child fragments through that activity and read cells from their lists' adapters. Expected values
 * come from the server's state (MarketState, users, positions) rather than fixed numbers. waitFor
 * or waitTicking polls throughout, since the screens update from network replies and delayed
 * reloads.
 */
package com.elnovo.bijie.trading.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovo.bijie.R;
import com.elnovo.bijie.ServerTestBase;
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.market.model.MarketModel;
import com.elnovo.bijie.market.ui.MarketDetailActivity;
import com.elnovo.bijie.trading.fragment.FragmentBuy;
import com.elnovo.bijie.trading.fragment.FragmentNoDeal;
import com.elnovo.bijie.trading.fragment.FragmentSell;
import com.elnovo.bijie.user.ui.LoginActivity;

import stubs.server.Balances;
import stubs.server.MarketState;

/** The trading tab (buy, sell, open orders) of a logged-in user against the stub server. */
public class TradingTest extends ServerTestBase {
    /**
     * The account every test logs in as, and whose balance and positions are read back from the
     * server.
     */
    private static final String USER = "10000020";
    /**
     * Set by open; find and the tab buttons rely on it, so open must run first in each test.
     */
    private FragmentActivity activity;

    @Test
    public void showsBookBalanceAndPositionsOfTheProduct() {
        Fragment b = open("BJ1002");
        assertEquals("BJ1002", text(b, R.id.text_product_id));
        assertEquals("青禾酒业", text(b, R.id.text_product_name));
        // list_bids holds the asks (卖5 … 卖1), list_asks the bids (买1 … 买5)
        assertEquals("卖1", cell(b, R.id.list_bids, 4, R.id.text_trading_type));
        assertEquals(bestAsk("BJ1002").toPlainString(), cell(b, R.id.list_bids, 4, R.id.text_price));
        assertEquals(bestBid("BJ1002").toPlainString(), cell(b, R.id.list_asks, 0, R.id.text_price));
        // The screen's balance must match the server's free money exactly as a string.
        assertEquals(free(), text(b, R.id.total_free));
        assertEquals("青禾酒业", cell(b, R.id.chicangListView, 0, R.id.productName));
        // The position shown is compared with the server's free amount for that product.
        assertEquals(held("BJ1002"), cell(b, R.id.chicangListView, 0, R.id.position));
    }

    @Test
    public void bookRowGivesThePriceAndQuantityTheTotal() {
        Fragment b = open("BJ1002");
        // Tapping the best ask row copies its price into the price field.
        tap(b, R.id.list_bids, 4);
        BigDecimal ask = bestAsk("BJ1002");
        assertEquals(ask.toPlainString(), text(b, R.id.text_price_trading));
        type(b, R.id.text_number_trading, "3");
        // The total is price × quantity; as a plain string its scale must match too.
        assertEquals(ask.multiply(new BigDecimal(3)).toPlainString(), text(b, R.id.text_totalprice_trading));
        // 可买 = 可用 / (价格 + 价格 × 买入佣金)
        assertEquals(String.valueOf((int) (Double.parseDouble(free()) / (ask.doubleValue() * 1.002))), text(b, R.id.can_buy_number));
        assertTrue(b.getView().findViewById(R.id.button_buy).isClickable());
    }

    @Test
    public void limitBuyAndSellTradeAndMoveBalanceAndPositions() {
        Fragment b = open("BJ1002");
        BigDecimal ask = bestAsk("BJ1002");
        // The quantity at the best ask before the buy, used below to predict what that row shows
        // afterwards.
        BigDecimal askQty = MarketState.of(server).asks("BJ1002").firstEntry().getValue();
        BigDecimal before = new BigDecimal(free());
        int held = Integer.parseInt(held("BJ1002"));
        tap(b, R.id.list_bids, 4);
        type(b, R.id.text_number_trading, "10");
        click(b, R.id.button_buy);
        waitToast("下单成功");
        // money pushed on the user stream, position reloaded after the fill report, book pushed
        assertEquals(before.subtract(ask.multiply(BigDecimal.TEN).multiply(new BigDecimal("1.002"))).setScale(2, RoundingMode.HALF_UP).toPlainString(), free());
        waitTicking(() -> free().equals(text(b, R.id.total_free))
                && String.valueOf(held + 10).equals(cell(b, R.id.chicangListView, 0, R.id.position)));
        // If the best level held more than 10, 10 are taken from it; otherwise the expectation is
        // simply the row's current text.
        String shown = askQty.intValue() > 10 ? String.valueOf(askQty.intValue() - 10) : cell(b, R.id.list_bids, 4, R.id.text_number);
        waitFor(() -> shown.equals(cell(b, R.id.list_bids, 4, R.id.text_number)));

        // Switches to the sell tab, where can_buy_number holds the quantity that can be sold.
        activity.findViewById(R.id.layout_sell).performClick();
        Fragment s = find(FragmentSell.class);
        waitFor(() -> String.valueOf(held + 10).equals(text(s, R.id.can_buy_number)));
        BigDecimal bid = bestBid("BJ1002");
        BigDecimal afterBuy = new BigDecimal(free());
        tap(s, R.id.list_asks, 0);
        type(s, R.id.text_number_trading, "10");
        ShadowToast.reset();
        click(s, R.id.button_sell);
        waitToast("下单成功");
        // The sale credits bid × 10 with no commission taken; setScale(2) without a rounding mode
        // throws if the product has more than two decimals.
        assertEquals(afterBuy.add(bid.multiply(BigDecimal.TEN)).setScale(2).toPlainString(), free());
        // Selling the 10 back returns both the position and 可卖 to the starting quantity.
        waitTicking(() -> String.valueOf(held).equals(cell(s, R.id.chicangListView, 0, R.id.position))
                && String.valueOf(held).equals(text(s, R.id.can_buy_number)));

        // a sell at the best ask rests: the new order's report reloads 可卖 and the row's available
        type(s, R.id.text_price_trading, bestAsk("BJ1002").toPlainString());
        type(s, R.id.text_number_trading, "6");
        ShadowToast.reset();
        click(s, R.id.button_sell);
        waitToast("下单成功");
        // The 6 resting in the order are held back, so 可卖 and the row's available both drop to
        // held − 6.
        waitTicking(() -> String.valueOf(held - 6).equals(text(s, R.id.can_buy_number))
                && String.valueOf(held - 6).equals(cell(s, R.id.chicangListView, 0, R.id.available)));
        activity.findViewById(R.id.layout_no_deal).performClick();
        Fragment n = find(FragmentNoDeal.class);
        // The resting sell is the only open order.
        waitFor(() -> count(n, R.id.list_no_deal) == 1);
        cancelFirst(n);
        // Cancelling frees the 6 again, and the sell tab shows the full position as sellable.
        waitTicking(() -> String.valueOf(held).equals(text(s, R.id.can_buy_number)));
    }

    @Test
    public void afterANetworkChangeTheBookStaysLiveOnTheOtherStream() {
        Fragment b = open("BJ1001");
        // Book snapshots are counted by their log entries, so the ones after the broadcast can be
        // told apart.
        int snapshots = ShadowLog.getLogsForTag("五档行情").size();
        // both tabs move to "BJ1001.b10" and take a new snapshot there
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two new snapshots, one per tab, show that both moved to the new stream.
        waitFor(() -> ShadowLog.getLogsForTag("五档行情").size() >= snapshots + 2);
        BigDecimal ask = bestAsk("BJ1001");
        // The new quantity is 7 above the current one, so a changed row can only come from this
        // update.
        BigDecimal qty = MarketState.of(server).asks("BJ1001").get(ask).add(new BigDecimal(7));
        // false selects the ask side, the one read just above.
        MarketState.of(server).setLevel("BJ1001", false, ask, qty);
        // Seeing the new quantity in the best ask row proves the book is fed by the new stream.
        waitFor(() -> String.valueOf(qty.intValue()).equals(cell(b, R.id.list_bids, 4, R.id.text_number)));
    }

    @Test
    public void orderOverTheBalanceIsRefusedOnTheScreen() {
        Fragment b = open("BJ1002");
        int orders = server.state().orders.size();
        tap(b, R.id.list_bids, 4);
        // One more than 可买 must be refused on the screen.
        type(b, R.id.text_number_trading, String.valueOf(Integer.parseInt(text(b, R.id.can_buy_number)) + 1));
        click(b, R.id.button_buy);
        assertEquals("购买数量不能超出可买数量", ShadowToast.getTextOfLatestToast());
        // The server's order count is unchanged, so no order request was sent.
        assertEquals(orders, server.state().orders.size());
    }

    @Test
    public void serverRefusesAnOrderOverTheBalanceWithItsMessage() {
        Fragment b = open("BJ1002");
        tap(b, R.id.list_bids, 4);
        type(b, R.id.text_number_trading, "10");
        // the money went elsewhere after the screen showed it
        BigDecimal gone = new BigDecimal(free()).subtract(BigDecimal.ONE);
        // Leaves 1.00 on the server while the screen still shows the old balance, so only the
        // server can refuse.
        Balances.take(server.state(), USER, gone);
        try {
            click(b, R.id.button_buy);
            waitToast("可用余额不足");
        } finally {
            // The money is given back in finally so the shared server state is as the other tests
            // expect.
            Balances.give(server.state(), USER, gone);
        }
    }

    @Test
    public void orderWithAnExpiredLoginLogsOut() {
        Fragment b = open("BJ1002");
        tap(b, R.id.list_bids, 4);
        type(b, R.id.text_number_trading, "1");
        // Withdrawing the token on the server makes the order request fail as an expired login.
        server.state().tokens.remove(SharedPreferencesManager.getTOKEN());
        click(b, R.id.button_buy);
        waitToast("您的登录信息已失效，请重新登录");
        // Logging out clears the stored user id to an empty string.
        assertEquals("", SharedPreferencesManager.getUserId());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openOrdersListARestingOrderAndCancelIt() {
        Fragment b = open("BJ1002");
        String before = free();
        // 0.50 below the best bid, so the buy cannot match and stays open.
        String price = bestBid("BJ1002").subtract(new BigDecimal("0.50")).toPlainString();
        type(b, R.id.text_price_trading, price);
        type(b, R.id.text_number_trading, "5");
        click(b, R.id.button_buy);
        waitToast("下单成功");
        activity.findViewById(R.id.layout_no_deal).performClick();
        Fragment n = find(FragmentNoDeal.class);
        waitFor(() -> count(n, R.id.list_no_deal) == 1 && price.equals(cell(n, R.id.list_no_deal, 0, R.id.price)));
        // Filled over ordered: none of the 5 has traded.
        assertEquals("0/5", cell(n, R.id.list_no_deal, 0, R.id.number));
        assertEquals("未成交", cell(n, R.id.list_no_deal, 0, R.id.status));
        cancelFirst(n);
        waitFor(() -> count(n, R.id.list_no_deal) == 0);
        // With no open orders left, the linear_null view is shown.
        assertEquals(View.VISIBLE, n.getView().findViewById(R.id.linear_null).getVisibility());
        // After the cancel the balance equals what it was before the order.
        assertEquals(before, free());
    }

    @Test
    public void pickerAndPositionRowSwitchTheProduct() {
        Fragment b = open("BJ1002");
        click(b, R.id.linear_product_name);
        // The picker is the latest dialog; its list fills asynchronously, hence the wait.
        ListView products = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.product_list);
        waitFor(() -> products.getAdapter() != null);
        // Position 2 picks BJ2001 here; no row view is passed, so the click must work from the
        // position alone.
        products.performItemClick(null, 2, 2);
        Fragment s = find(FragmentSell.class);
        // Both tabs and the buy tab's book must switch to the new product.
        waitFor(() -> "BJ2001".equals(text(b, R.id.text_product_id)) && "BJ2001".equals(text(s, R.id.text_product_id))
                && bestAsk("BJ2001").toPlainString().equals(cell(b, R.id.list_bids, 4, R.id.text_price)));
        assertEquals("云川药材", text(s, R.id.text_product_name));

        // Tapping the first position row switches back to that position's product.
        tap(b, R.id.chicangListView, 0);
        waitFor(() -> "BJ1002".equals(text(b, R.id.text_product_id)) && "BJ1002".equals(text(s, R.id.text_product_id))
                && bestAsk("BJ1002").toPlainString().equals(cell(b, R.id.list_bids, 4, R.id.text_price)));
        // The chosen product is kept in BaseApplication as well.
        assertEquals("BJ1002", BaseApplication.getSymbol());
    }

    @Test
    public void detailScreenBuyAndSellButtonsOpenTheirTab() {
        open("BJ1002");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.mViewPager);
        // The detail screen's sell button must bring the pager to item 1 with the product and its
        // bids set.
        detail("BJ2001").findViewById(R.id.sell_button).performClick();
        Fragment s = find(FragmentSell.class);
        waitFor(() -> pager.getCurrentItem() == 1 && "BJ2001".equals(text(s, R.id.text_product_id))
                && bestBid("BJ2001").toPlainString().equals(cell(s, R.id.list_asks, 0, R.id.text_price)));

        // The buy button must bring the pager back to item 0 with that product's asks.
        detail("BJ1001").findViewById(R.id.buy_button).performClick();
        Fragment b = find(FragmentBuy.class);
        waitFor(() -> pager.getCurrentItem() == 0 && "BJ1001".equals(text(b, R.id.text_product_id))
                && bestAsk("BJ1001").toPlainString().equals(cell(b, R.id.list_bids, 4, R.id.text_price)));
    }

    @Test
    public void positionWithoutAPriceShowsZeroInAReusedRow() {
        Fragment b = open("BJ1002");
        // a position with no current price yet, shown in a reused row of a priced one
        JSONObject unpriced = JSON.parseObject("{\"productSymbol\":\"BJ2001\",\"productName\":\"云川药材\","
                + "\"free\":\"2\",\"locked\":\"0\",\"freeze\":\"0\",\"withdrawing\":\"0\",\"cost\":\"18.00\"}");
        server.state().positions(USER).add(unpriced);
        try {
            ((FragmentBuy) b).setUserAsset();
            waitTicking(() -> count(b, R.id.chicangListView) == 2);
            ListView list = (ListView) b.getView().findViewById(R.id.chicangListView);
            // Passing row 0's view as the convertView makes the adapter reuse a row that already
            // shows a price, so a stale value would remain unless 0.00 is written.
            View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
            assertEquals("0.00", ((TextView) row.findViewById(R.id.price)).getText().toString());
        } finally {
            server.state().positions(USER).remove(unpriced);
        }
    }

    @Test
    public void pageSwitchToATabThisScreenLacksChangesNothing() {
        open("BJ1002");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.mViewPager);
        // Neither status moves the pager, which must stay on the buy tab at 0.
        activity.sendBroadcast(new Intent(APPConfig.RESPONSE_TEADING_REPLACE_PAGE).putExtra("status", 3));
        activity.sendBroadcast(new Intent(APPConfig.RESPONSE_TEADING_REPLACE_PAGE).putExtra("status", 5));
        // Runs the queued broadcast handling before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void leavingTheScreenClosesItsBalanceStream() throws Exception {
        open("BJ1002");
        FragmentTrading t = find(FragmentTrading.class);
        // listenKey is private, so it is read by reflection to build the balance stream's path.
        java.lang.reflect.Field key = FragmentTrading.class.getDeclaredField("listenKey");
        key.setAccessible(true);
        String stream = "/" + key.get(t);
        int before = ShadowLog.getLogsForTag("余额推送 DATA").size();
        // A first push proves the stream is open and its messages are logged.
        server.push(stream, "{\"e\":\"test\"}");
        waitFor(() -> ShadowLog.getLogsForTag("余额推送 DATA").size() > before);
        // Removing the fragment must close its stream.
        activity.getSupportFragmentManager().beginTransaction().remove(t).commitNow();
        int seen = ShadowLog.getLogsForTag("余额推送 DATA").size();
        server.push(stream, "{\"e\":\"test\"}");
        // Two seconds of real time with the looper moving, during which a stream still open would
        // log the second push.
        long end = System.currentTimeMillis() + 2000;
        waitTicking(() -> System.currentTimeMillis() > end);
        assertEquals(seen, ShadowLog.getLogsForTag("余额推送 DATA").size());
    }

    /** The quote detail of a product, opened with the list row the market screen hands it. */
    private static MarketDetailActivity detail(String symbol) {
        // The quote is converted through JSON into the MarketModel the screen expects as its
        // extra.
        MarketModel row = JSON.parseObject(MarketState.of(server).quote(symbol).toJSONString(), MarketModel.class);
        ActivityController<MarketDetailActivity> c = Robolectric.buildActivity(MarketDetailActivity.class,
                new Intent().putExtra("mMarketModel", row));
        // Orientation is requested on the built activity before setup, so creation runs with
        // portrait already requested.
        c.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return c.setup().get();
    }

    /** Logs in through the login screen, then shows the trading tab with the product chosen, as home does. */
    private Fragment open(String symbol) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(USER);
        ((EditText) login.findViewById(R.id.userpwd)).setText("abc123");
        login.findViewById(R.id.login_but).performClick();
        // The login screen finishes itself once login succeeds.
        waitFor(login::isFinishing);
        // The tab opens its streams at these addresses, so it is hosted only once both are set.
        waitFor(() -> APPConfig.WEBSOCKET_LOCATION != null && APPConfig.USER_WEBSOCKET_LOCATION != null);
        // Set before the tab is created, so it starts on this product.
        BaseApplication.setSymbol(symbol);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentTrading()).commitNow();
        // book, balance and positions shown, user stream open
        waitFor(() -> find(FragmentBuy.class) != null && find(FragmentBuy.class).getView() != null);
        Fragment b = find(FragmentBuy.class);
        // Ready means the best ask row has a price, the balance matches the server, positions are
        // listed and a "money" log shows the user stream delivered.
        waitFor(() -> !"--".equals(cell(b, R.id.list_bids, 4, R.id.text_price)) && free().equals(text(b, R.id.total_free))
                && count(b, R.id.chicangListView) > 0 && !ShadowLog.getLogsForTag("money").isEmpty());
        return b;
    }

    private <T extends Fragment> T find(Class<T> c) {
        // Returns the first fragment of the activity that is an instance of the class, or null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        return null;
    }

    private static String free() {
        // Read from the server's state, so expectations follow whatever earlier steps changed.
        return server.state().users.get(USER).getJSONObject("money").getString("free");
    }

    private static String held(String symbol) {
        for (JSONObject p : server.state().positions(USER)) {
            if (p.getString("productSymbol").equals(symbol)) {
                return p.getString("free");
            }
        }
        // A product with no position counts as "0".
        return "0";
    }

    private static BigDecimal bestAsk(String symbol) {
        // firstKey is taken as the best price, so the asks map must be ordered lowest first and
        // the bids map highest first.
        return MarketState.of(server).asks(symbol).firstKey();
    }

    private static BigDecimal bestBid(String symbol) {
        return MarketState.of(server).bids(symbol).firstKey();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static void type(Fragment f, int id, String s) {
        ((EditText) f.getView().findViewById(id)).setText(s);
    }

    private static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
    }

    private static int count(Fragment f, int listId) {
        ListView list = (ListView) f.getView().findViewById(listId);
        // A list with no adapter yet counts as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static String cell(Fragment f, int listId, int position, int id) {
        ListView list = (ListView) f.getView().findViewById(listId);
        // Returns null instead of failing when the row does not exist yet, so it can be polled
        // inside waitFor.
        if (list.getAdapter() == null || list.getAdapter().getCount() <= position) {
            return null;
        }
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void tap(Fragment f, int listId, int position) {
        ListView list = (ListView) f.getView().findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        // The position is passed as the row id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps 撤单 on the first open order and waits for the server's answer. */
    private static void cancelFirst(Fragment noDeal) {
        ListView list = (ListView) noDeal.getView().findViewById(R.id.list_no_deal);
        list.getAdapter().getView(0, null, list).findViewById(R.id.cancel).performClick();
        // The cancel is done only once the server's success toast is shown.
        waitToast("撤单成功");
    }

    private static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** waitFor with the clock moving, for the screens' delayed reloads. */
    private static void waitTicking(BooleanSupplier condition) {
        waitFor(() -> {
            // Advances the main looper's clock by 100 ms on each poll, so delayed posts get to
            // run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }
}
