/*
 * Shows a one-minute intraday price line for a symbol or an index. For symbols it also shows a
 * five-level order book and a list of recent trades. onCreateView reads the arguments and wires
 * the views, then getData starts a chain of HTTP calls: snapshot status, then last open time, then
 * minute candles. For symbols, the websocket base URL, the depth snapshot and the recent trades
 * load alongside the candles. Each REST load ends by opening a websocket whose callbacks post raw
 * text to mHandler, which merges candles, book changes and trades into the TimesView list,
 * newDatas and minuteDetailsList. An abnormal close reopens the sockets after one second unless
 * destroyWebSocket is set, and onDestroy closes all three.
 */
package com.elnovo.bijie.kchart.chart;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.utils.CusHttpListener;
import com.elnovo.bijie.common.utils.Logger;
import com.elnovo.bijie.http.HttpUtils;
import com.elnovo.bijie.kchart.chart.time.TimesView;
import com.elnovo.bijie.kchart.entity.KCandleObj;
import com.elnovo.bijie.kchart.entity.MinuteDetailsModel;
import com.elnovo.bijie.kchart.entity.StockNewData;
import com.elnovo.bijie.kchart.listener.OnKLineTouchDisableListener;
import com.elnovo.bijie.kchart.util.DateUtil;
import com.elnovo.bijie.kchart.util.KNumberUtil;
import com.elnovo.bijie.kchart.util.KlineHepler;
import com.elnovo.bijie.kchart.util.NumberUtil;
import com.elnovo.bijie.market.model.MarketModel;
import com.elnovo.bijie.market.ui.MarketDetailActivity;

import java.net.URI;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述 分时图
 */
public class TimesFragment extends Fragment implements OnKLineTouchDisableListener {

    /**
     * When true, every request and the kline socket use the index endpoints keyed by
     * mMarketModel.getIndexId() instead of symbol, the order book panel is hidden, and no depth or
     * trade data is fetched.
     */
    boolean isIndex;
    TimesView timesView;
    /**
     * Loading overlay, hidden only once the first minute candles have been handed to timesView.
     */
    View layoutLoding;
    private Typeface mTypeface;
    String symbol;
    private MarketModel mMarketModel;
    /**
     * Recent trades with the newest at index 0; both the REST load and socket updates insert at
     * the front, and initDetailsData renders the first ten.
     */
    private ArrayList<MinuteDetailsModel> minuteDetailsList;

    /**
     * Previous close: the baseline for every up, down or flat color here, for the percent change
     * in the cross panel and for the chart through setClosed.
     */
    double prevClose;
    double closed;

