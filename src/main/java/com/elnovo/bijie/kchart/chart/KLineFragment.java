/*
 * Shows a candlestick chart for one trading symbol or one index at a daily or weekly interval,
 * with a main overlay (SMA, EMA or BOLL) and a bottom indicator (VOL, MACD, KDJ or RSI).
 * onCreateView reads the arguments and then sends two HTTP requests. One loads the history into
 * `list` and the KLineView. The other fetches a websocket base URL and opens a stream; its
 * messages are handed to mHandler, which replaces or appends the newest candle and recomputes the
 * active indicators. The chosen overlay and indicator are kept in lastTopNorm and lastBottomNorm,
 * saved with the instance state and applied after every history load. Cross-line drags on the
 * chart fill the activity's price labels, coloured against the previous candle's close. onDestroy
 * closes the stream and stops its reconnect loop.
 */
package com.elnovo.bijie.kchart.chart;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.utils.CusHttpListener;
import com.elnovo.bijie.common.utils.DensityUtils;
import com.elnovo.bijie.common.utils.Logger;
import com.elnovo.bijie.http.HttpUtils;
import com.elnovo.bijie.kchart.chart.candle.KLineView;
import com.elnovo.bijie.kchart.entity.KCandleObj;
import com.elnovo.bijie.kchart.entity.KlineCycle;
import com.elnovo.bijie.kchart.listener.OnKCrossLineMoveListener;
import com.elnovo.bijie.kchart.listener.OnKLineTouchDisableListener;
import com.elnovo.bijie.kchart.util.DateUtil;
import com.elnovo.bijie.kchart.util.KNumberUtil;
import com.elnovo.bijie.kchart.util.KParamConfig;
import com.elnovo.bijie.kchart.util.KParseUtils;
import com.elnovo.bijie.market.model.MarketModel;
import com.elnovo.bijie.market.ui.MarketDetailActivity;

import java.net.URI;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the cross-line and touch-disable callbacks of its own KLineView; initView registers
 * this fragment for both.
 */
public class KLineFragment extends Fragment implements OnKCrossLineMoveListener, OnKLineTouchDisableListener {
    public static final String TAG = "KLineFragment";

    private Activity mActivity;

    /**
     * Holds the candle list and the current main and sub indicator codes, which mHandler reads
     * back when a streamed candle arrives.
     */
    KLineView kLineView;

    /**
     * "DAY" maps to the 1d interval and the "_1d" socket suffix, "WEEK" maps to 1w and "_1w". Any
     * other value falls back to 1d over HTTP and to no suffix on the socket path.
     */
    private String cycleCode;
    private MarketModel mMarketModel;
    private boolean isIndex;      //是否是指数

    /**
     * Colours of the cross-line price labels: black when equal to the previous close, red when
     * above it, green when below it.
     */
    private int BLACK_COLOR;
    private int RED_COLOR;
    private int GREEN_COLOR;

    private Typeface typeface;
    /**
     * Candles from the last successful history load. Every event4 method computes its lines from
     * this list, so it must be set before any of them runs.
     */
    List<KCandleObj> list;

    /**
     * These are looked up only after the history request has started, so every HTTP callback
     * checks them for null.
     */
    View layoutLoding = null;
    View layoutContent = null;

    // 指标类型：1 SMA 2 EMA 3 BOLL，100 RSI 101 KDJ 102 MACD 103 VOL
    private int lastBottomNorm = 103;    //底部状态
    /**
     * Main overlay code: 1 SMA, 2 EMA, 3 BOLL. Any other value is treated as SMA when the history
     * is applied.
     */
    private int lastTopNorm = 1;    //顶部状态

    /**
     * Vertical indicator picker. It is present only in layouts that contain it, and stays null
     * otherwise.
     */
    RecyclerView landRecycleViewType = null;

    /**
     * Codes below 100 select a main overlay and codes of 100 or more select a bottom indicator;
     * the adapter's click handler relies on this split.
     */
    List<KlineCycle> typeList = new ArrayList<KlineCycle>();
    /**
     * Position and view of the last tapped picker item, so the next tap can clear that item's
     * selected state.
     */
    int selectPos = 0;
    View selectTextView = null;

