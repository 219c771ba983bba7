/*
 * Exercises the market list fragment, hosted in a plain FragmentActivity, against the stub market
 * server from MarketDetailTestBase. show waits for both stream locations in APPConfig, adds the
 * fragment, and keeps the controller, fragment and root view in fields that the helpers read. rows
 * reads the models off the list adapter, skipping its header, and the tests compare them with the
 * server's quotes. They also push trades through market().trade until the streamed price appears,
 * click the sort and type controls, and check the watch list, the index strip and IndexActivity.
 * Tests that replace the product route re-register MarketRoutes in finally, and close tears the
 * host down after every test.
 */
package com.elnovo.bijie.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.widget.pulltorefresh.library.PullToRefreshListView;
import com.elnovo.bijie.market.model.MarketModel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.MarketRoutes;
import stubs.server.Reply;

/** The market tab, hosted as HomeActivity hosts it, against the stub server's market. */
public class FragmentMarketTest extends MarketDetailTestBase {

	/**
	 * Host controller; null when there is nothing left to tear down, which close checks.
	 */
	private ActivityController<FragmentActivity> home;
	private FragmentMarket market;
	private View view;

	/** Shows the tab and waits for its list. */
	private void open() {
		show();
		waitFor(() -> rows().size() > 0);
	}

