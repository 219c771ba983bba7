/*
 * Shows a candlestick chart for one market symbol or index and keeps it updated live. onCreateView
 * reads the cycle code, market model and index flag from the arguments and builds the view. It
 * then starts two independent HTTP requests: getKlineData loads the history into KLineView, and
 * getWsUrl fetches a WebSocket base address and opens a stream whose frames mHandler merges into
 * the chart's candle list. The indicator picker (MyAdapter), the saved state and the reload paths
 * share lastTopNorm and lastBottomNorm, which choose the main overlay (codes 1 to 3) and the sub
 * chart (100 to 103), and every data change re-runs the matching event4 methods. Cross-line
 * callbacks from KLineView fill the activity's price readout, and onDestroy closes the socket so
 * that it does not reconnect.
 */
package com.elnovo.bijie.kchart.chart.time;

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

public class KLineFragment4Minute extends Fragment implements OnKCrossLineMoveListener, OnKLineTouchDisableListener {

    private Activity mActivity;
    public static final String TAG = "KLineFragment";
    public static final String SUCCESS = "SUCCESS";
    public static final String ERROR = "ERROR";
    private Typeface typeface;

    private String cycleCode;

    View layoutLoding = null;
    View layoutContent = null;

    private int BLACK_COLOR;
    private int RED_COLOR;
    private int GREEN_COLOR;


    /**
     * Codes of the chosen sub chart and main overlay. 100, 101, 102 and 103 select RSI, KDJ, MACD
     * and VOL below the candles; 1, 2 and 3 select SMA, EMA and BOLL on them, matching the entries
     * in typeList.
     */
    private int lastBottomNorm = 103;
    private int lastTopNorm = 1;

    RecyclerView landRecycleViewType = null;


    /**
     * The bundle must carry cycleCode, a serializable MarketModel under marketModel, and isIndex,
     * all read in onCreateView; a missing marketModel leads to a NullPointerException once the
     * request URLs are built.
     */
    public static KLineFragment4Minute newInstance(Bundle bundle) {
        KLineFragment4Minute newFragment = new KLineFragment4Minute();
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Set by initView. onCrossLineMove uses it for the date format and readout text sizes, while
     * scroll locking asks kLineView.isLandScape() instead.
     */
    private boolean isLandScape = false;

    List<KlineCycle> typeList = new ArrayList<>();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under toptype and bottomtype so that onCreateView can restore both indicator
        // choices after the fragment is recreated.
        outState.putInt("toptype", lastTopNorm);
        outState.putInt("bottomtype", lastBottomNorm);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.e(TAG, "onCreateView--");
        cycleCode = getArguments().getString("cycleCode");
        mMarketModel = (MarketModel) getArguments().getSerializable("marketModel");
        isIndex = getArguments().getBoolean("isIndex");

        // Reset to VOL before the restore below, so a fresh instance without saved state starts
        // with volume in the sub chart even if the field held another code.
        lastBottomNorm = 103;

        // Loaded once and applied both to the chart and to every readout value written in
        // onCrossLineMove.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DIN1451.ttf");

        RED_COLOR = getResources().getColor(R.color.color_opt_gt);
        GREEN_COLOR = getResources().getColor(R.color.color_opt_lt);
        BLACK_COLOR = getResources().getColor(R.color.kline_text_black);
        if (savedInstanceState != null) {
            // With no saved value the main overlay falls back to 1, which is SMA.
            lastTopNorm = savedInstanceState.getInt("toptype", 1);
            lastBottomNorm = savedInstanceState.getInt("bottomtype", lastBottomNorm);
        }

        // Cleared first because the field outlives the view, and a second onCreateView on the same
        // instance would otherwise list each indicator twice. In each entry both numbers equal the
        // indicator code, which the adapter compares and dispatches on.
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
        // The HTTP callbacks null-check layoutContent and layoutLoding because these are assigned
        // only after this call returns.
        getKlineData();
        layoutContent = view.findViewById(R.id.layoutContent);
        layoutLoding = view.findViewById(R.id.layoutLoding);

        // Runs alongside the history request; neither waits for the other, so stream frames can
        // arrive before the history is loaded.
        getWsUrl();

        return view;
    }