    /**
     * Tab buttons that switch between the order book rows and the trade rows; both share
     * onClickListener.
     */
    RadioButton mFiveDataRadioButton;
    RadioButton mDetailsRadioButton;
    /**
     * Container of the five ask and five bid rows that initFiveinfo looks up by id.
     */
    RelativeLayout fiveD;
    LinearLayout mFiveDataLinearLayout;
    LinearLayout mDetailsLinearLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_times, null);
        // Font loaded once and applied to the chart and to every number text view filled later.
        mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DIN1451.ttf");
        isIndex = getArguments().getBoolean("isIndex");
        // "close" and "prevClose" must be numeric strings in the arguments bundle; a missing or
        // non-numeric value throws from Double.parseDouble and the view is not created. Index mode
        // also needs a serializable "marketModel" for its index id.
        closed = Double.parseDouble(getArguments().getString("close"));

        prevClose = Double.parseDouble(getArguments().getString("prevClose"));
        symbol = getArguments().getString("symbol");
        mMarketModel = (MarketModel) getArguments().getSerializable("marketModel");
        minuteDetailsList = new ArrayList<MinuteDetailsModel>();

        Logger.e("prevClose", prevClose + "");

        timesView = (TimesView) view.findViewById(R.id.timesView);
        timesView.setIsIndex(isIndex);
        // Registers this fragment's event() as the chart's touch-disable listener.
        timesView.setOnKLineTouchDisableListener(this);

        mFiveDataRadioButton = (RadioButton) view.findViewById(R.id.rb_five_data);
        mDetailsRadioButton = (RadioButton) view.findViewById(R.id.rb_details);

        mFiveDataRadioButton.setOnClickListener(onClickListener);
        mDetailsRadioButton.setOnClickListener(onClickListener);

        mFiveDataLinearLayout = (LinearLayout) view.findViewById(R.id.ll_five_data);
        mDetailsLinearLayout = (LinearLayout) view.findViewById(R.id.ll_details);
        fiveD = (RelativeLayout) view.findViewById(R.id.fivedaslayout);

        // Index mode has no order book, so the panel is hidden; a layout without the panel skips
        // both branches.
        if (isIndex && fiveD != null) {

            fiveD.setVisibility(View.GONE);

        } else if (fiveD != null) {

            fiveD.setVisibility(View.VISIBLE);
        }

        // Sets the initial orientation; later changes arrive through onConfigurationChanged.
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            timesView.setIsLandScape(true);
        } else {
            timesView.setIsLandScape(false);
        }

        // While the cross line shows in portrait, scrolling of a MarketDetailActivity host is
        // turned off so the drag goes to the chart. Scrolling is turned back on when the line
        // hides. In landscape the host is left alone.
        timesView.setOnMoveListener(new TimesView.OnMoveListener() {
            @Override
            public void onCrossLineHide() {
                if (!timesView.isLandScape()) {

                    Activity activity = getActivity();
                    if (activity instanceof MarketDetailActivity) {
                        ((MarketDetailActivity) getActivity()).setScrollEnable(true);
                    }
                }
                //隐藏分时十字浮窗
                View timesCrossLayout = getActivity().findViewById(R.id.ll_cross_text_times);
                // The cross panels live in the activity layout, not in this fragment's view, so
                // they are looked up through getActivity() and may be absent.
                if (timesCrossLayout != null) {
                    timesCrossLayout.setVisibility(View.GONE);
                }
                //隐藏K线十字浮窗
                View klineCrossLayout = getActivity().findViewById(R.id.ll_cross_text_kline);
                if (klineCrossLayout != null) {
                    klineCrossLayout.setVisibility(View.GONE);
                }


            }

            @Override
            public void onCrossLineShow(KCandleObj entity) {
                Logger.e("enity",entity != null ? "true" : "false");
                if (!timesView.isLandScape()) {

                    Activity activity = getActivity();
                    if (activity instanceof MarketDetailActivity) {
                        ((MarketDetailActivity) getActivity()).setScrollEnable(false);
                    }
                }
                // A null entity only toggles scrolling, and the panel keeps its last text.
                if (entity != null) {
                    initCrossView(entity);
                }
            }
        });
        timesView.setTypeface(mTypeface);
        layoutLoding = view.findViewById(R.id.layoutLoding);

        // Started last because every callback in the chain writes to the views found above.
        getData();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the tab the user last chose. performClick runs onClickListener, which shows the
        // matching layout and stores the same value back. Any other stored value leaves the
        // layouts as inflated.
        String showType = SharedPreferencesManager.getKlineFivedataOrDetails();

        switch (showType) {

            case "fiveData":
                mFiveDataRadioButton.performClick();
                break;
            case "minuteDetails":
                mDetailsRadioButton.performClick();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // Each destroy method sets destroyWebSocket before closing, so these closes do not
        // schedule a reconnect.
        destroyKLineSocket();
        destroyDepthSocket();
        destroyAggTradeSocket();
        super.onDestroy();

    }

    @Override
    public void event() {
        try {
            if (getActivity() instanceof MarketDetailActivity) {
                ((MarketDetailActivity) getActivity()).startLandAct();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the activity's times cross panel for the candle under the cross line and hides the
     * kline cross panel. Price, change and average share one color, chosen by comparing the candle
     * close with prevClose. Example: prevClose 100 and close 102.5 give (102.5 - 100) / 100 * 100
     * = 2.5, shown with a leading "+" and a trailing "%". A close of 97 gives -3, which gets no
     * "+" and keeps the minus from the number. With prevClose 0 the division yields Infinity or
     * NaN, which is passed to beautifulDouble as is.
     */
    void initCrossView(KCandleObj entity) {

        if (entity != null) {
            View timesCrossLayout = getActivity().findViewById(R.id.ll_cross_text_times);

            if (timesCrossLayout != null) {
                timesCrossLayout.setVisibility(View.VISIBLE);
            }

            View klineCrossLayout = getActivity().findViewById(R.id.ll_cross_text_kline);
            if (klineCrossLayout != null) {
                klineCrossLayout.setVisibility(View.GONE);
            }

            Logger.e("timesCrossLayout", timesCrossLayout != null ? "true" : "false");
            // A host without the times cross panel has no text views to fill.
            if (timesCrossLayout == null) {
                return;
            }
            int color;
            if (entity.getClose() > prevClose) {
                color = getResources().getColor(R.color.color_opt_gt);

            } else if (entity.getClose() < prevClose) {
                color = getResources().getColor(R.color.color_opt_lt);
            } else {
                color = getResources().getColor(R.color.kline_text_black);
            }

            TextView tv_time = (TextView) timesCrossLayout.findViewById(R.id.tv_time);
            if (tv_time != null) {
                long timeLong = entity.getTimeLong();
                // The time is shown in GMT+8 whatever the device zone. getMinuteData formats its
                // stored time string in the device default zone instead.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                String time = sdf.format(timeLong);
                tv_time.setTypeface(mTypeface);
                tv_time.setText(time);
            }
            TextView tv_price = (TextView) timesCrossLayout.findViewById(R.id.tv_price);
            if (tv_price != null) {
                tv_price.setTextColor(color);
                tv_price.setTypeface(mTypeface);
                tv_price.setText(KNumberUtil.beautifulDouble(entity.getClose()));

            }
            TextView tv_change = (TextView) timesCrossLayout.findViewById(R.id.tv_change);
            if (tv_change != null) {
                tv_change.setTextColor(color);
                tv_change.setTypeface(mTypeface);
                double change = (entity.getClose() - prevClose) / prevClose * 100;
                String changeStr = KNumberUtil.beautifulDouble(change);
                // Only a strictly positive change gets a "+", so zero and negative values are
                // shown without it.
                if (change > 0) {
                    changeStr = "+" + changeStr + "%";
                } else {
                    changeStr = changeStr + "%";
                }
                tv_change.setText(changeStr + "");
            }
            TextView tv_volume = (TextView) timesCrossLayout.findViewById(R.id.tv_volume);
            if (tv_volume != null) {
                tv_volume.setTypeface(mTypeface);
                // The volume is cast to int, dropping the fraction: 12.9 shows as 12.
                tv_volume.setText((int) entity.getVol() + "");
            }
            TextView tv_avg = (TextView) timesCrossLayout.findViewById(R.id.tv_avg);
            if (tv_avg != null) {
                tv_avg.setTextColor(color);
                tv_avg.setTypeface(mTypeface);
                tv_avg.setText(KNumberUtil.beautifulDouble(entity.getAvg()));
            }
        }
    }


    /**
     * Factory for the fragment; the bundle needs the keys read in onCreateView.
     */
    public static TimesFragment newInstance(Bundle bundle) {
        TimesFragment fragment = new TimesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            timesView.setIsLandScape(true);
        } else {
            timesView.setIsLandScape(false);
        }
    }

    /**
     * 快照状态，决定盘口数据使用的接口
     */
    private boolean snapShot = false;

    /**
     * Entry point of the load chain, also called from mHandler when the order book crosses.
     * Running it again reloads the candles, the depth snapshot and the recent trades, and reopens
     * the sockets, since each start method closes its old socket first.
     */
    void getData() {

        //获取快照状态，之后依次获取开市时间、分钟图和盘口数据
        getSnapShotStatus();
    }

    /**
     * Asks the server whether depth should come from the snapshot endpoint. Only the exact
     * response "true" sets snapShot, and any other text clears it. The next step runs only on
     * success, so a failure here stops the whole chain and the loading overlay stays.
     */
    private void getSnapShotStatus() {

        HashMap<String, String> params = new HashMap<>();
        String url;
        if (!isIndex) {
            params.put("symbol", symbol);
            url = API.SNAP_SHOT;
        } else {
            params.put("indexId", mMarketModel.getIndexId());
            url = API.SNAP_SHOT_INDEX;
        }

        HttpUtils.get(url, params, new CusHttpListener(getActivity()) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    Logger.e("getSnapShotStatus", result + "");
                    if ("true".equals(result)) {
                        snapShot = true;
                    } else {
                        snapShot = false;
                    }

                    // Runs after snapShot is set, so getDepthData, reached later through this
                    // chain, reads the fresh value.
                    getStartTime();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailture(int httpCode, String msg) {
                super.onFailture(httpCode, msg);
                Logger.e("getSnapShotStatus", "fail");

            }
        });
    }


    private long startTime;

    /**
     * Fetches the time the minute candles start from. The response is parsed as a long before
     * either next step runs.
     */
    private void getStartTime() {
        HashMap<String, String> params = new HashMap<>();
        String url;
        if (!isIndex) {
            params.put("symbol", symbol);
            url = API.LAST_OPEN_TIME;
        } else {
            params.put("indexId", mMarketModel.getIndexId());
            url = API.LAST_OPEN_TIME_INDEX;
        }

        HttpUtils.get(url, params, new CusHttpListener(getActivity()) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Logger.e("getStartTime", result + "");
                startTime = Long.parseLong(result);

                // Symbols also start the order book and trade loads. These run alongside the
                // minute request, with no order between them.
                if (!isIndex) {
                    getDepthAndAggTradeWsUrl();
                }

                getMinuteData();

            }

            @Override
            public void onFailture(int httpCode, String msg) {
                super.onFailture(httpCode, msg);
                Logger.e("getSnapShotStatus", "faillll");
            }
        });
    }


    /**
     * Loads the full order book from the endpoint chosen by snapShot. Each side is an array of
     * two-element arrays, read as price and quantity strings. The lists are stored on a new
     * StockNewData, which replaces newDatas, and are then rendered by initFiveinfo.
     */
    private void getDepthData() {

        String url;
        if (snapShot) {
            url = API.DEPTH_DATA_SNAPSHOW;
        } else {
            url = API.DEPTH_DATA;
        }
        HttpUtils.get(url + "?symbol=" + symbol, new CusHttpListener(getActivity()) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    Logger.e("getDepthData", result + "");

                    if (result != null) {
                        StockNewData data = new StockNewData();
                        JSONObject jsonObj = new JSONObject(result);
                        JSONArray bidsArr = jsonObj.getJSONArray("bids");
                        ArrayList<ArrayList<String>> bidsList = new ArrayList<ArrayList<String>>();
                        for (int i = 0; i < bidsArr.length(); i++) {
                            ArrayList<String> level = new ArrayList<String>();
                            JSONArray arr = bidsArr.getJSONArray(i);
                            level.add(arr.getString(0));
                            level.add(arr.getString(1));
                            bidsList.add(level);
                        }

                        KlineHepler.setBidsData(data, bidsList);
                        data.setBidsList(bidsList);

                        JSONArray asksArr = jsonObj.getJSONArray("asks");
                        ArrayList<ArrayList<String>> asksList = new ArrayList<ArrayList<String>>();
                        for (int i = 0; i < asksArr.length(); i++) {
                            ArrayList<String> level = new ArrayList<String>();
                            JSONArray arr = asksArr.getJSONArray(i);
                            level.add(arr.getString(0));
                            level.add(arr.getString(1));
                            asksList.add(level);
                        }

                        KlineHepler.setAsksData(data, asksList);
                        data.setAsksList(asksList);
                        // newDatas must be set before the depth socket opens, because every depth
                        // message edits its ask and bid lists in place.
                        newDatas = data;
                        initFiveinfo();

                        // The socket opens only after the snapshot, so its changes apply to a
                        // populated book. A failed or unparsable snapshot leaves the socket
                        // unopened.
                        startDepthWebSocket();//连接深度websocket获取五档数据
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailture(int httpCode, String msg) {
                super.onFailture(httpCode, msg);
                Logger.e("getDepthData", "fail");
            }
        });
    }

    /**
     * Time window for the recent trades request, set by startGetAggTrade.
     */
    private long aggTradeStartTime;
    private long aggTradeEndTime;

    /**
     * 获取成交详情开始时间
     */
    private void startGetAggTrade() {

        // Fetches the window start, then requests the trades. A non-numeric response is caught,
        // and no trades are loaded.
        HttpUtils.get(API.GET_AGGTRADE_START_TIME + "?symbol=" + symbol, new CusHttpListener(getActivity()) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {


                    aggTradeStartTime = Long.parseLong(result);
                    // The window spans one day: adding 24 * 60 * 60 * 1000 = 86,400,000 to a start
                    // of 1,000 gives an end of 86,401,000.
                    aggTradeEndTime = aggTradeStartTime + 24 * 60 * 60 * 1000L;  //结束时间为开始时间加一天

                    getAggTradeData();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("startGetAggTrade", "Exception");
                }
            }

            @Override
            public void onFailture(int httpCode, String msg) {
                super.onFailture(httpCode, msg);
                Logger.e("startGetAggTrade", "fail");
            }
        });
    }

    /**
     * 获取最近成交详情数据
     */
    private void getAggTradeData() {

        // Requests at most ten trades in the window. Each JSON object supplies price "p", time
        // "T", quantity "q" and the buyer-maker flag "m".
        HttpUtils.get(API.AGG_TRADE_DATA + "?symbol=" + symbol + "&limit=10" + "&startTime=" + aggTradeStartTime + "&endTime=" + aggTradeEndTime, new CusHttpListener(getActivity()) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    Logger.e("getAggTradeData", result + "");
                    JSONArray jsonArr = new JSONArray(result);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonObj = jsonArr.getJSONObject(i);
                        MinuteDetailsModel minuteDetailsModel = new MinuteDetailsModel();
                        minuteDetailsModel.setPrice(jsonObj.getDouble("p"));

                        String timeStr = jsonObj.getString("T");
                        Date date = new Date(Long.parseLong(timeStr));
                        // The trade time is formatted in the device default zone, unlike the GMT+8
                        // cross panel.
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        timeStr = sdf.format(date);
                        minuteDetailsModel.setTime(timeStr);
                        minuteDetailsModel.setQty(jsonObj.getString("q"));
                        minuteDetailsModel.setIsBuyerMaker(jsonObj.getBoolean("m"));
                        minuteDetailsModel.setPrevClose(prevClose);

                        // Inserting each item at index 0 reverses the response order, so the last
                        // array element ends up first.
                        minuteDetailsList.add(0, minuteDetailsModel);

                    }

                    initDetailsData();

                    // The trade socket opens only after the REST trades have been rendered; a
                    // parse failure above skips it.
                    startAggTradeWebSocket();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailture(int httpCode, String msg) {
                super.onFailture(httpCode, msg);
                Logger.e("getAggTradeData", "fail");
            }
        });
    }

    /**
     * Loads the one-minute candles from startTime and hands them to timesView. Each row is a JSON
     * array read by position: 0 open time, 1 open, 2 high, 3 low, 4 close, 5 volume and 7
     * turnover. Position 6 is not read.
     */
    private void getMinuteData() {
        String url;
        if (!isIndex) {

            url = API.KLINE + "?symbol=" + symbol + "&interval=1m&startTime=" + startTime;
            Logger.e("getMinuteKlinesUrl", APPConfig.SERVER_LOCATION + API.KLINE + "?symbol=" + symbol + "&interval=1m&startTime=" + startTime);

        } else {

            url = API.KLINE_INDEX + "?indexId=" + mMarketModel.getIndexId() + "&interval=1m&startTime=" + startTime;
            Logger.e("getMinuteKlinesUrl", APPConfig.SERVER_LOCATION + API.KLINE_INDEX + "?indexId=" + mMarketModel.getIndexId() + "&interval=1m&startTime=" + startTime);

        }
        HttpUtils.get(url, new CusHttpListener(getActivity()) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    List<KCandleObj> list = new ArrayList<KCandleObj>();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Logger.e("minuteRes", result + "");
                    if (result != null) {
                        JSONArray jsonArr = new JSONArray(result);
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONArray jsonObjArr = jsonArr.getJSONArray(i);
                            KCandleObj entity = new KCandleObj();
                            entity.setOpen(jsonObjArr.getDouble(1));
                            entity.setHigh(jsonObjArr.getDouble(2));
                            entity.setLow(jsonObjArr.getDouble(3));
                            entity.setClose(jsonObjArr.getDouble(4));
                            entity.setVol(jsonObjArr.getDouble(5));
                            entity.setTurnover(jsonObjArr.getDouble(7));
                            // Color 0 marks a falling candle. Open equal to close counts as 1, the
                            // same rule the socket handler uses.
                            if (entity.getOpen() > entity.getClose()) {
                                entity.setColor(0);
                            } else {
                                entity.setColor(1);
                            }

                            // The raw time value is kept in timeLong, which the socket handler
                            // compares to decide whether a live candle replaces the last one.
                            String time = sdf.format(jsonObjArr.getLong(0));
                            entity.setTimeLong(jsonObjArr.getLong(0));
                            entity.setTime(time);
                            list.add(entity);

                        }

                        // The reply can arrive after the fragment has left its activity. In that
                        // case the views are left alone and the kline socket is not started.
                        if (isAdded() && !isDetached()) {
                            if (layoutLoding != null) {
                                layoutLoding.setVisibility(View.GONE);
                            }
                            timesView.setVisibility(View.VISIBLE);
                            timesView.setClosed(prevClose);
                            timesView.setLineColor(getActivity().getResources().getColor(R.color.kline_currentmin_line));


                            if (list != null) {
                                timesView.setTimesList(list);
                                // The kline socket needs a base URL from its own request, fetched
                                // only after the first list is in place, because live candles are
                                // added to timesView.getTimeList().
                                getKLineWsUrl();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailture(int httpCode, String msg) {
                super.onFailture(httpCode, msg);
                Logger.e("getMinuteKlinesUrl", "fail");
            }
        });
    }

    /**
     * Renders ten trade rows from the children of mDetailsLinearLayout: entry i of
     * minuteDetailsList fills row i, and rows past the end of the list show "-". Each row's errors
     * are caught inside setDetailsView, so the other rows still render.
     */
    private void initDetailsData() {

        try {

            if (minuteDetailsList != null) {
                for (int i = 0; i < 10; i++) {

                    LinearLayout detailsView = (LinearLayout) mDetailsLinearLayout.getChildAt(i);
                    setDetailsView(detailsView, i);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Row children are read by position: 0 time, 1 price, 2 quantity. The price uses two decimals,
     * so 1234.5 shows as 1234.50. It is colored against the prevClose stored on the model. The
     * quantity is colored by the buyer-maker flag: color_opt_lt when true, color_opt_gt when
     * false.
     */
    private void setDetailsView(LinearLayout detailsView, int position) {
        try {

            TextView timeView = (TextView) detailsView.getChildAt(0);
            TextView priceView = (TextView) detailsView.getChildAt(1);
            TextView qtyView = (TextView) detailsView.getChildAt(2);
            priceView.setTypeface(mTypeface);
            qtyView.setTypeface(mTypeface);
            // True only while position is a valid index, that is, while position is less than the
            // list size.
            if (minuteDetailsList.size() - 1 >= position) {
                MinuteDetailsModel model = minuteDetailsList.get(position);

                timeView.setText(model.getTime());

                DecimalFormat priceFormater = new DecimalFormat("0.00");
                String priceStr = priceFormater.format(model.getPrice());

                priceView.setText(priceStr + "");

                if (model.getPrice() > model.getPrevClose()) {
                    priceView.setTextColor(getResources().getColor(R.color.color_opt_gt));
                } else if (model.getPrice() < model.getPrevClose()) {
                    priceView.setTextColor(getResources().getColor(R.color.color_opt_lt));
                } else {
                    priceView.setTextColor(getResources().getColor(R.color.text_black));
                }

                qtyView.setText(model.getQty() + "");
                if (model.isBuyerMaker()) {
                    qtyView.setTextColor(getResources().getColor(R.color.color_opt_lt));
                } else {
                    qtyView.setTextColor(getResources().getColor(R.color.color_opt_gt));
                }

            } else {

                timeView.setText("-");
                priceView.setText("-");
                qtyView.setText("-");

            }


        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Latest order book: written by getDepthData, edited in place by depth socket messages and
     * read by initFiveinfo.
     */
    StockNewData newDatas = null;
    /**
     * Uses INVISIBLE rather than GONE, so both panels keep their space and switching tabs does not
     * shift the layout. The chosen tab is saved for onResume.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.rb_five_data:

                    mFiveDataLinearLayout.setVisibility(View.VISIBLE);
                    mDetailsLinearLayout.setVisibility(View.INVISIBLE);

                    SharedPreferencesManager.setKlineFivedataOrDetails("fiveData");


                    break;
                case R.id.rb_details:

                    mFiveDataLinearLayout.setVisibility(View.INVISIBLE);
                    mDetailsLinearLayout.setVisibility(View.VISIBLE);
                    SharedPreferencesManager.setKlineFivedataOrDetails("minuteDetails");
                    break;
            }
        }


    };

    /**
     * Fills the five ask rows and then the five bid rows in fiveD. In each row LinearLayout, child
     * 1 shows the price with two decimals and child 2 the quantity, passed through change and
     * NumberUtil.upDoubleToInt. Prices above prevClose use color_opt_gt, below use color_opt_lt
     * and equal use black_text. A missing level shows "-" in both cells. Any exception stops the
     * remaining rows, which keep their previous text.
     */
    void initFiveinfo() {

        try {

            if (newDatas != null) {
                LinearLayout ll_sell_1 = (LinearLayout) fiveD.findViewById(R.id.ll_sell_1);
                TextView tv_sell01 = (TextView) ll_sell_1.getChildAt(1);
                TextView tv_sell01_s = (TextView) ll_sell_1.getChildAt(2);
                tv_sell01.setTypeface(mTypeface);
                tv_sell01_s.setTypeface(mTypeface);
                // Every ask and bid level repeats this block with its own row id and getters.
                if (newDatas.getSell_1() != null) {
                    tv_sell01.setText(NumberUtil.beautifulDouble(newDatas.getSell_1(), 2));
                    tv_sell01_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getSell_1_s())));

                    // The price string is parsed again for the color. A value that does not parse
                    // throws, and the outer catch skips the rest of the panel.
                    if (Double.parseDouble(newDatas.getSell_1()) > prevClose) {
                        tv_sell01.setTextColor(getResources().getColor(R.color.color_opt_gt));
                    } else if (Double.parseDouble(newDatas.getSell_1()) < prevClose) {
                        tv_sell01.setTextColor(getResources().getColor(R.color.color_opt_lt));
                    } else {
                        tv_sell01.setTextColor(getResources().getColor(R.color.black_text));
                    }

                } else {

                    tv_sell01.setText("-");
                    tv_sell01_s.setText("-");

                    tv_sell01.setTextColor(getResources().getColor(R.color.black_text));
                }

                LinearLayout ll_sell_2 = (LinearLayout) fiveD.findViewById(R.id.ll_sell_2);
                TextView tv_sell02 = (TextView) ll_sell_2.getChildAt(1);
                TextView tv_sell02_s = (TextView) ll_sell_2.getChildAt(2);
                tv_sell02.setTypeface(mTypeface);
                tv_sell02_s.setTypeface(mTypeface);
                if (newDatas.getSell_2() != null) {
                    tv_sell02.setText(NumberUtil.beautifulDouble(newDatas.getSell_2(), 2));
                    tv_sell02_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getSell_2_s())));

                    if (Double.parseDouble(newDatas.getSell_2()) > prevClose) {
                        tv_sell02.setTextColor(getResources().getColor(R.color.color_opt_gt));
                    } else if (Double.parseDouble(newDatas.getSell_2()) < prevClose) {
                        tv_sell02.setTextColor(getResources().getColor(R.color.color_opt_lt));
                    } else {
                        tv_sell02.setTextColor(getResources().getColor(R.color.black_text));
                    }

                } else {

                    tv_sell02.setText("-");
                    tv_sell02_s.setText("-");

                    tv_sell02.setTextColor(getResources().getColor(R.color.black_text));
                }


                LinearLayout ll_sell_3 = (LinearLayout) fiveD.findViewById(R.id.ll_sell_3);
                TextView tv_sell03 = (TextView) ll_sell_3.getChildAt(1);
                TextView tv_sell03_s = (TextView) ll_sell_3.getChildAt(2);
                tv_sell03.setTypeface(mTypeface);
                tv_sell03_s.setTypeface(mTypeface);
                if (newDatas.getSell_3() != null) {
                    tv_sell03.setText(NumberUtil.beautifulDouble(newDatas.getSell_3(), 2));
                    tv_sell03_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getSell_3_s())));

                    if (Double.parseDouble(newDatas.getSell_3()) > prevClose) {
                        tv_sell03.setTextColor(getResources().getColor(R.color.color_opt_gt));
                    } else if (Double.parseDouble(newDatas.getSell_3()) < prevClose) {
                        tv_sell03.setTextColor(getResources().getColor(R.color.color_opt_lt));
                    } else {
                        tv_sell03.setTextColor(getResources().getColor(R.color.black_text));
                    }

                } else {

                    tv_sell03.setText("-");
                    tv_sell03_s.setText("-");

                    tv_sell03.setTextColor(getResources().getColor(R.color.black_text));
                }


                LinearLayout ll_sell_4 = (LinearLayout) fiveD.findViewById(R.id.ll_sell_4);
                TextView tv_sell04 = (TextView) ll_sell_4.getChildAt(1);
                TextView tv_sell04_s = (TextView) ll_sell_4.getChildAt(2);
                tv_sell04.setTypeface(mTypeface);
                tv_sell04_s.setTypeface(mTypeface);
                if (newDatas.getSell_4() != null) {
                    tv_sell04.setText(NumberUtil.beautifulDouble(newDatas.getSell_4(), 2));
                    tv_sell04_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getSell_4_s())));

                    if (Double.parseDouble(newDatas.getSell_4()) > prevClose) {
                        tv_sell04.setTextColor(getResources().getColor(R.color.color_opt_gt));
                    } else if (Double.parseDouble(newDatas.getSell_4()) < prevClose) {
                        tv_sell04.setTextColor(getResources().getColor(R.color.color_opt_lt));
                    } else {
                        tv_sell04.setTextColor(getResources().getColor(R.color.black_text));
                    }

                } else {

                    tv_sell04.setText("-");
                    tv_sell04_s.setText("-");

                    tv_sell04.setTextColor(getResources().getColor(R.color.black_text));
                }

                LinearLayout ll_sell_5 = (LinearLayout) fiveD.findViewById(R.id.ll_sell_5);
                TextView tv_sell05 = (TextView) ll_sell_5.getChildAt(1);
                TextView tv_sell05_s = (TextView) ll_sell_5.getChildAt(2);
                tv_sell05.setTypeface(mTypeface);
                tv_sell05_s.setTypeface(mTypeface);
                if (newDatas.getSell_5() != null) {
                    tv_sell05.setText(NumberUtil.beautifulDouble(newDatas.getSell_5(), 2));
                    tv_sell05_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getSell_5_s())));

                    if (Double.parseDouble(newDatas.getSell_5()) > prevClose) {
                        tv_sell05.setTextColor(getResources().getColor(R.color.color_opt_gt));
                    } else if (Double.parseDouble(newDatas.getSell_5()) < prevClose) {
                        tv_sell05.setTextColor(getResources().getColor(R.color.color_opt_lt));
                    } else {
                        tv_sell05.setTextColor(getResources().getColor(R.color.black_text));
                    }

                } else {

                    tv_sell05.setText("-");
                    tv_sell05_s.setText("-");

                    tv_sell05.setTextColor(getResources().getColor(R.color.black_text));
                }

                // Bid rows follow the same rules as the ask rows above.
                LinearLayout ll_buy_1 = (LinearLayout) fiveD.findViewById(R.id.ll_buy_1);
                TextView tv_buy01 = (TextView) ll_buy_1.getChildAt(1);
                TextView tv_buy01_s = (TextView) ll_buy_1.getChildAt(2);
                tv_buy01.setTypeface(mTypeface);
                tv_buy01_s.setTypeface(mTypeface);
                if (newDatas.getBuy_1() != null) {
                    tv_buy01.setText(NumberUtil.beautifulDouble(newDatas.getBuy_1(), 2));
                    tv_buy01_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getBuy_1_s())));

                    if (Double.parseDouble(newDatas.getBuy_1()) > prevClose) {
                        tv_buy01.setTextColor(getResources().getColor(R.color.color_opt_gt));
                    } else if (Double.parseDouble(newDatas.getBuy_1()) < prevClose) {
                        tv_buy01.setTextColor(getResources().getColor(R.color.color_opt_lt));
                    } else {
                        tv_buy01.setTextColor(getResources().getColor(R.color.black_text));
                    }

                } else {

                    tv_buy01.setText("-");
                    tv_buy01_s.setText("-");

                    tv_buy01.setTextColor(getResources().getColor(R.color.black_text));
                }

                LinearLayout ll_buy_2 = (LinearLayout) fiveD.findViewById(R.id.ll_buy_2);
                TextView tv_buy02 = (TextView) ll_buy_2.getChildAt(1);
                TextView tv_buy02_s = (TextView) ll_buy_2.getChildAt(2);
                tv_buy02.setTypeface(mTypeface);
                tv_buy02_s.setTypeface(mTypeface);
                if (newDatas.getBuy_2() != null) {
                    tv_buy02.setText(NumberUtil.beautifulDouble(newDatas.getBuy_2(), 2));
                    tv_buy02_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getBuy_2_s())));

                    if (Double.parseDouble(newDatas.getBuy_2()) > prevClose) {
                        tv_buy02.setTextColor(getResources().getColor(R.color.color_opt_gt));
                    } else if (Double.parseDouble(newDatas.getBuy_2()) < prevClose) {
                        tv_buy02.setTextColor(getResources().getColor(R.color.color_opt_lt));
                    } else {
                        tv_buy02.setTextColor(getResources().getColor(R.color.black_text));
                    }

                } else {

                    tv_buy02.setText("-");
                    tv_buy02_s.setText("-");

                    tv_buy02.setTextColor(getResources().getColor(R.color.black_text));
                }


                LinearLayout ll_buy_3 = (LinearLayout) fiveD.findViewById(R.id.ll_buy_3);
                TextView tv_buy03 = (TextView) ll_buy_3.getChildAt(1);
                TextView tv_buy03_s = (TextView) ll_buy_3.getChildAt(2);
                tv_buy03.setTypeface(mTypeface);
                tv_buy03_s.setTypeface(mTypeface);
                if (newDatas.getBuy_3() != null) {
                    tv_buy03.setText(NumberUtil.beautifulDouble(newDatas.getBuy_3(), 2));
                    tv_buy03_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getBuy_3_s())));

                    if (Double.parseDouble(newDatas.getBuy_3()) > prevClose) {
                        tv_buy03.setTextColor(getResources().getColor(R.color.color_opt_gt));
                    } else if (Double.parseDouble(newDatas.getBuy_3()) < prevClose) {
                        tv_buy03.setTextColor(getResources().getColor(R.color.color_opt_lt));
                    } else {
                        tv_buy03.setTextColor(getResources().getColor(R.color.black_text));
                    }

                } else {

                    tv_buy03.setText("-");
                    tv_buy03_s.setText("-");

                    tv_buy03.setTextColor(getResources().getColor(R.color.black_text));
                }

                LinearLayout ll_buy_4 = (LinearLayout) fiveD.findViewById(R.id.ll_buy_4);
                TextView tv_buy04 = (TextView) ll_buy_4.getChildAt(1);
                TextView tv_buy04_s = (TextView) ll_buy_4.getChildAt(2);
                tv_buy04.setTypeface(mTypeface);
                tv_buy04_s.setTypeface(mTypeface);
                if (newDatas.getBuy_4() != null) {
                    tv_buy04.setText(NumberUtil.beautifulDouble(newDatas.getBuy_4(), 2));
                    tv_buy04_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getBuy_4_s())));

                    if (Double.parseDouble(newDatas.getBuy_4()) > prevClose) {
                        tv_buy04.setTextColor(getResources().getColor(R.color.color_opt_gt));
                    } else if (Double.parseDouble(newDatas.getBuy_4()) < prevClose) {
                        tv_buy04.setTextColor(getResources().getColor(R.color.color_opt_lt));
                    } else {
                        tv_buy04.setTextColor(getResources().getColor(R.color.black_text));
                    }

                } else {

                    tv_buy04.setText("-");
                    tv_buy04_s.setText("-");

                    tv_buy04.setTextColor(getResources().getColor(R.color.black_text));
                }

                LinearLayout ll_buy_5 = (LinearLayout) fiveD.findViewById(R.id.ll_buy_5);
                TextView tv_buy05 = (TextView) ll_buy_5.getChildAt(1);
                TextView tv_buy05_s = (TextView) ll_buy_5.getChildAt(2);
                tv_buy05.setTypeface(mTypeface);
                tv_buy05_s.setTypeface(mTypeface);
                if (newDatas.getBuy_5() != null) {
                    tv_buy05.setText(NumberUtil.beautifulDouble(newDatas.getBuy_5(), 2));
                    tv_buy05_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getBuy_5_s())));

                    if (Double.parseDouble(newDatas.getBuy_5()) > prevClose) {
                        tv_buy05.setTextColor(getResources().getColor(R.color.color_opt_gt));
                    } else if (Double.parseDouble(newDatas.getBuy_5()) < prevClose) {
                        tv_buy05.setTextColor(getResources().getColor(R.color.color_opt_lt));
                    } else {
                        tv_buy05.setTextColor(getResources().getColor(R.color.black_text));
                    }

                } else {

                    tv_buy05.setText("-");
                    tv_buy05_s.setText("-");

                    tv_buy05.setTextColor(getResources().getColor(R.color.black_text));
                }


            }
        } catch (Exception e) {

            e.printStackTrace();
            Logger.e("initFiveExcetio", "exception");
        }

    }

    /**
     * Turns a quantity string into a Double. Null or blank gives 0.0. A number with surrounding
     * spaces such as " 3.5 " gives 3.5, because parseDouble ignores that whitespace. A malformed
     * value is printed and also gives 0.0.
     */
    Double change(String stringDouble) {
        try {
            return stringDouble != null && stringDouble.trim().length() != 0 ? Double.parseDouble(stringDouble) : 0.0;
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return 0.0;
    }

    /**
     * Fetches one base URL used by both the depth socket and the aggTrade socket, then starts the
     * depth snapshot and the trade window requests, which run independently.
     */
    private void getDepthAndAggTradeWsUrl() {
        HttpUtils.get(API.GET_DEPTH_WS_URL, new CusHttpListener(getActivity()) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    Logger.e("getDepthAndAggTradeWsUrl", result + "");
                    // Stored before either load begins, since both socket start methods build
                    // their URI from it.
                    depthSocketUrl = result;
                    getDepthData();

                    startGetAggTrade();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailture(int httpCode, String msg) {
                super.onFailture(httpCode, msg);
                Logger.e("getDepthAndAggTradeWsUrl", "Fail");
            }
        });
    }

    /**
     * Fetches the kline socket base URL and opens the socket right after. On failure the chart
     * keeps the REST candles without live updates.
     */
    private void getKLineWsUrl() {
        HttpUtils.get(API.GET_KLINE_WS_URL, new CusHttpListener(getActivity()) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    Logger.e("getKLineWsUrl", result + "");
                    klineSocketUrl = result;
                    startKLineWebSocket();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailture(int httpCode, String msg) {
                super.onFailture(httpCode, msg);
                Logger.e("getKLineWsUrl", "Fail");
            }
        });
    }

    /*** WebSocket 相关 *****************************************************************************/
    private static final int KLINE_RECEIVE_WEBSOCKET = 4100;
    /**
     * Message codes posted by WebSocketWorker. Depth and aggTrade messages share one code, and the
     * handler tells them apart by the "e" field.
     */
    private static final int DEPTH_RECEIVE_WEBSOCKET = 4101;
    private static final int RESTART_WEBSOCKET = 4102;

    private WebSocketWorker mKLineSocket;
    private WebSocketWorker mDepthSocket;
    private WebSocketWorker mAggTradeSocket;
    /**
     * Highest update id applied so far for each stream. A message whose id is not greater is
     * dropped, which discards duplicates and repeats that arrive late.
     */
    private int depthUpdateId = 0;
    private int tradeUpdateId = 0;
    private int count = 0;


    /**
     * Bound to the looper of the thread that constructs the fragment, so socket text handed over
     * by WebSocketWorker is parsed and applied on that thread rather than on the socket thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case KLINE_RECEIVE_WEBSOCKET:
                    try {
                        JSONObject klineObj = new JSONObject(msg.obj + "");
                        // Both the symbol stream and the index stream carry the candle in object
                        // "k", with fields o, h, l, c, v, q and open time t.
                        if ("kline".equals(klineObj.getString("e")) || ("indexKline".equals(klineObj.getString("e")))) {
                            Logger.e("kline", msg.obj + "");

                            JSONObject obj = klineObj.getJSONObject("k");

                            KCandleObj entity = new KCandleObj();
                            entity.setOpen(obj.getDouble("o"));
                            entity.setHigh(obj.getDouble("h"));
                            entity.setLow(obj.getDouble("l"));
                            entity.setClose(obj.getDouble("c"));
                            entity.setVol(obj.getDouble("v"));
                            entity.setTurnover(obj.getDouble("q"));

                            if (Double.parseDouble(obj.getString("o")) > Double.parseDouble(obj.getString("c"))) {
                                entity.setColor(0);
                            } else {
                                entity.setColor(1);
                            }

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String formatTime = obj.getString("t");
                            formatTime.substring(0, formatTime.length() - 3);


                            // The time is formatted to the minute and parsed back with DateUtil,
                            // which drops the seconds and milliseconds: a t of 12:34:56.789
                            // becomes a timeLong for 12:34.
                            String time = sdf.format(Long.parseLong(formatTime));
                            try {
                                String timeF = DateUtil.formatDate(time, "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm");
                                entity.setTimeLong(DateUtil.getDate(time, "yyyy-MM-dd HH:mm").getTime());
                                entity.setTime(timeF);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.e("catch Exception", "eeeeeeeeeeeeeeeeeeee");
                            }


                            List<KCandleObj> list = timesView.getTimeList();
                            Logger.e("list != null", (list != null) + "");

                            // Example: if the last candle and this one both start at 12:34, the
                            // last is replaced with the newer values, while a 12:35 candle is
                            // appended. The same list object is passed back so the view redraws.
                            if (list != null) {
                                // 同一分钟的数据替换最后一根
                                if (!list.isEmpty() && list.get(list.size() - 1).getTimeLong() == entity.getTimeLong()) {
                                    list.remove(list.size() - 1);
                                }
                                list.add(entity);
                                timesView.setTimesList(list);
                            }
                        }


                    } catch (Exception e) {

                        e.printStackTrace();
                        Logger.e("catch Exception", "EEEEEEEEEEEEEEEEEEEEEEE");
                    }
                    break;
                case DEPTH_RECEIVE_WEBSOCKET:
                    try {
                        JSONObject socketObj = new JSONObject(msg.obj + "");

                        // A depth message applies only if its "u" exceeds depthUpdateId. For each
                        // price and quantity pair in "a" and "b", any stored level whose price
                        // string equals the new one is removed. The new level is added unless its
                        // quantity parses to 0, so a zero quantity deletes the level. Prices match
                        // as text, so "1.50" does not replace "1.5".
                        if ("depthUpdate".equals(socketObj.getString("e")) && socketObj.getInt("u") > depthUpdateId) {
                            Logger.e("DEPTH", msg.obj + "");
                            depthUpdateId = socketObj.getInt("u");
                            JSONArray asksArr = socketObj.getJSONArray("a");
                            ArrayList<ArrayList<String>> asksTempList = new ArrayList<>();
                            ArrayList<ArrayList<String>> asksRemoveList = new ArrayList<>();

                            if (asksArr.length() > 0) {
                                for (int i = 0; i < asksArr.length(); i++) {
                                    JSONArray sonArr = asksArr.getJSONArray(i);
                                    ArrayList<String> list = new ArrayList<>();
                                    list.add(sonArr.getString(0));
                                    list.add(sonArr.getString(1));

                                    for (ArrayList<String> aList : newDatas.getAsksList()) {
                                        if (aList.get(0).equals(list.get(0))) {
                                            Logger.e("symbol111111111111111111111111111----", "+++++++++++++++++++++++++++++");
                                            asksRemoveList.add(aList);
                                        }
                                    }

                                    if (Double.parseDouble(list.get(1)) != 0) {
                                        asksTempList.add(list);
                                    }
                                }
                            }

                            // Removals are collected during the loop and applied after it.
                            // Removing from the list while iterating it would throw
                            // ConcurrentModificationException.
                            newDatas.getAsksList().removeAll(asksRemoveList);
                            newDatas.getAsksList().addAll(asksTempList);
                            Logger.e("asksListSize", newDatas.getAsksList().size() + "");

                            JSONArray bidsArr = socketObj.getJSONArray("b");
                            ArrayList<ArrayList<String>> bidsTempList = new ArrayList<ArrayList<String>>();
                            ArrayList<ArrayList<String>> bidsRemoveList = new ArrayList<ArrayList<String>>();

                            if (bidsArr.length() > 0) {
                                for (int i = 0; i < bidsArr.length(); i++) {
                                    JSONArray sonArr = bidsArr.getJSONArray(i);
                                    ArrayList<String> list = new ArrayList<String>();
                                    list.add(sonArr.getString(0));
                                    list.add(sonArr.getString(1));

                                    for (ArrayList<String> bList : newDatas.getBidsList()) {
                                        if (bList.get(0).equals(list.get(0))) {
                                            bidsRemoveList.add(bList);
                                        }
                                    }

                                    if (Double.parseDouble(list.get(1)) != 0) {
                                        bidsTempList.add(list);
                                    }
                                }
                            }

                            newDatas.getBidsList().removeAll(bidsRemoveList);
                            newDatas.getBidsList().addAll(bidsTempList);

                            Logger.e("bidsListSize", newDatas.getBidsList().size() + "");


                            // The level fields are rebuilt from the edited lists before the
                            // crossed-book check and before rendering.
                            KlineHepler.setBidsData(newDatas, newDatas.getBidsList());
                            KlineHepler.setAsksData(newDatas, newDatas.getAsksList());


                            // Example: a best bid of 10.02 against a best ask of 10.01 triggers a
                            // full reload through getData instead of rendering.
                            if (newDatas.getBuy_1() != null && newDatas.getSell_1() != null && Double.parseDouble(newDatas.getBuy_1()) >= Double.parseDouble(newDatas.getSell_1())) {
                                // 买一不低于卖一时盘口异常，重新获取数据
                                getData();
                            } else {
                                Logger.e("initFiveinfo", "in---------------");
                                initFiveinfo();
                            }

                        } else if ("aggTrade".equals(socketObj.getString("e")) && socketObj.getInt("a") > tradeUpdateId) {
                            // An aggTrade message applies only when its "a" id exceeds
                            // tradeUpdateId, and it becomes the new first row.
                            Logger.e("TRADE", msg.obj + "");


                            tradeUpdateId = socketObj.getInt("a");
                            MinuteDetailsModel minuteDetailsModel = new MinuteDetailsModel();
                            minuteDetailsModel.setPrice(socketObj.getDouble("p"));

                            String timeStr = socketObj.getString("T");
                            Date date = new Date(Long.parseLong(timeStr));
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                            timeStr = sdf.format(date);
                            minuteDetailsModel.setTime(timeStr);
                            minuteDetailsModel.setQty(socketObj.getString("q"));
                            minuteDetailsModel.setIsBuyerMaker(socketObj.getBoolean("m"));
                            minuteDetailsModel.setPrevClose(prevClose);

                            // With ten or more rows, the tenth is dropped before inserting, so a
                            // list of ten stays at ten.
                            if (minuteDetailsList.size() >= 10) {
                                minuteDetailsList.remove(9);
                            }
                            minuteDetailsList.add(0, minuteDetailsModel);


                            initDetailsData();
                        }

                    } catch (Exception e) {
                        Logger.e("tradeExcetion");
                        e.printStackTrace();
                    }

                    break;
                case RESTART_WEBSOCKET:
                    // Posted by WebSocketWorker.onClose one second after an abnormal close.
                    restartWebSocket();
                    break;
            }
        }
    };

    /**
     * Shared by all three sockets: the start methods clear it, the destroy methods set it, and
     * onClose reconnects only while it is false.
     */
    private boolean destroyWebSocket = true;
    private String klineSocketUrl = null;
    private String depthSocketUrl = null;

    /**
     * Reopens each socket the current mode uses; index mode has only the kline socket. Each start
     * method closes the old socket and clears destroyWebSocket again.
     */
    private void restartWebSocket() {
        destroyWebSocket = true;
        if (!isIndex) {
            startKLineWebSocket();
            startDepthWebSocket();
            startAggTradeWebSocket();
        } else {
            startKLineWebSocket();
        }

    }

    private void startKLineWebSocket() {
        // A reply or a queued restart that comes after onDestroy opens nothing: the sockets are
        // already closed there, and nothing would close a new one.
        if (!isAdded()) {
            return;
        }
        try {
            if (mKLineSocket != null) {
                mKLineSocket.close();
            }
            destroyWebSocket = false;

            if (!isIndex) {
                // The stream path is the symbol followed by "@kline_1m". Index mode uses "!index@"
                // plus the index id and "_1m".
                mKLineSocket = new WebSocketWorker(new URI(klineSocketUrl + "/" + symbol + "@kline_1m"), new Draft_17());
                Logger.e("wsUrl_kline", klineSocketUrl + "/" + symbol + "@kline_1m");
            } else {
                mKLineSocket = new WebSocketWorker(new URI(klineSocketUrl + "/!index@" + mMarketModel.getIndexId() + "_1m"), new Draft_17());
                Logger.e("wsUrl_kline",klineSocketUrl + "/!index@" + mMarketModel.getIndexId() + "_1m");
            }

            mKLineSocket.setMode(WebSocketWorker.KLINE);

            // The SSL factory is set before connect so that the connection uses it.
            trustHosts(mKLineSocket);
            mKLineSocket.connect();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startDepthWebSocket() {
        if (!isAdded()) {
            return;
        }
        try {
            if (mDepthSocket != null) {
                mDepthSocket.close();
            }
            destroyWebSocket = false;
            // The depth and aggTrade sockets share depthSocketUrl, with "@depth" or "@aggTrade"
            // appended to the symbol.
            mDepthSocket = new WebSocketWorker(new URI(depthSocketUrl + "/" + symbol + "@depth"), new Draft_17());
            mDepthSocket.setMode(WebSocketWorker.DEPTH);
            Logger.e("wsUrl_depth", depthSocketUrl + "/" + symbol + "@depth");
            trustHosts(mDepthSocket);
            mDepthSocket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startAggTradeWebSocket() {
        if (!isAdded()) {
            return;
        }
        try {
            if (mAggTradeSocket != null) {
                mAggTradeSocket.close();
            }
            destroyWebSocket = false;
            mAggTradeSocket = new WebSocketWorker(new URI(depthSocketUrl + "/" + symbol + "@aggTrade"), new Draft_17());
            mAggTradeSocket.setMode(WebSocketWorker.AGG_TRADE);
            Logger.e("wsUrl_aggTrade", depthSocketUrl + "/" + symbol + "@aggTrade");
            trustHosts(mAggTradeSocket);
            mAggTradeSocket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Socket client whose mode decides which message code its text is posted under. The library
     * calls these methods on its own thread, so onMessage only wraps the text in a Message for
     * mHandler and leaves parsing and view updates to the handler.
     */
    private class WebSocketWorker extends WebSocketClient {

        public static final int KLINE = 100;
        public static final int DEPTH = 101;
        public static final int AGG_TRADE = 102;

        private int mode = KLINE;

        public WebSocketWorker(URI serverUri, Draft draft) {
            super(serverUri, draft);
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }


        @Override
        public void onOpen(ServerHandshake serverHandshake) {
            Logger.e("open", "打开了socket" + " --- " + mode);
        }

        @Override
        public void onMessage(String message) {
            android.os.Message ms = new android.os.Message();
            ms.obj = message;

            if (mode == KLINE) {
                ms.what = KLINE_RECEIVE_WEBSOCKET;
            } else if (mode == DEPTH || mode == AGG_TRADE) {
                // A mode other than the three constants leaves what at 0, which the handler has no
                // case for.
                ms.what = DEPTH_RECEIVE_WEBSOCKET;
            }
            mHandler.sendMessage(ms);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Logger.e("close", reason + "关闭了socket" + code);
            // 1000 is the WebSocket normal closure code. Any other code while sockets are still
            // wanted schedules a restart in 1000 ms.
            if (!destroyWebSocket && code != 1000) {
                mHandler.sendEmptyMessageDelayed(RESTART_WEBSOCKET, 1000);
            }
        }

        @Override
        public void onError(Exception e) {
            // Errors are only logged; reconnecting depends on onClose.
            Logger.e("error", "error" + "   " + mode);
            e.printStackTrace();
        }
    }

    /**
     * Gives the client a TLS socket factory built from an SSLContext initialized with null key and
     * trust managers. That makes it use the platform's default trust store and no client
     * certificate. A failure is printed, and the client keeps whatever factory it had.
     */
    private void trustHosts(final WebSocketClient appClient) {
        try {
            // 使用系统默认的证书校验
            final SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            appClient.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(sc));
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Sets destroyWebSocket before close so the resulting onClose does not schedule a restart. It
     * then drops the reference so that a later start creates a new socket.
     */
    private void destroyKLineSocket() {
        if (mKLineSocket != null) {
            destroyWebSocket = true;
            mKLineSocket.close();
            mKLineSocket = null;
        }
    }

    /**
     * Same steps as destroyKLineSocket, for the depth socket.
     */
    private void destroyDepthSocket() {
        if (mDepthSocket != null) {
            destroyWebSocket = true;
            mDepthSocket.close();
            mDepthSocket = null;
        }
    }

    /**
     * Same steps as destroyKLineSocket, for the aggTrade socket.
     */
    private void destroyAggTradeSocket() {
        if (mAggTradeSocket != null) {
            destroyWebSocket = true;
            mAggTradeSocket.close();
            mAggTradeSocket = null;
        }
    }
}
