package com.elnovo.bijie.market.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnovo.bijie.R;
import com.elnovo.bijie.kchart.chart.time.TimesView;
import com.elnovo.bijie.market.model.MarketModel;

public class MarketDetailActivityTest extends MarketDetailTestBase {

    @Test
    public void opensProductWithTimeSharingChartBookAndTrades() throws Exception {
        MarketModel model = row("symbol=BJ1001");
        MarketDetailActivity a = openDetail(model);
        TimesView times = (TimesView) a.findViewById(R.id.timesView);
        JSONArray minutes = klines("symbol=BJ1001&interval=1m&startTime=" + market().openTime());
        waitFor(() -> times.getTimeList() != null && times.getTimeList().size() == minutes.size());
        assertEquals(model.getClose(), text(a, R.id.pro_close));
        assertEquals("远山茶业", text(a, R.id.tv_name));
        assertEquals(String.format("%.2f", model.getPrevClose()), text(a, R.id.prevClose));

        JSONObject depth = JSON.parseObject(get("/api/v1/depth?symbol=BJ1001"));
        waitFor(() -> !"-".equals(text(a.findViewById(R.id.ll_sell_1), 1)));
        assertEquals(depth.getJSONArray("asks").getJSONArray(0).getString(0), text(a.findViewById(R.id.ll_sell_1), 1));
        assertEquals(depth.getJSONArray("bids").getJSONArray(0).getString(0), text(a.findViewById(R.id.ll_buy_1), 1));
        assertEquals(depth.getJSONArray("bids").getJSONArray(0).getString(1), text(a.findViewById(R.id.ll_buy_1), 2));
        JSONArray trades = JSON.parseArray(get("/api/v1/aggTrades?symbol=BJ1001&limit=10"));
        View newest = ((android.view.ViewGroup) a.findViewById(R.id.ll_details)).getChildAt(0);
        waitFor(() -> !"-".equals(text(newest, 1)));
        assertEquals(trades.getJSONObject(trades.size() - 1).getString("p"), text(newest, 1));
        render(times);
    }
}