    @Override
    public void onDestroy() {
        // Sets the destroy flag before closing, so WebSocketWorker.onClose does not queue a
        // reconnect for a fragment that is going away.
        destroyKLineSocket();
        super.onDestroy();
    }

    /**
     * list is the candle list that every event4 method computes from; it is null until the first
     * history load succeeds.
     */
    KLineView kLineView;
    List<KCandleObj> list;

    public void initView(View view) {
        kLineView = (KLineView) view.findViewById(R.id.klineView);
        // Landscape is decided from the activity's requested orientation, not the current
        // configuration, so any request other than portrait counts as landscape. That branch turns
        // on setIsLandScape and setShowTips and passes false to setAsixTitlein; the portrait
        // branch does the reverse.
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            isLandScape = true;
            kLineView.setAsixTitlein(false);
            kLineView.setIsLandScape(true);
            kLineView.setShowTips(true);
            kLineView.postInvalidate();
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
        // The vertical indicator picker exists only in some layouts, so every use of it is
        // null-checked. Its adapter shares the typeList object itself.
        landRecycleViewType = (RecyclerView) view.findViewById(R.id.landRecycleViewType);
        if (landRecycleViewType != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            landRecycleViewType.setLayoutManager(linearLayoutManager);
            landRecycleViewType.setAdapter(new MyAdapter(typeList));
        }

        // This fragment receives both the cross-line callbacks and the touch-disable event from
        // the chart.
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

    public static final boolean drawBS = true;

    /**
     * Main overlay codes. The sub chart codes 100 to 103 appear as literal numbers throughout.
     */
    final int NORMAL_SMA = 1;
    final int NORMAL_EMA = 2;
    final int NORMAL_BOLL = 3;

    /**
     * selectPos is the picker row last tapped. onBindViewHolder points selectTextView at the view
     * currently bound to that row, so a click can clear its selected state.
     */
    int selectPos = 0;
    View selectTextView = null;

    /**
     * Each event4 method recomputes one indicator from the list field and tells KLineView which
     * code to draw. The KParamConfig getters are called on every recompute. MACD line data and
     * stick data use the same three parameters.
     */
    void event4MACD() {
        kLineView.setSubLineData(KParseUtils.getMacdData(list, KParamConfig.getMacdTParam1(getActivity()), KParamConfig.getMacdTParam2(getActivity()), KParamConfig.getMacdKParam(getActivity())));
        kLineView.setSubList(KParseUtils.getMacdStickDatas(list, KParamConfig.getMacdTParam1(getActivity()), KParamConfig.getMacdTParam2(getActivity()), KParamConfig.getMacdKParam(getActivity())));
        kLineView.setSubNormal(102);
    }

    void event4KDJ() {
        kLineView.setSubLineData(KParseUtils.getKDJLinesDatas(list, KParamConfig.getKdjKParam(getActivity())));
        kLineView.setSubNormal(101);
    }

    /**
     * VOL computes no line data here and only switches the sub chart code.
     */
    void event4VOL() {
        kLineView.setSubNormal(103);
    }

    void event4RSI() {
        kLineView.setSubLineData(KParseUtils.getRsiLineDatas(list, KParamConfig.getRsiParam1(getActivity()), KParamConfig.getRsiParam2(getActivity()), KParamConfig.getRsiParam3(getActivity())));
        kLineView.setSubNormal(100);
    }

    void event4SMA() {
        kLineView.setMainLineData(KParseUtils.getSMAData(list, KParamConfig.getSmaParam1(getActivity()), KParamConfig.getSmaParam2(getActivity()), KParamConfig.getSmaParam3(getActivity())));
        kLineView.setMainNormal(NORMAL_SMA);
    }

    void event4BOLL() {
        kLineView.setMainLineData(KParseUtils.getBollData(list, KParamConfig.getBoolTParam(getActivity()), KParamConfig.getBoolKParam(getActivity())));
        kLineView.setMainNormal(NORMAL_BOLL);
    }

    void event4EMA() {
        kLineView.setMainLineData(KParseUtils.getEMAData(list, KParamConfig.getEmaParam(getActivity())));
        kLineView.setMainNormal(NORMAL_EMA);
    }


    /**
     * Called while the user drags the cross line. It fills the activity's kline readout with the
     * candle at index and colours open, high, low and close against the previous candle's close.
     */
    @Override
    public void onCrossLineMove(KCandleObj object, int index) {
        // In portrait, parent scrolling in MarketDetailActivity is switched off while dragging, so
        // the drag moves the cross line and not the page; onCrossLineHide turns scrolling back on.
        if (!kLineView.isLandScape()) {
            if (getActivity() instanceof MarketDetailActivity) {
                MarketDetailActivity act = (MarketDetailActivity) getActivity();
                act.setScrollEnable(false);
            }
        }

        // The first candle has no predecessor, so pre stays null and all four of its prices are
        // drawn in BLACK_COLOR.
        KCandleObj pre = null;
        if (list != null && list.size() > 0 && index != 0)
            pre = list.get(index - 1);

        View view;

        // The activity holds two readout rows; the time-chart row is hidden and the kline row is
        // shown.
        view = getActivity().findViewById(R.id.ll_cross_text_times);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        view = getActivity().findViewById(R.id.ll_cross_text_kline);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }

        {
            TextView tv_date = (TextView) getActivity().findViewById(R.id.tv_date);
            if (tv_date != null) {
                SimpleDateFormat format = null;
                // Landscape shows the full date at size 13, and portrait shows only month and day.
                // Both formats come from the candle's timeLong in the device time zone.
                if (isLandScape) {
                    format = new SimpleDateFormat("yyyy-MM-dd");
                    tv_date.setTextSize(13);
                } else
                    format = new SimpleDateFormat("MM-dd");
                tv_date.setTypeface(typeface);
                tv_date.setText(format.format(new Date(object.getTimeLong())));
            }
        }
        {
            TextView tv = (TextView) getActivity().findViewById(R.id.tv_open_pre);
            // The _pre labels only get a larger text size in landscape; their text is not set
            // here.
            if (tv != null) {
                if (isLandScape) {
                    tv.setTextSize(14);
                }
            }
        }
        {
            TextView tv = (TextView) getActivity().findViewById(R.id.tv_open);
            if (tv != null) {

                if (isLandScape) {
                    tv.setTextSize(15);
                }

                // Example: with a previous close of 10.0, an open of 10.5 gives RED_COLOR, 9.8
                // gives GREEN_COLOR and 10.0 stays BLACK_COLOR. High, low and close below follow
                // the same rule.
                int color = BLACK_COLOR;
                if (pre != null) {
                    if (object.getOpen() > pre.getClose())
                        color = RED_COLOR;
                    else if (object.getOpen() < pre.getClose())
                        color = GREEN_COLOR;
                }
                tv.setTextColor(color);
                tv.setTypeface(typeface);
                tv.setText(KNumberUtil.beautifulDouble(object.getOpen()));
            }
        }
        {
            TextView tv = (TextView) getActivity().findViewById(R.id.tv_high_pre);
            if (tv != null) {
                if (isLandScape) {
                    tv.setTextSize(14);
                }

            }
        }
        {
            TextView tv = (TextView) getActivity().findViewById(R.id.tv_high);
            if (tv != null) {
                if (isLandScape) {
                    tv.setTextSize(15);
                }

                int color = BLACK_COLOR;
                if (pre != null) {
                    if (object.getHigh() > pre.getClose())
                        color = RED_COLOR;
                    else if (object.getHigh() < pre.getClose())
                        color = GREEN_COLOR;
                }
                tv.setTextColor(color);
                tv.setTypeface(typeface);
                tv.setText(KNumberUtil.beautifulDouble(object.getHigh()));
            }
        }
        {
            TextView tv = (TextView) getActivity().findViewById(R.id.tv_low_pre);
            if (tv != null) {
                if (isLandScape) {
                    tv.setTextSize(14);
                }

            }
        }
        {
            TextView tv = (TextView) getActivity().findViewById(R.id.tv_low);
            if (tv != null) {
                if (isLandScape) {
                    tv.setTextSize(15);
                }

                int color = BLACK_COLOR;
                if (pre != null) {
                    if (object.getLow() > pre.getClose())
                        color = RED_COLOR;
                    else if (object.getLow() < pre.getClose())
                        color = GREEN_COLOR;
                }
                tv.setTextColor(color);
                tv.setTypeface(typeface);
                tv.setText(KNumberUtil.beautifulDouble(object.getLow()));
            }
        }
        {
            TextView tv = (TextView) getActivity().findViewById(R.id.tv_close_kline_pre);
            if (tv != null) {
                if (isLandScape) {
                    tv.setTextSize(14);
                }

            }
        }
        {
            TextView tv = (TextView) getActivity().findViewById(R.id.tv_close_kline);
            if (tv != null) {
                if (isLandScape) {
                    tv.setTextSize(15);
                }

                int color = BLACK_COLOR;
                if (pre != null) {
                    if (object.getClose() > pre.getClose())
                        color = RED_COLOR;
                    else if (object.getClose() < pre.getClose())
                        color = GREEN_COLOR;
                }
                tv.setTextColor(color);
                tv.setTypeface(typeface);
                tv.setText(KNumberUtil.beautifulDouble(object.getClose()));
            }
        }
        {
            TextView tv = (TextView) getActivity().findViewById(R.id.tv_volume_kline_pre);
            if (tv != null) {
                if (isLandScape) {
                    tv.setTextSize(14);
                }

            }
        }
        {
            TextView tv = (TextView) getActivity().findViewById(R.id.tv_volume_kline);
            if (tv != null) {
                if (isLandScape) {
                    tv.setTextSize(15);
                    // In landscape the volume cell's layout weight becomes 0.8 on its existing
                    // LinearLayout params.
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) tv.getLayoutParams();
                    param.weight = 0.8f;
                }

                // Volume is not compared with the previous candle and is always black.
                int color = BLACK_COLOR;
                tv.setTextColor(color);
                tv.setTypeface(typeface);
                // The cast truncates the volume, so 1234.9 is shown as 1234.
                tv.setText(((int) object.getVol()) + "");
            }
        }


    }

    @Override
    public void onCrossLineHide() {
        // Undoes onCrossLineMove: scrolling is re-enabled in portrait and both readout rows are
        // hidden.
        if (!kLineView.isLandScape()) {
            if (getActivity() instanceof MarketDetailActivity) {
                MarketDetailActivity act = (MarketDetailActivity) getActivity();
                act.setScrollEnable(true);
            }
        }

        View view;
        view = getActivity().findViewById(R.id.ll_cross_text_times);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        view = getActivity().findViewById(R.id.ll_cross_text_kline);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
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
     * Adapter for the indicator picker rows. code holds the most recently tapped indicator, either
     * main or sub, so only that one row is drawn in the selected colour.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        int code = NORMAL_SMA;


        List<KlineCycle> indicatorList;

        public MyAdapter(List<KlineCycle> indicatorList) {
            this.indicatorList = indicatorList;
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View rootView = View.inflate(viewGroup.getContext(),
                    R.layout.product_land_klinetype_item, null);

            // Each row spans layoutContent's width and an equal share of its height. Before layout
            // both sizes are 0, so 50 by 40 dp is used instead. Example: content 700 px tall with
            // 7 indicators gives rows 100 px high, and integer division drops any remainder.
            int landItemWidth = layoutContent.getWidth();
            int landItemHeight = layoutContent.getHeight();
            if (landItemWidth == 0)
                landItemWidth = DensityUtils.dp2px(getActivity(), 50);
            if (landItemHeight == 0)
                landItemHeight = DensityUtils.dp2px(getActivity(), 40);
            landItemHeight = landItemHeight / indicatorList.size();
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(landItemWidth, landItemHeight);
            rootView.setLayoutParams(param);

            return new MyViewHolder(rootView);
        }

        /**
         * indicatorList is the fragment's typeList object itself, so clear empties that list as
         * well.
         */
        public void clear() {
            if (indicatorList != null) {
                indicatorList.clear();
                notifyDataSetChanged();
            }
        }


        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            if (holder.textView != null) {

                // Rows are recycled, so the view recorded for selectPos is refreshed on every
                // bind.
                if (position == selectPos) {
                    selectTextView = holder.textView;
                }

                if (code == indicatorList.get(position).getNormal()) {
                    holder.textView.setTextColor(getResources().getColor(R.color.app_common_selected));
                } else {
                    holder.textView.setTextColor(getResources().getColor(R.color.app_common_content));
                }

                holder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A click first clears the previous row's selected state, then records
                        // this row and scrolls it into view. It stores the code in lastTopNorm or
                        // lastBottomNorm and runs the matching event4 method. Finally it rebinds
                        // all rows so the colours follow the new code.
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
                        // Codes 100 to 103 replace only the sub chart and 1 to 3 replace only the
                        // main overlay; the other area keeps its current indicator.
                        if (code == 103) {
                            event4VOL();
                        } else if (code == 101) {
                            event4KDJ();
                        } else if (code == 100) {
                            event4RSI();
                        } else if (code == 102) {
                            event4MACD();
                        } else if (code == NORMAL_SMA) {
                            event4SMA();
                        } else if (code == NORMAL_EMA) {
                            event4EMA();
                        } else if (code == NORMAL_BOLL) {
                            event4BOLL();
                        }
                        notifyDataSetChanged();
                    }
                });
                holder.textView.setText(indicatorList.get(position).getName());
            }
        }

        @Override
        public int getItemCount() {
            return indicatorList.size();
        }


        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView textView;

            public MyViewHolder(View itemView) {
                super(itemView);
                // textView stays null if the row layout has no item_name view, and
                // onBindViewHolder checks for that.
                textView = (TextView) itemView.findViewById(R.id.item_name);

            }
        }
    }

    private MarketModel mMarketModel;
    private boolean isIndex;

    private void getKlineData() {
        // Maps cycleCode to the REST interval, and any other code falls back to 1d. Example:
        // 60MINUTE gives 1h and 15MINUTE gives 15m.
        String type = "1d";
        if ("1MINUTE".equals(cycleCode)) {
            type = "1m";
        } else if ("5MINUTE".equals(cycleCode)) {
            type = "5m";
        } else if ("15MINUTE".equals(cycleCode)) {
            type = "15m";
        } else if ("30MINUTE".equals(cycleCode)) {
            type = "30m";
        } else if ("60MINUTE".equals(cycleCode)) {
            type = "1h";
        }

        String url;
        // Symbols and indices use different endpoints: a symbol URL carries symbol and interval,
        // and an index URL carries indexId and interval.
        if (!isIndex) {
            url = API.KLINE + "?symbol=" + mMarketModel.getSymbol() + "&interval=" + type;
        } else {
            url = API.KLINE_INDEX + "?indexId=" + mMarketModel.getIndexId() + "&interval=" + type;
        }

        Logger.e("getKlineData", url);

        HttpUtils.get(url, new CusHttpListener(getActivity()) {
            @Override
            public void onStart() {
                super.onStart();

                // While loading, the content is hidden but keeps its space, and the loading view
                // is shown over it.
                if (layoutContent != null) {
                    layoutContent.setVisibility(View.INVISIBLE);
                }
                if (layoutLoding != null) {
                    layoutLoding.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    Logger.e("getKlineData", result + "");
                    // Expects a JSON array of row arrays. Element 0 is a millisecond timestamp,
                    // elements 1 to 5 are open, high, low, close and volume, and element 7 is
                    // turnover; element 6 is not read.
                    if (result != null) {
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

                            // The timestamp is formatted to minute precision and parsed back, so
                            // seconds and milliseconds are dropped before timeLong is stored. The
                            // stream handler reduces its times the same way, so an update to the
                            // last period compares equal to the loaded candle.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            long time = jsonObjArr.getLong(0);
                            String formatDate = sdf.format(time);
                            entity.setTimeLong(DateUtil.getDate(formatDate, "yyyy-MM-dd HH:mm").getTime());

                            entity.setTime(formatDate);

                            tempList.add(entity);
                        }
                        // Parsing runs even if the fragment has gone, but the result is applied
                        // only while it is still added, because the views and getActivity are
                        // needed here.
                        if (isAdded() && !isDetached()) {
                            if (layoutContent != null)
                                layoutContent.setVisibility(View.VISIBLE);
                            if (layoutLoding != null)
                                layoutLoding.setVisibility(View.GONE);
                            // The picker is revealed only when the current configuration is
                            // landscape.
                            if (landRecycleViewType != null && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                landRecycleViewType.setVisibility(View.VISIBLE);
                            }
                            // The new list replaces any earlier one as a whole, so a reload does
                            // not merge with candles that came from the stream.
                            KLineFragment4Minute.this.list = tempList;
                            kLineView.setkCandleObjList(list);
                            if (lastTopNorm == NORMAL_EMA) {
                                event4EMA();
                            } else if (lastTopNorm == NORMAL_BOLL) {
                                event4BOLL();
                            } else {
                                event4SMA();
                            }
                            // After a load the main overlay follows lastTopNorm (SMA by default).
                            // The sub chart uses lastBottomNorm, which defaults to 103 (VOL). Both
                            // are restored from saved state.
                            if (lastBottomNorm == 103) {
                                event4VOL();
                            } else if (lastBottomNorm == 101) {
                                event4KDJ();
                            } else if (lastBottomNorm == 100) {
                                event4RSI();
                            } else if (lastBottomNorm == 102) {
                                event4MACD();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A single malformed row aborts the whole parse. The loading view then stays
                    // visible, because visibility is changed only on success.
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
                // Content is hidden again, while layoutLoding is left as onStart set it.
                Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                if (layoutContent != null) {
                    layoutContent.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    private void getWsUrl() {
        // The response body is used directly as the WebSocket base address. If the request fails,
        // no stream is opened and nothing retries.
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
     * Message codes for mHandler. Each stream frame arrives as KLINE_RECEIVE_WEBSOCKET, a delayed
     * reconnect as RESTART_WEBSOCKET, and KLINE_ADD_CANDLE appends a ready KCandleObj taken from
     * msg.obj.
     */
    private final static int KLINE_ADD_CANDLE = 4099;
    private final static int KLINE_RECEIVE_WEBSOCKET = 4100;
    private final static int RESTART_WEBSOCKET = 4101;


    /**
     * The handler binds to the looper of the thread that constructs the fragment. WebSocketClient
     * callbacks run on the library's own thread, so they reach KLineView only by posting here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case KLINE_ADD_CANDLE: {
                    // Appends the candle without checking for one from the same period, then
                    // recomputes whichever main and sub indicators KLineView currently shows.
                    List<KCandleObj> candles = kLineView.getkCandleObjList();
                    if (candles != null) {
                        candles.add((KCandleObj) msg.obj);
                        kLineView.setkCandleObjList(candles);

                        if (kLineView.getMainNormal() == NORMAL_SMA) {
                            Logger.e("getMainNormal", "NORMAL_SMA");
                            event4SMA();
                        } else if (kLineView.getMainNormal() == NORMAL_EMA) {
                            Logger.e("getMainNormal", "NORMAL_EMA");
                            event4EMA();
                        } else if (kLineView.getMainNormal() == NORMAL_BOLL) {
                            Logger.e("getMainNormal", "NORMAL_BOLL");
                            event4BOLL();
                        }

                        if (kLineView.getSubNormal() == 103) {
                            event4VOL();
                        } else if (kLineView.getSubNormal() == 101) {
                            event4KDJ();
                        } else if (kLineView.getSubNormal() == 100) {
                            event4RSI();
                        } else if (kLineView.getSubNormal() == 102) {
                            event4MACD();
                        }
                    }
                    break;
                }
                case KLINE_RECEIVE_WEBSOCKET:
                    try {
                        // Frames are JSON objects, and only events named kline or indexKline are
                        // applied; anything else is ignored. The values in k arrive as strings, so
                        // a missing or non-numeric field throws and the outer catch drops the
                        // frame.
                        JSONObject klineObj = new JSONObject(msg.obj + "");
                        if ("kline".equals(klineObj.getString("e")) || "indexKline".equals(klineObj.getString("e"))) {
                            Logger.e("KLINE", msg.obj + "");
                            JSONObject obj = klineObj.getJSONObject("k");
                            KCandleObj entity = new KCandleObj();
                            entity.setOpen(Double.parseDouble(obj.getString("o")));
                            entity.setHigh(Double.parseDouble(obj.getString("h")));
                            entity.setLow(Double.parseDouble(obj.getString("l")));
                            entity.setClose(Double.parseDouble(obj.getString("c")));
                            entity.setVol(Double.parseDouble(obj.getString("v")));

                            // Colour 0 is set when open is above close; equal or higher closes get
                            // 1.
                            if (Double.parseDouble(obj.getString("o")) > Double.parseDouble(obj.getString("c"))) {
                                entity.setColor(0);
                            } else {
                                entity.setColor(1);
                            }

                            // t is read as a millisecond count and reduced to minute precision,
                            // the same way as the history rows.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                            String formatTime = obj.getString("t");
                            formatTime.substring(0, formatTime.length() - 3);
                            long lTime = Long.parseLong(formatTime);

                            String formatDate = sdf.format(lTime);
                            // If date handling fails, the candle is still merged, keeping whatever
                            // time values KCandleObj starts with.
                            try {
                                String timeF = DateUtil.formatDate(formatDate, "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm");
                                entity.setTimeLong(DateUtil.getDate(formatDate, "yyyy-MM-dd HH:mm").getTime());
                                entity.setTime(timeF);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.e("catch Exception", "eeeeeeeeeeeeeeeeeeee");
                            }


                            // This local list shadows the field and is the list object KLineView
                            // currently holds.
                            List<KCandleObj> list = kLineView.getkCandleObjList();
                            if (list != null) {
                                // replace the last candle when the update belongs to the same period
                                if (list.get(list.size() - 1).getTimeLong() == entity.getTimeLong()) {
                                    list.remove(list.size() - 1);
                                }

                                // Example: if the last candle is stamped 10:05 and an update is
                                // stamped 10:05, the update replaces it; an update stamped 10:06
                                // is appended as a new candle.
                                list.add(entity);

                                kLineView.setkCandleObjList(list);

                                // The event4 methods read the fragment's list field, not this
                                // local list, so they see the update only when KLineView returns
                                // that same object.
                                if (kLineView.getMainNormal() == NORMAL_SMA) {
                                    Logger.e("getMainNormal", "NORMAL_SMA");
                                    event4SMA();
                                } else if (kLineView.getMainNormal() == NORMAL_EMA) {
                                    Logger.e("getMainNormal", "NORMAL_EMA");
                                    event4EMA();
                                } else if (kLineView.getMainNormal() == NORMAL_BOLL) {
                                    Logger.e("getMainNormal", "NORMAL_BOLL");
                                    event4BOLL();
                                }

                                if (kLineView.getSubNormal() == 103) {
                                    event4VOL();
                                } else if (kLineView.getSubNormal() == 101) {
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
                    // Reached one second after an abnormal close; startKLineWebSocket closes the
                    // old client and builds a new one.
                    startKLineWebSocket();
                    break;
            }
        }
    };

    /**
     * Stays true until a socket is started and becomes true again once destroyKLineSocket runs.
     * onClose reconnects only while it is false.
     */
    private boolean destroyWebSocket = true;

    private WebSocketWorker mKLineSocket;

    /**
     * Filled from the getWsUrl response just before the first startKLineWebSocket call, and reused
     * on every reconnect.
     */
    private String klineSocketUrl = null;

    private void startKLineWebSocket() {
        // A reply or a queued restart that comes after onDestroy opens nothing: the socket is
        // already closed there, and nothing would close a new one.
        if (!isAdded()) {
            return;
        }

        try {

            if (mKLineSocket != null) {
                // Closing any earlier client first means a restart replaces the stream rather than
                // adding a second one.
                mKLineSocket.close();
            }

            destroyWebSocket = false;

            // Uses the same cycle codes as getKlineData, but any other code adds no suffix at all.
            // Example: symbol XYZ with 5MINUTE connects to base/XYZ@kline_5m, and an index uses
            // base/!index@ followed by its indexId and the suffix.
            String cycle = "";
            if ("1MINUTE".equals(cycleCode)) {
                cycle = "_1m";
            } else if ("5MINUTE".equals(cycleCode)) {
                cycle = "_5m";
            } else if ("15MINUTE".equals(cycleCode)) {
                cycle = "_15m";
            } else if ("30MINUTE".equals(cycleCode)) {
                cycle = "_30m";
            } else if ("60MINUTE".equals(cycleCode)) {
                cycle = "_1h";
            }

            if (!isIndex) {
                mKLineSocket = new WebSocketWorker(new URI(klineSocketUrl + "/" + mMarketModel.getSymbol() + "@kline" + cycle), new Draft_17());
                Logger.e(klineSocketUrl + "/" + mMarketModel.getSymbol() + "@kline" + cycle);
            } else {
                mKLineSocket = new WebSocketWorker(new URI(klineSocketUrl + "/!index@" + mMarketModel.getIndexId() + cycle), new Draft_17());
                Logger.e("wsUrl_kline", klineSocketUrl + "/!index@" + mMarketModel.getIndexId() + cycle);
            }

            // The TLS factory is set before connect because the connection is opened with the
            // factory the client holds at that point.
            trustHosts(mKLineSocket);
            mKLineSocket.connect();

        } catch (Exception e) {
            // Exceptions here, such as a malformed URI built from an unexpected base address, are
            // only logged and schedule no retry.
            e.printStackTrace();
        }
    }

    /**
     * Client for the live stream. Its callbacks only log or post to mHandler, because they run off
     * the main thread.
     */
    private class WebSocketWorker extends WebSocketClient {

        public WebSocketWorker(URI serverUri, Draft draft) {
            super(serverUri, draft);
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

            // 1000 is the WebSocket normal-closure code. Any other code, while the fragment has
            // not destroyed the socket, queues a reconnect one second later, and a reconnect that
            // closes abnormally again queues the next one.
            if (!destroyWebSocket && code != 1000) {
                mHandler.sendEmptyMessageDelayed(RESTART_WEBSOCKET, 1 * 1000);
            }

        }

        @Override
        public void onError(Exception e) {
            // Errors are only logged; reconnecting depends on the close code that onClose
            // receives.
            Logger.e("error", "eeeeeeeeeeeeeeeeeeeeeror");
            e.printStackTrace();
        }
    }

    private void destroyKLineSocket() {

        if (mKLineSocket != null) {
            // The flag is set before close so that the resulting onClose sees it. Clearing the
            // reference lets a later start build a fresh client.
            destroyWebSocket = true;
            mKLineSocket.close();
            mKLineSocket = null;
        }
    }

    /**
     * 为socket设置使用系统默认证书校验的SSL工厂
     */
    private void trustHosts(WebSocketClient appClient) {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the context fall back to
            // the platform defaults. If setup throws, the error is only logged and no factory is
            // set.
            sc.init(null, null, null);
            appClient.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(sc));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