    /**
     * Message codes for mHandler: one carries a raw socket message, the other reopens the socket.
     */
    private static final int KLINE_RECEIVE_WEBSOCKET = 4100;
    private static final int RESTART_WEBSOCKET = 4101;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mActivity = context;
    }

    /**
     * onCreateView reads "cycleCode", "marketModel" (a Serializable MarketModel) and "isIndex"
     * from this bundle, so callers must supply them.
     */
    public static KLineFragment newInstance(Bundle bundle) {
        KLineFragment fragment = new KLineFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("toptype", lastTopNorm);
        outState.putInt("bottomtype", lastBottomNorm);
    }

    /**
     * Set in initView from the activity's requested orientation. It picks the date format and the
     * larger label text sizes.
     */
    private boolean isLandScape;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.e(TAG, "onCreateView--");
        cycleCode = getArguments().getString("cycleCode");
        mMarketModel = (MarketModel) getArguments().getSerializable("marketModel");
        isIndex = getArguments().getBoolean("isIndex");
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DIN1451.ttf");
        // Resets the bottom code to VOL, so a view created without saved state starts from VOL
        // even if an earlier tap changed the field.
        lastBottomNorm = 103;

        RED_COLOR = getResources().getColor(R.color.color_opt_gt);
        GREEN_COLOR = getResources().getColor(R.color.color_opt_lt);
        BLACK_COLOR = getResources().getColor(R.color.kline_text_black);

        // Saved codes take priority. Missing keys fall back to SMA on top and VOL at the bottom.
        if (savedInstanceState != null) {
            lastTopNorm = savedInstanceState.getInt("toptype", 1);
            lastBottomNorm = savedInstanceState.getInt("bottomtype", lastBottomNorm);
        }
        // typeList is a field that lives as long as the fragment. Clearing it stops the seven
        // entries from doubling each time the view is recreated.
        typeList.clear();
        typeList.add(new KlineCycle("SMA", 1, 1));
        typeList.add(new KlineCycle("EMA", 2, 2));
        typeList.add(new KlineCycle("BOLL", 3, 3));
        typeList.add(new KlineCycle("VOL", 103, 103));
        typeList.add(new KlineCycle("MACD", 102, 102));
        typeList.add(new KlineCycle("KDJ", 101, 101));
        typeList.add(new KlineCycle("RSI", 100, 100));
        View view = inflater.inflate(R.layout.fragment_kline_chart, null);
        initView(view);
        initListener();
        getKlineData();
        layoutContent = view.findViewById(R.id.layoutContent);
        layoutLoding = view.findViewById(R.id.layoutLoding);
        // Only fetches the stream's base URL; the socket opens in that request's success callback.
        getWsUrl ();
        return view;
    }


    @Override
    public void onDestroy() {
        // Closes the stream and marks it destroyed before the superclass call, so onClose does not
        // schedule a restart.
        destroyKLineSocket();
        super.onDestroy();
    }


    /**
     * Any requested orientation other than portrait, including unspecified, gets the landscape
     * chart settings: axis titles outside, tips shown.
     */
    public void initView(View view) {
        kLineView = (KLineView) view.findViewById(R.id.klineView);
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            isLandScape = true;
            kLineView.setAsixTitlein(false);
            kLineView.setIsLandScape(true);
            kLineView.setShowTips(true);
            kLineView.postInvalidate();
            // At this point the field still holds the picker from an earlier call, or null on the
            // first call, because the lookup comes below.
            if (landRecycleViewType != null)
                landRecycleViewType.setVisibility(View.VISIBLE);
        } else {
            isLandScape = false;
            kLineView.setAsixTitlein(true);
            kLineView.setIsLandScape(false);
            kLineView.setShowTips(false);
            kLineView.postInvalidate();
            if (landRecycleViewType != null)
                landRecycleViewType.setVisibility(View.GONE);
        }
        // The adapter receives typeList itself, so the picker rows follow the list built in
        // onCreateView.
        landRecycleViewType = (RecyclerView) view.findViewById(R.id.landRecycleViewType);
        if (landRecycleViewType != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            landRecycleViewType.setLayoutManager(linearLayoutManager);
            landRecycleViewType.setAdapter(new MyAdapter(typeList));
        }
        kLineView.setOnKCrossLineMoveListener(this);
        kLineView.setOnKLineTouchDisableListener(this);
        kLineView.setTypeface(typeface);
    }

    public void initListener() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.e(TAG, "onConfigurationChanged");
    }

    /**
     * Computes the MACD lines and histogram bars from `list` with the three saved MACD parameters,
     * then sets bottom code 102.
     */
    void event4MACD() {
        kLineView.setSubLineData(KParseUtils.getMacdData(list, KParamConfig.getMacdTParam1(getActivity()), KParamConfig.getMacdTParam2(getActivity()), KParamConfig.getMacdKParam(getActivity())));  //添加sub视图的三条线
        kLineView.setSubList(KParseUtils.getMacdStickDatas(list, KParamConfig.getMacdTParam1(getActivity()), KParamConfig.getMacdTParam2(getActivity()), KParamConfig.getMacdKParam(getActivity())));//添加sub视图的柱线
        kLineView.setSubNormal(102);
    }

    /**
     * Computes the KDJ lines from `list` with the saved K parameter and sets bottom code 101.
     */
    void event4KDJ() {
        kLineView.setSubLineData(KParseUtils.getKDJLinesDatas(list, KParamConfig.getKdjKParam(getActivity())));
        kLineView.setSubNormal(101);
    }

    /**
     * Sets only bottom code 103; no line data is computed here.
     */
    void event4VOL() {
        kLineView.setSubNormal(103);
    }

    /**
     * Computes the three RSI lines from `list` with the saved periods and sets bottom code 100.
     */
    void event4RSI() {
        kLineView.setSubLineData(KParseUtils.getRsiLineDatas(list, KParamConfig.getRsiParam1(getActivity()), KParamConfig.getRsiParam2(getActivity()), KParamConfig.getRsiParam3(getActivity())));  //添加sub视图的三条线
        kLineView.setSubNormal(100);
    }

    /**
     * Computes three SMA lines from `list` and sets main code 1. mHandler and the picker use this
     * same code to choose what to recompute.
     */
    void event4SMA() {
        kLineView.setMainLineData(KParseUtils.getSMAData(list, KParamConfig.getSmaParam1(getActivity()), KParamConfig.getSmaParam2(getActivity()), KParamConfig.getSmaParam3(getActivity())));
        kLineView.setMainNormal(1);    //主视图类型

    }

    /**
     * Computes the Bollinger lines from `list` with the saved T and K parameters and sets main
     * code 3.
     */
    void event4BOLL() {
        kLineView.setMainLineData(KParseUtils.getBollData(list, KParamConfig.getBoolTParam(getActivity()), KParamConfig.getBoolKParam(getActivity())));
        kLineView.setMainNormal(3);
    }

    /**
     * Computes the EMA lines from `list` with the saved parameter and sets main code 2.
     */
    void event4EMA() {

        kLineView.setMainLineData(KParseUtils.getEMAData(list, KParamConfig.getEmaParam(getActivity())));
        kLineView.setMainNormal(2);
    }


    @Override
    public void onCrossLineMove(KCandleObj object, int position) {
        // In portrait this turns off the detail activity's scrolling while the cross line is
        // shown; onCrossLineHide turns it back on.
        if (!kLineView.isLandScape()) {
            if (getActivity() instanceof MarketDetailActivity)
                ((MarketDetailActivity) getActivity()).setScrollEnable(false);
        }

        View timesCrossLayout = getActivity().findViewById(R.id.ll_cross_text_times);
        if (timesCrossLayout != null)
            timesCrossLayout.setVisibility(View.GONE);

        View klineCrossLayout = getActivity().findViewById(R.id.ll_cross_text_kline);
        if (klineCrossLayout != null)
            klineCrossLayout.setVisibility(View.VISIBLE);


        // Previous candle, used as the colour reference. It stays null for the first candle, so
        // position 5 compares against list.get(4) while position 0 shows black labels.
        KCandleObj preObject = null;
        if (list != null && list.size() > 0 && position != 0)
            preObject = list.get(position - 1);

        TextView dateTextView = (TextView) getActivity().findViewById(R.id.tv_date);
        if (dateTextView != null) {
            SimpleDateFormat sdf = null;
            // Landscape shows the full date, for example 2021-03-04, while portrait shows only
            // 03-04.
            if (isLandScape) {

                sdf = new SimpleDateFormat("yyyy-MM-dd");

                dateTextView.setTextSize(13f);
            } else {
                sdf = new SimpleDateFormat("MM-dd");
            }
            dateTextView.setTypeface(typeface);

            dateTextView.setText(sdf.format(new Date(object.getTimeLong())));
        }


        TextView preOpenTextView = (TextView) getActivity().findViewById(R.id.tv_open_pre);
        if (preOpenTextView != null && isLandScape) {
            preOpenTextView.setTextSize(14f);
        }

        TextView openTextView = (TextView) getActivity().findViewById(R.id.tv_open);
        if (openTextView != null) {
            if (isLandScape) {
                openTextView.setTextSize(15f);
            }
            // The open is compared with the previous close. With a previous close of 10.0, an open
            // of 10.5 is red, 9.8 is green, and exactly 10.0 is black. High, low and close below
            // follow the same rule.
            int color = BLACK_COLOR;
            if (preObject != null) {
                if (object.getOpen() > preObject.getClose())
                    color = RED_COLOR;
                else if (object.getOpen() < preObject.getClose())
                    color = GREEN_COLOR;
            }
            openTextView.setTextColor(color);
            openTextView.setTypeface(typeface);


            openTextView.setText(KNumberUtil.beautifulDouble(object.getOpen()));
        }


        TextView preHighTextView = (TextView) getActivity().findViewById(R.id.tv_high_pre);
        if (preHighTextView != null && isLandScape) {
            preHighTextView.setTextSize(14f);
        }
        TextView highTextView = (TextView) getActivity().findViewById(R.id.tv_high);
        if (highTextView != null) {
            if (isLandScape) {
                highTextView.setTextSize(15f);
            }

            int color = BLACK_COLOR;
            if (preObject != null) {
                if (object.getHigh() > preObject.getClose())
                    color = RED_COLOR;
                else if (object.getHigh() < preObject.getClose())
                    color = GREEN_COLOR;
            }
            highTextView.setTextColor(color);
            highTextView.setTypeface(typeface);
            highTextView.setText(KNumberUtil.beautifulDouble(object.getHigh()));
        }


        TextView preLowTextView = (TextView) getActivity().findViewById(R.id.tv_low_pre);
        if (preLowTextView != null && isLandScape) {
            preLowTextView.setTextSize(14f);
        }

        TextView lowTextView = (TextView) getActivity().findViewById(R.id.tv_low);
        if (lowTextView != null) {
            if (isLandScape) {
                lowTextView.setTextSize(15f);
            }

            int color = BLACK_COLOR;
            if (preObject != null) {
                if (object.getLow() > preObject.getClose())
                    color = RED_COLOR;
                else if (object.getLow() < preObject.getClose())
                    color = GREEN_COLOR;
            }
            lowTextView.setTextColor(color);
            lowTextView.setTypeface(typeface);
            lowTextView.setText(KNumberUtil.beautifulDouble(object.getLow()));
        }

        TextView preCloseTextView = (TextView) getActivity().findViewById(R.id.tv_close_kline_pre);
        if (preCloseTextView != null && isLandScape) {
            preCloseTextView.setTextSize(14f);
        }

        TextView closeTextView = (TextView) getActivity().findViewById(R.id.tv_close_kline);
        if (closeTextView != null) {
            if (isLandScape) {
                closeTextView.setTextSize(15f);
            }
            int color = BLACK_COLOR;
            if (preObject != null) {
                if (object.getClose() > preObject.getClose())
                    color = RED_COLOR;
                else if (object.getClose() < preObject.getClose())
                    color = GREEN_COLOR;
            }
            closeTextView.setTextColor(color);
            closeTextView.setTypeface(typeface);
            closeTextView.setText(KNumberUtil.beautifulDouble(object.getClose()));
        }


        TextView preVolumeTextView = (TextView) getActivity().findViewById(R.id.tv_volume_kline_pre);
        if (preVolumeTextView != null && isLandScape) {
            preVolumeTextView.setTextSize(14f);
        }
        TextView volumeTextView = (TextView) getActivity().findViewById(R.id.tv_volume_kline);
        if (volumeTextView != null) {

            if (isLandScape) {
                volumeTextView.setTextSize(15f);
                // In landscape the volume label's layout weight is changed to 0.8.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) volumeTextView.getLayoutParams();
                params.weight = 0.8f;
            }
            int color = BLACK_COLOR;
            volumeTextView.setTextColor(color);

            volumeTextView.setTypeface(typeface);
            // The volume is cut to a whole number before display, so 1234.9 shows as 1234.
            volumeTextView.setText((int) object.getVol() + "");
        }
    }

    @Override
    public void onCrossLineHide() {
        if (!kLineView.isLandScape()) {
            if (getActivity() instanceof MarketDetailActivity)
                ((MarketDetailActivity) getActivity()).setScrollEnable(true);
        }
        View timesCrossLayout = getActivity().findViewById(R.id.ll_cross_text_times);
        if (timesCrossLayout != null)
            timesCrossLayout.setVisibility(View.GONE);

        View klineCrossLayout = getActivity().findViewById(R.id.ll_cross_text_kline);
        if (klineCrossLayout != null)
            klineCrossLayout.setVisibility(View.GONE);
    }

    @Override
    public void event() {
        try {
            if (getActivity() instanceof MarketDetailActivity) {
                MarketDetailActivity act = (MarketDetailActivity) getActivity();
                act.startLandAct();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Chooses the interval from cycleCode and requests the history by symbol, or by index id when
     * isIndex is set.
     */
    private void getKlineData() {
        String interval = "1d";
        if ("DAY".equals(cycleCode)) {
            interval = "1d";
        } else if ("WEEK".equals(cycleCode)) {
            interval = "1w";
        }


        String url = null;
        if (!isIndex) {
            url = API.KLINE + "?symbol=" + mMarketModel.getSymbol() + "&interval=" + interval;
        } else {
            url = API.KLINE_INDEX + "?indexId=" + mMarketModel.getIndexId() + "&interval=" + interval;
        }
        Logger.e("getKlineData", url);
        HttpUtils.get(url, new CusHttpListener(getActivity()) {
            @Override
            public void onStart() {
                super.onStart();
                if (layoutContent != null)
                    layoutContent.setVisibility(View.INVISIBLE);
                if (layoutLoding != null)
                    layoutLoding.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    Logger.e("getKlineData", result + "");
                    if (result != null) {
                        // The body is an array of candle arrays: index 0 is the time in
                        // milliseconds, 1 to 4 are open, high, low and close, 5 is volume, 7 is
                        // turnover, and index 6 is not read.
                        JSONArray jsonArr = new JSONArray(result);

                        ArrayList<KCandleObj> tempList = new ArrayList<>();

                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONArray jsonObjArr = jsonArr.getJSONArray(i);
                            KCandleObj entity = new KCandleObj();
                            entity.setOpen(jsonObjArr.getDouble(1));
                            entity.setHigh(jsonObjArr.getDouble(2));
                            entity.setLow(jsonObjArr.getDouble(3));
                            entity.setClose(jsonObjArr.getDouble(4));
                            entity.setVol(jsonObjArr.getDouble(5));
                            entity.setTurnover(jsonObjArr.getDouble(7));


                            // The timestamp is cut to its yyyy-MM-dd day and parsed back, so each
                            // candle's timeLong is its day's start. mHandler compares streamed
                            // candles against this value.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            long time = jsonObjArr.getLong(0);
                            String timeStr = sdf.format(time);
                            entity.setTimeLong(DateUtil.getDate(timeStr, "yyyy-MM-dd").getTime());
                            entity.setTime(timeStr);
                            tempList.add(entity);

                        }

                        // Parsing finishes first, but nothing is applied once the fragment has
                        // left its activity.
                        if (!isAdded() || isDetached()) {
                            return;
                        }
                        if (layoutContent != null)
                            layoutContent.setVisibility(View.VISIBLE);
                        if (layoutLoding != null)
                            layoutLoding.setVisibility(View.GONE);

                        // The picker is shown only when the current configuration is landscape.
                        if (landRecycleViewType != null
                                && getActivity().getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_LANDSCAPE) {
                            landRecycleViewType.setVisibility(View.VISIBLE);
                        }

                        // The main overlay is restored from lastTopNorm (SMA unless EMA or BOLL
                        // was chosen) and the bottom indicator from lastBottomNorm.
                        list = tempList;
                        kLineView.setkCandleObjList(list);
                        if (lastTopNorm == 2) {
                            event4EMA();
                        } else if (lastTopNorm == 3) {
                            event4BOLL();
                        } else {
                            event4SMA();
                        }
                        // Any bottom code other than these four leaves the sub chart unchanged.
                        if (lastBottomNorm == 103)
                            event4VOL();
                        else if (lastBottomNorm == 101) {
                            event4KDJ();
                        } else if (lastBottomNorm == 100) {
                            event4RSI();
                        } else if (lastBottomNorm == 102) {
                            event4MACD();
                        }


                    }
                } catch (JSONException e) {
                    Logger.e("getKlineData", "Exception");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailture(int httpCode, String msg) {
                super.onFailture(httpCode, msg);
                // As on success, nothing is shown once the fragment has left its activity.
                if (!isAdded() || isDetached()) {
                    return;
                }
                // The chart area stays invisible after a failed load.
                Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                if (layoutContent != null)
                    layoutContent.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * Current stream. startKLineWebSocket closes and replaces it, and destroyKLineSocket closes it
     * and clears it.
     */
    private WebSocketWorker mKLineSocket;

    /**
     * The whole response body is used as the socket base URL. On failure it is only logged, so the
     * chart gets no live updates.
     */
    private void getWsUrl() {
        HttpUtils.get(API.GET_KLINE_WS_URL, new CusHttpListener(getActivity()) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    klineSocketUrl = result;
                    startKLineWebSocket();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailture(int httpCode, String msg) {
                super.onFailture(httpCode, msg);

                Logger.e("getWsUrl", "Fail");
            }
        });
    }

    /**
     * Websocket client whose callbacks run on the library's own thread. onMessage therefore only
     * forwards the text to mHandler, which updates the views.
     */
    private class WebSocketWorker extends WebSocketClient {

        public WebSocketWorker(URI serverUri, Draft protocolDraft) {
            super(serverUri, protocolDraft);
        }

        @Override
        public void onOpen(ServerHandshake serverHandshake) {
            Logger.e("open", "打开了socket");
        }

        @Override
        public void onMessage(String message) {
            Message ms = new Message();
            ms.obj = message;
            ms.what = KLINE_RECEIVE_WEBSOCKET;
            mHandler.sendMessage(ms);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Logger.e("close", reason + "关闭了socket" + code);
            if (!destroyWebSocket) {
                if (code != 1000)
                    mHandler.sendEmptyMessageDelayed(RESTART_WEBSOCKET, 1000);
            }
        }

        @Override
        public void onError(Exception e) {
            Logger.e("error", "eeeeeeeeeeeeeeeeeeeeeror");
            e.printStackTrace();
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the thread that created the fragment.
     * All live-candle changes to the chart happen here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case KLINE_RECEIVE_WEBSOCKET:
                    try {

                        JSONObject klineObj = new JSONObject(msg.obj + "");
                        // Only "kline" and "indexKline" events are handled; other messages are
                        // ignored. The candle fields under "k" arrive as strings.
                        if ("kline".equals(klineObj.getString("e")) || "indexKline".equals(klineObj.getString("e"))) {
                            Logger.e("KLINE", msg.obj + "");
                            JSONObject obj = klineObj.getJSONObject("k");
                            KCandleObj entity = new KCandleObj();
                            entity.setOpen(Double.parseDouble(obj.getString("o")));
                            entity.setHigh(Double.parseDouble(obj.getString("h")));
                            entity.setLow(Double.parseDouble(obj.getString("l")));
                            entity.setClose(Double.parseDouble(obj.getString("c")));
                            entity.setVol(Double.parseDouble(obj.getString("v")));
                            // Colour 0 marks a falling candle (open above close). A flat or rising
                            // candle gets 1.
                            if (Double.parseDouble(obj.getString("o")) > Double.parseDouble(obj.getString("c"))) {
                                entity.setColor(0);
                            } else {
                                entity.setColor(1);
                            }
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String formatTime = obj.getString("t");
                            formatTime.substring(0, formatTime.length() - 3);
                            // "t" is read as milliseconds and cut to a day below, the same way as
                            // the history, so the day comparison further down matches.
                            long lTime = Long.parseLong(formatTime);


                            String time = sdf.format(lTime);
                            try {
                                String timeF = DateUtil.formatDate(time, "yyyy-MM-dd", "yyyy-MM-dd");
                                entity.setTimeLong(DateUtil.getDate(time, "yyyy-MM-dd").getTime());
                                entity.setTime(timeF);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.e("catch Exception", "eeeeeeeeeeeeeeeeeeee");
                            }

                            // A candle for the same day as the last one replaces it, and a later
                            // day is appended. For example, ticks during one day keep overwriting
                            // the last entry, and the first tick of the next day adds one element.
                            List<KCandleObj> list = kLineView.getkCandleObjList();
                            if (list != null) {
                                if (list.get(list.size() - 1).getTimeLong() == entity
                                        .getTimeLong())
                                    list.remove(list.size() - 1);
                                list.add(entity);
                                kLineView.setkCandleObjList(list);


                                // Main lines are rebuilt for the current code; codes other than 1,
                                // 2 or 3 leave them as they are.
                                if (kLineView.getMainNormal() == 1) {
                                    Logger.e("getMainNormal", "NORMAL_SMA");
                                    event4SMA();
                                } else if (kLineView.getMainNormal() == 2) {
                                    Logger.e("getMainNormal", "NORMAL_EMA");
                                    event4EMA();
                                } else if (kLineView.getMainNormal() == 3) {
                                    Logger.e("getMainNormal", "NORMAL_BOLL");
                                    event4BOLL();
                                }


                                // The bottom indicator is rebuilt the same way as in the history
                                // load, using the chart's own sub code.
                                if (kLineView.getSubNormal() == 103)
                                    event4VOL();
                                else if (kLineView.getSubNormal() == 101) {
                                    event4KDJ();
                                } else if (kLineView.getSubNormal() == 100) {
                                    event4RSI();
                                } else if (kLineView.getSubNormal() == 102) {
                                    event4MACD();
                                }

                                Logger.e("lastItem", list.get(list.size() - 1).getTime() + "");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e("catch Exception", "EEEEEEEEEEEEEEEEEEEEEEE");
                    }

                    break;
                case RESTART_WEBSOCKET:
                    // Reopens the stream with the base URL that getWsUrl already stored.
                    startKLineWebSocket();
                    break;
            }
        }
    };
    /**
     * True until the first start and again after destroyKLineSocket. onClose reads it to decide
     * whether to reconnect.
     */
    private boolean destroyWebSocket = true;
    private String klineSocketUrl = null;

    /**
     * Closes any earlier stream and builds the path from the stored base URL. A symbol such as abc
     * with DAY gives <base>/abc@kline_1d, and an index gives <base>/!index@<id>_1d. A bad URL is
     * printed and no socket is opened.
     */
    private void startKLineWebSocket() {
        // A reply or a queued restart that comes after onDestroy opens nothing: the socket is
        // already closed there, and nothing would close a new one.
        if (!isAdded()) {
            return;
        }
        try {
            if (mKLineSocket != null) {
                mKLineSocket.close();
            }
            destroyWebSocket = false;
            String cycle = "";
            if ("DAY".equals(cycleCode)) {
                cycle = "_1d";
            } else if ("WEEK".equals(cycleCode)) {
                cycle = "_1w";
            }
            if (!isIndex) {
                mKLineSocket = new WebSocketWorker(
                        new URI(klineSocketUrl + "/" + mMarketModel.getSymbol() + "@kline" + cycle), new Draft_17());
                Logger.e(klineSocketUrl + "/" + mMarketModel.getSymbol() + "@kline" + cycle);
            } else {
                mKLineSocket = new WebSocketWorker(
                        new URI(klineSocketUrl + "/!index@" + mMarketModel.getIndexId() + cycle), new Draft_17());
                Logger.e("wsUrl_kline", klineSocketUrl + "/!index@" + mMarketModel.getIndexId() + cycle);
            }
            trustHosts(mKLineSocket);
            // connect starts the connection on the client's own thread and returns at once;
            // messages then arrive through WebSocketWorker.
            mKLineSocket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no socket was ever opened. Otherwise it sets the flag before closing, so
     * the onClose that follows does not restart.
     */
    private void destroyKLineSocket() {
        if (mKLineSocket != null) {
            destroyWebSocket = true;
            mKLineSocket.close();
            mKLineSocket = null;
        }
    }

    /**
     * Gives the client an SSL socket factory built from a TLS context, so wss URLs can connect. If
     * the context fails, the error is printed and no factory is set.
     */
    private void trustHosts(WebSocketClient appClient) {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sc.init(null, null, new SecureRandom());

            appClient.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(sc));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One code is shared between main and sub indicators, so choosing one of either group
     * unhighlights the other. It starts at 1 to match the SMA shown after a first load.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        /**
         * This is the fragment's typeList itself, so clear() also empties that list.
         */
        List<KlineCycle> indicatorList;

        /**
         * 当前选中的指标类型
         */
        int code = 1;

        public MyAdapter(List<KlineCycle> indicatorList) {
            this.indicatorList = indicatorList;
        }

        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View rootView = View.inflate(viewGroup.getContext(), R.layout.product_land_klinetype_item, null);
            int width = layoutContent.getWidth();
            int height = layoutContent.getHeight();
            if (width == 0)
                width = DensityUtils.dp2px(getActivity(), 33.6f);
            if (height == 0)
                height = DensityUtils.dp2px(getActivity(), 40f);
            Logger.e("recyHeight", height + "");

            height = height / indicatorList.size();
            Logger.e("ItemHeight", height + "");
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
            rootView.setLayoutParams(layoutParams);
            MyViewHolder viewHolder = new MyViewHolder(rootView);
            return viewHolder;
        }

        /**
         * Empties the shared indicator list and redraws the picker with no rows.
         */
        public void clear() {
            if (indicatorList != null) {
                indicatorList.clear();
                notifyDataSetChanged();
            }
        }

        @Override
        public void onBindViewHolder(MyAdapter.MyViewHolder viewHolder, final int pos) {
            if (viewHolder.textView != null) {
                // Rebinding the row at selectPos refreshes selectTextView, so the next tap clears
                // the right view.
                if (pos == selectPos) {
                    selectTextView = viewHolder.textView;
                }
                final int position = pos;
                if (code == indicatorList.get(position).getNormal()) {
                    viewHolder.textView.setTextColor(getResources().getColor(R.color.app_common_selected));
                } else {
                    viewHolder.textView.setTextColor(getResources().getColor(R.color.app_common_content));
                }

                viewHolder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectTextView != null)
                            selectTextView.setSelected(false);
                        selectTextView = v;
                        selectPos = position;

                        if (selectTextView != null && landRecycleViewType != null)
                            landRecycleViewType.scrollToPosition(position);

                        code = indicatorList.get(position).getNormal();
                        // Kept for onSaveInstanceState, so a recreated chart shows the same choice.
                        if (code >= 100) {
                            lastBottomNorm = code;
                        } else {
                            lastTopNorm = code;
                        }
                        // Dispatches on the chosen code with the same mapping used by the history
                        // load and mHandler.
                        if (code == 103)
                            event4VOL();
                        else if (code == 101) {
                            event4KDJ();
                        } else if (code == 100) {
                            event4RSI();
                        } else if (code == 102) {
                            event4MACD();
                        } else if (code == 1) {
                            event4SMA();
                        } else if (code == 2) {
                            event4EMA();
                        } else if (code == 3) {
                            event4BOLL();
                        }
                        // Rebinds every row so the highlight moves to the new code.
                        notifyDataSetChanged();
                    }
                });


                viewHolder.textView.setText(indicatorList.get(pos).getName());
            }

        }

        @Override
        public int getItemCount() {
            // One row per entry in the shared indicator list.
            return indicatorList.size();
        }

        /**
         * Holds the item_name text view. onBindViewHolder skips rows whose layout lacks it.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView textView;

            public MyViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.item_name);
            }
        }
    }
}