	/** Shows the tab. */
	private void show() {
		waitFor(() -> APPConfig.WEBSOCKET_LOCATION != null && APPConfig.INDEX_WEBSOCKET_LOCATION != null);
		home = Robolectric.buildActivity(FragmentActivity.class).setup();
		market = new FragmentMarket();
		// commitNow attaches the fragment synchronously, so getView on the next line already
		// returns its root.
		home.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, market).commitNow();
		view = market.getView();
	}

	/** Closes the tab's sockets and timers. */
	@After
	public void close() {
		// home is null when no tab was shown or a test already destroyed the host, so teardown
		// never runs twice on it.
		if (home != null) {
			home.pause().stop().destroy();
		}
	}

	private ListView list() {
		// The pull-to-refresh wrapper holds the real ListView, whose adapter puts a header row at
		// position 0.
		return ((PullToRefreshListView) view.findViewById(R.id.mPullView)).getRefreshableView();
	}

	/** The models in the order the list shows them (after its header row). */
	private List<MarketModel> rows() {
		List<MarketModel> out = new ArrayList<MarketModel>();
		// Starts at 1 to skip the header, and reads the adapter afresh on each call so callers
		// always see the current contents.
		for (int i = 1; i < list().getAdapter().getCount(); i++) {
			out.add((MarketModel) list().getAdapter().getItem(i));
		}
		return out;
	}

	/** A text of row i as the list draws it. */
	static String text(ListView lv, int i, int id) {
		// Builds a fresh row view with no convertView, so the text comes from the adapter's
		// binding; i counts the header, so data row r of the market list is at r + 1.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	private List<String> symbols() {
		List<String> out = new ArrayList<String>();
		for (MarketModel m : rows()) {
			out.add(m.getSymbol());
		}
		return out;
	}

	@Test
	public void listLoadsWithIndexStripAndPullReloads() {
		open();
		assertEquals(market().quotes("", false).size(), rows().size());
		JSONObject first = market().quote(rows().get(0).getSymbol());
		// Position 1 is the first data row, the same model as rows().get(0).
		assertEquals(first.getString("name"), text(list(), 1, R.id.name));
		// A product without a close must be drawn as a dash placeholder rather than left blank.
		assertEquals(first.containsKey("close") ? first.getString("close") : "--", text(list(), 1, R.id.as_price));
		assertEquals(View.VISIBLE, view.findViewById(R.id.linear_index).getVisibility());
		ListView strip = (ListView) view.findViewById(R.id.index_list);
		// The strip has no header: its count equals the number of index ids, and position 0 is the
		// first index.
		assertEquals(market().indexIds().size(), strip.getAdapter().getCount());
		assertEquals(market().indexQuote(market().indexIds().get(0)).getString("name"), text(strip, 0, R.id.name));

		MarketModel before = rows().get(0);
		((PullToRefreshListView) view.findViewById(R.id.mPullView)).startRefresh();
		// A reference check shows the refresh delivered new models even when their values are
		// equal; the symbol check then shows the order was kept.
		waitFor(() -> rows().get(0) != before);
		assertEquals(before.getSymbol(), rows().get(0).getSymbol());
	}

	@Test
	public void tradeOnTheServerChangesTheRowAndTheIndexStrip() {
		open();
		int row = 0;
		// Takes the first row with a close, since the new price is derived from it; the test
		// assumes at least one priced row.
		while (rows().get(row).getClose() == null) {
			row++;
		}
		String symbol = rows().get(row).getSymbol();
		// BigDecimal keeps the sum exact in decimal, e.g. a close of "12.5" gives "12.87", so the
		// result can be compared with the row's text as a string.
		String shown = new BigDecimal(rows().get(row).getClose()).add(new BigDecimal("0.37")).toPlainString();
		tradeUntilShown(symbol, Double.parseDouble(shown));
		// row + 1 skips the header.
		assertEquals(shown, text(list(), row + 1, R.id.as_price));
		ListView strip = (ListView) view.findViewById(R.id.index_list);
		for (int i = 0; i < strip.getAdapter().getCount(); i++) {
			// Each index row's expected close is read from the server after the trade; at is an
			// effectively final copy of i for the lambda.
			String indexId = ((MarketModel) strip.getAdapter().getItem(i)).getIndexId();
			String close = market().indexQuote(indexId).getString("close");
			int at = i;
			// the index stream may have connected after the trade: trades at the same price push it again
			tradeUntil(symbol, Double.parseDouble(shown), () -> close.equals(text(strip, at, R.id.as_price)));
		}
	}

	@Test
	public void burstOfTradesShowsTheLastPriceAndSortsByItsChange() {
		open();
		MarketModel low = null;
		for (MarketModel m : rows()) {
			// Picks the active, priced row with the lowest change, so lifting its price far enough
			// should move it to the top of a change sort.
			if (m.getClose() != null && m.isActive() && (low == null || m.getChange() < low.getChange())) {
				low = m;
			}
		}
		String symbol = low.getSymbol();
		// The target is 30% over the previous close rounded to cents, e.g. a prevClose of 10 gives
		// 13.00, and the burst then trades at 12.00, 12.50 and 13.00.
		double top = new BigDecimal(low.getPrevClose() * 1.3).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		// Only the first price is waited for; the two trades after it go out back to back, and the
		// screen must end on the last one.
		tradeUntilShown(symbol, top - 1);
		market().trade(symbol, top - 0.5, 1, false);
		market().trade(symbol, top, 1, false);
		String indexClose = market().indexQuote(market().indexIds().get(0)).getString("close");
		ListView strip = (ListView) view.findViewById(R.id.index_list);
		// Holds until the row matches the server's latest close and the first index shows its
		// server close, so every pushed update has been applied before sorting.
		waitFor(() -> market().quote(symbol).getString("close").equals(rowOf(symbol).getClose())
				&& indexClose.equals(text(strip, 0, R.id.as_price)));
		// The first click on the change header sorts in descending order, so the lifted row should
		// now lead.
		view.findViewById(R.id.ll_change).performClick();
		assertEquals(symbol, rows().get(0).getSymbol());
	}

	/** Trades at the price every half second until the list row has it (the stream may still be opening). */
	private void tradeUntilShown(String symbol, double price) {
		tradeUntil(symbol, price, () -> market().quote(symbol).getString("close").equals(rowOf(symbol).getClose()));
	}

	/** Trades at this price now and then (a stream may connect after a trade) until the screen shows it. */
	private static void tradeUntil(String symbol, double price, BooleanSupplier shown) {
		// A one-element array lets the lambda keep a mutable poll counter.
		int[] n = {0};
		waitFor(() -> {
			// Trades on the first poll and on every 25th after it, so a stream that connects late
			// still receives a fresh trade without a trade on every poll.
			if (n[0]++ % 25 == 0) {
				market().trade(symbol, price, 1, false);
			}
			return shown.getAsBoolean();
		});
	}

	private MarketModel rowOf(String symbol) {
		for (MarketModel m : rows()) {
			if (m.getSymbol().equals(symbol)) {
				return m;
			}
		}
		// Returns null when the symbol is not listed; callers dereference the result, so the
		// symbol must be shown.
		return null;
	}

	@Test
	public void sortsByPriceThenByChangeWithUnpricedRowsLast() {
		open();
		List<String> original = symbols();
		// Repeated clicks on the price header cycle through descending, ascending, and then the
		// original server order.
		view.findViewById(R.id.ll_last_price).performClick();
		assertOrdered(-1, false);
		view.findViewById(R.id.ll_last_price).performClick();
		assertOrdered(1, false);
		view.findViewById(R.id.ll_last_price).performClick();
		assertEquals(original, symbols());
		view.findViewById(R.id.ll_change).performClick();
		assertOrdered(-1, true);
	}

	/** Priced trading rows first, ordered by price or change in the given direction; the rest after them. */
	private void assertOrdered(int direction, boolean byChange) {
		assertOrdered(rows(), direction, byChange);
	}

	private static void assertOrdered(List<MarketModel> rows, int direction, boolean byChange) {
		// tail turns true at the first unpriced or inactive row, and any priced row after it fails
		// the check.
		boolean tail = false;
		double last = 0;
		for (int i = 0; i < rows.size(); i++) {
			MarketModel m = rows.get(i);
			if (m.getClose() == null || !m.isActive()) {
				tail = true;
				continue;
			}
			assertFalse("priced row after the unpriced ones", tail);
			// Change is relative to the previous close, e.g. a close of 11 over a prevClose of 10
			// gives 0.1.
			double v = byChange ? (Double.parseDouble(m.getClose()) - m.getPrevClose()) / m.getPrevClose()
					: Double.parseDouble(m.getClose());
			// direction -1 requires each value to be no greater than the previous priced one, and
			// 1 no smaller; ties pass either way.
			assertTrue(i == 0 || Double.compare(v, last) * direction >= 0);
			last = v;
		}
	}

	@Test
	public void sortArrowStaysAfterPullRefresh() {
		open();
		view.findViewById(R.id.ll_last_price).performClick();
		MarketModel before = rows().get(0);
		((PullToRefreshListView) view.findViewById(R.id.mPullView)).startRefresh();
		waitFor(() -> rows().get(0) != before);
		assertOrdered(-1, false);
		ImageView arrow = (ImageView) view.findViewById(R.id.iv_price);
		// After the refresh the arrow must still be the xs drawable, set as the image, with no
		// background.
		assertEquals(R.drawable.xs, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		assertEquals(null, arrow.getBackground());
	}

	@Test
	public void typePopupFiltersTheList() {
		open();
		PopupWindow[] popup = new PopupWindow[1];
		// Retries the click on each poll until a popup is showing; the array carries that popup
		// out of the lambda.
		waitFor(() -> {
			popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			if (popup[0] == null || !popup[0].isShowing()) {
				view.findViewById(R.id.ll_type).performClick();
			}
			return popup[0] != null && popup[0].isShowing();
		});
		ListView types = (ListView) popup[0].getContentView().findViewById(R.id.type_list);
		List<JSONObject> all = market().quotes("", false);
		// Row 0 is the all-types entry carrying the total quote count in parentheses; row 1 is the
		// first seeded product type with its own filtered count.
		assertEquals("全部(" + all.size() + ")", text(types, 0, R.id.type_name));
		JSONObject type = server.seed("marketTab").getJSONArray("productTypes").getJSONObject(0);
		int count = market().quotes(type.getString("id"), false).size();
		assertEquals(type.getString("name") + "(" + count + ")", text(types, 1, R.id.type_name));
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			// No entry may start with that prefix, so indexes are never offered as a type.
			assertFalse(text(types, i, R.id.type_name).startsWith("指数"));
		}
		// a row view whose check was hidden, reused for the selected row 0, shows the check again
		View reused = types.getAdapter().getView(1, null, types);
		assertEquals(View.GONE, reused.findViewById(R.id.type_img).getVisibility());
		assertEquals(View.VISIBLE, types.getAdapter().getView(0, reused, types).findViewById(R.id.type_img).getVisibility());

		// Picking row 1 closes the popup, puts the type's name in the header and reloads the list
		// with only that type's quotes.
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		assertFalse(popup[0].isShowing());
		assertEquals(type.getString("name"), ((TextView) view.findViewById(R.id.tv_type)).getText().toString());
		// count was taken from the server's filtered quotes before the click.
		waitFor(() -> rows().size() == count);
		for (MarketModel m : rows()) {
			assertEquals(type.getString("id"), m.getProductType());
		}
	}

	@Test
	public void watchListShowsThePortfolioAndLongPressDeletes() {
		// Logs in so the watch list belongs to this account, then resets its portfolio to exactly
		// the second and third symbols.
		login("10000005", "abc123");
		List<String> symbols = market().symbols();
		market().portfolio("10000005").clear();
		market().portfolio("10000005").add(symbols.get(1));
		market().portfolio("10000005").add(symbols.get(2));

		open();
		view.findViewById(R.id.tv_title_optional).performClick();
		waitFor(() -> rows().size() == 2);
		assertTrue(symbols().contains(symbols.get(1)) && symbols().contains(symbols.get(2)));
		// The index strip is hidden on the watch list.
		assertEquals(View.GONE, view.findViewById(R.id.linear_index).getVisibility());

		String gone = rows().get(0).getSymbol();
		// Calls the long-click listener directly on the first data row, position 1, which opens
		// the delete popup.
		list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(1), 1, 1);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.tv_delete).performClick();
		waitFor(() -> rows().size() == 1);
		assertFalse(symbols().contains(gone));
		// The delete reaches the server's portfolio, not only the list.
		assertEquals(1, market().portfolio("10000005").size());
		assertFalse(market().portfolio("10000005").contains(gone));
	}

	@Test
	public void moreOpensTheIndexListWhoseRowOpensTheDetail() {
		open();
		// The more link only records a start; the test builds IndexActivity itself from that
		// intent.
		view.findViewById(R.id.linear_index_genduo).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<IndexActivity> screen = Robolectric.buildActivity(IndexActivity.class, next).setup();
		IndexActivity index = screen.get();
		// A short idle lets the screen's posted start-up work run before polling.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		ListView lv = ((PullToRefreshListView) index.findViewById(R.id.mPullView)).getRefreshableView();
		// IndexActivity's list also has a header, so it holds one row per index plus one.
		waitFor(() -> lv.getAdapter().getCount() == market().indexIds().size() + 1);
		MarketModel first = (MarketModel) lv.getAdapter().getItem(1);
		assertEquals(market().indexQuote(first.getIndexId()).getString("name"), text(lv, 1, R.id.name));

		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent detail = shadowOf(index).getNextStartedActivity();
		assertEquals(MarketDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the tapped index's model under the mMarketModel extra.
		assertEquals(first.getIndexId(), ((MarketModel) detail.getSerializableExtra("mMarketModel")).getIndexId());
		screen.pause().stop();
	}

	@Test
	public void sortsALongListWhosePricesRepeat() {
		// 64 products and 64 indexes, their closes 10, 11 and 12 in turn
		JSONArray data = new JSONArray();
		for (int i = 0; i < 128; i++) {
			JSONObject q = new JSONObject();
			q.put("symbol", "T" + i);
			q.put("name", "T" + i);
			q.put(i < 64 ? "productType" : "indexId", i < 64 ? "1" : "I" + i);
			q.put("status", "TRADING");
			q.put("active", true);
			q.put("prevClose", 10);
			// i % 64 % 3 repeats 0, 1, 2 over each half, e.g. i = 65 gives "11.00", so many rows
			// tie on price, and with the shared prevClose also on change.
			q.put("close", (10 + i % 64 % 3) + ".00");
			data.add(q);
		}
		// Replaces the product route for this test only with the synthetic list above.
		server.route("/exchange/public/product", req -> Reply.json(new JSONObject().fluentPut("success", true).fluentPut("data", data)));
		try {
			open();
			view.findViewById(R.id.ll_last_price).performClick();
			// Each header flips direction on a repeated click, and both directions must hold even
			// with many ties.
			assertOrdered(-1, false);
			view.findViewById(R.id.ll_last_price).performClick();
			assertOrdered(1, false);
			view.findViewById(R.id.ll_change).performClick();
			assertOrdered(-1, true);
			view.findViewById(R.id.ll_change).performClick();
			assertOrdered(1, true);

			// Built without an intent, IndexActivity loads the same route, so it must list the 64
			// indexes plus its header.
			ActivityController<IndexActivity> screen = Robolectric.buildActivity(IndexActivity.class).setup();
			IndexActivity index = screen.get();
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			ListView lv = ((PullToRefreshListView) index.findViewById(R.id.mPullView)).getRefreshableView();
			waitFor(() -> lv.getAdapter().getCount() == 65);
			index.findViewById(R.id.ll_last_price).performClick();
			assertOrdered(items(lv), -1, false);
			index.findViewById(R.id.ll_last_price).performClick();
			assertOrdered(items(lv), 1, false);
			index.findViewById(R.id.ll_change).performClick();
			assertOrdered(items(lv), -1, true);
			index.findViewById(R.id.ll_change).performClick();
			assertOrdered(items(lv), 1, true);
			screen.pause().stop();
		} finally {
			// Re-registers the standard market routes so the replaced product route does not carry
			// over into other tests.
			new MarketRoutes().register(server);
		}
	}

	/**
	 * Same as rows, but for any list with a header row.
	 */
	private static List<MarketModel> items(ListView lv) {
		List<MarketModel> out = new ArrayList<MarketModel>();
		for (int i = 1; i < lv.getAdapter().getCount(); i++) {
			out.add((MarketModel) lv.getAdapter().getItem(i));
		}
		return out;
	}

	@Test
	public void listReplyWithoutDataShowsEmptyListsAndEndsTheRefresh() {
		// A successful reply that has no data field.
		server.route("/exchange/public/product", req -> Reply.json(new JSONObject().fluentPut("success", true)));
		try {
			show();
			// There are no rows to wait for, so the test idles long enough for the reply to be
			// handled.
			idle(1000);
			assertEquals(0, rows().size());
			// With no data the index strip stays hidden.
			assertEquals(View.GONE, view.findViewById(R.id.linear_index).getVisibility());

			ActivityController<IndexActivity> screen = Robolectric.buildActivity(IndexActivity.class).setup();
			PullToRefreshListView pull = (PullToRefreshListView) screen.get().findViewById(R.id.mPullView);
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			// Steps the looper in 100 ms slices until the pull header has scrolled back to 0,
			// meaning the refresh has ended.
			waitFor(() -> {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				return pull.getScrollY() == 0;
			});
			// Only the header row is left.
			assertEquals(1, pull.getRefreshableView().getAdapter().getCount());
			screen.pause().stop();
		} finally {
			new MarketRoutes().register(server);
		}
	}

	@Test
	public void indexStripScrollsOnTheMainThread() throws Exception {
		open();
		ListView strip = (ListView) view.findViewById(R.id.index_list);
		// -1 is a position the strip's own step would not produce, so a change to 0 shows that
		// step ran.
		strip.smoothScrollToPosition(-1);
		// the strip's 3-second step comes due; the list is moved only when the main thread runs
		Thread.sleep(3300);
		// Still -1 after the sleep, so nothing moved the list off the main thread; idling then
		// runs the step, which scrolls to position 0.
		assertEquals(-1, shadowOf(strip).getSmoothScrolledPosition());
		ShadowLooper.idleMainLooper();
		assertEquals(0, shadowOf(strip).getSmoothScrolledPosition());
	}

	@Test
	public void recreatedViewKeepsOneNetworkReceiver() {
		open();
		int before = netReceivers();
		// Detaching and attaching destroys and recreates the fragment's view, and that must not
		// leave an extra NetReceiver registered.
		home.get().getSupportFragmentManager().beginTransaction().detach(market).commitNow();
		home.get().getSupportFragmentManager().beginTransaction().attach(market).commitNow();
		assertEquals(before, netReceivers());
	}

	@Test
	public void tabLeftBeforeItsRepliesComeShowsNothing() {
		show();
		ActivityController<FragmentActivity> left = home;
		// Nulling home keeps close from tearing the host down a second time.
		home = null;
		left.pause().stop().destroy();
		// Replies to the requests sent while the tab was shown arrive after it is gone; the test
		// passes if handling them throws nothing.
		idle(1000);
	}

	private static int netReceivers() {
		int n = 0;
		// Counts the application's receivers that match a connectivity broadcast and are
		// NetReceiver instances.
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
			n += r instanceof FragmentMarket.NetReceiver ? 1 : 0;
		}
		return n;
	}

	@Test
	public void networkChangeOpensNoSocketOfAHiddenOrStoppedTab() throws Exception {
		open();
		// An unchecked tab is hidden, so a network change must leave both socket fields null.
		market.setIsChecked(false);
		networkChanged();
		assertNull(field("mSocket"));
		assertNull(field("mIndexSocket"));

		market.setIsChecked(true);
		// The tab is checked again but stopped, and a network change must still open no socket.
		home.pause().stop();
		networkChanged();
		assertNull(field("mSocket"));
		assertNull(field("mIndexSocket"));
		// Destroyed here, with home nulled, so close does not pause and stop an already stopped
		// host again.
		home.destroy();
		home = null;
	}

	private void networkChanged() {
		// Registered receivers run on the main looper, so the idle delivers the broadcast before
		// the fields are read.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
	}

	private Object field(String name) throws Exception {
		// Reads a private field by reflection; if the field is renamed, getDeclaredField throws
		// NoSuchFieldException.
		Field f = FragmentMarket.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(market);
	}
}
