/*
 * Shows an order-book depth chart, a five-level bid/ask table and a ten-row list of recent trades
 * for the symbol passed in the arguments, then keeps them current from WebSocket pushes. Loading
 * is a chain of callbacks: getData asks whether the symbol is in snapshot mode, then fetches a
 * start time, then getKlineData loads the depth book and trade list in the background and draws
 * them in onPostExecute. Socket messages arrive on the socket's own thread and are handed to
 * mHandler, which merges depth deltas into newDatas and prepends trades to minuteDetailsList
 * before redrawing. The fields newDatas, minuteDetailsList, snapShot and the socket flags are
 * shared by all these stages.
 */
package com.elnovo.bijie.kchart.chart;

import android.content.res.Configuration;
import android.os.AsyncTask;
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

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.utils.Logger;
import com.elnovo.bijie.common.utils.XHttp;
import com.elnovo.bijie.kchart.chart.time.DepthView;
import com.elnovo.bijie.kchart.entity.KCandleObj;
import com.elnovo.bijie.kchart.entity.MinuteDetailsModel;
import com.elnovo.bijie.kchart.entity.StockNewData;
import com.elnovo.bijie.kchart.listener.OnKLineTouchDisableListener;
import com.elnovo.bijie.kchart.util.KlineHepler;
import com.elnovo.bijie.kchart.util.NumberUtil;
import com.elnovo.bijie.market.ui.MarketDetailActivity;

import java.net.URI;
import java.security.SecureRandom;
import java.text.DecimalFormat;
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
import org.json.JSONObject;

/**
 * DepthView is given this fragment as its touch-disable listener, so the chart can call event()
 * back here.
 */
public class DepthFragment  extends Fragment implements OnKLineTouchDisableListener {
    /**
     * what-codes for mHandler; WebSocketWorker.onMessage picks KLINE_RECEIVE_WEBSOCKET or
     * DEPTH_RECEIVE_WEBSOCKET from its mode.
     */
    private static final int GET_KLINE_DATA = 0x1000;
    private static final int GET_DEEP_DATA = 0x1001;
    private static final int KLINE_RECEIVE_WEBSOCKET = 0x1004;
    private static final int DEPTH_RECEIVE_WEBSOCKET = 0x1005;

    /**
     * Set only from the snapshot-status response. It chooses which depth endpoint getKlineData
     * reads and which reload path GET_KLINE_DATA takes.
     */
    private boolean snapShot = false;

    LinearLayout mFiveDataLinearLayout;
    LinearLayout mDetailsLinearLayout;
    RadioButton mFiveDataRadioButton;
    RadioButton mDetailsRadioButton;

    DepthView depthView;
    /**
     * Current order book. It stays null until the first depth load succeeds, and a failed later
     * load keeps the previous book. Depth socket updates edit its ask and bid lists in place.
     */
    StockNewData newDatas = null;

    RelativeLayout fiveD;
    View layoutLoding;

    String symbol;
    /**
     * Parsed from the last-open-time response and sent as the start of the trade-details query
     * window, with the current time as the end.
     */
    private long startTime;

    /**
     * Reference price for the up, down and flat colouring of book levels, and the value given to
     * DepthView.setClosed.
     */
    double prevClose;
    double closed;

    private String RED_COLOR;
    private String GREEN_COLOR;
    private String BLACK_COLOR;

    /**
     * Newest trade first. The background load replaces it wholesale, and the trade handler caps it
     * near ten entries by dropping index 9 before each insert.
     */
    private ArrayList<MinuteDetailsModel> minuteDetailsList;


    /**
     * Exactly one of the two panels is visible at a time. The choice is saved, so onResume can
     * restore it on the next visit.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId() ) {
                case R.id.rb_details:
                    mFiveDataLinearLayout.setVisibility(View.INVISIBLE);
                    mDetailsLinearLayout.setVisibility(View.VISIBLE);
                    // The saved value must match the strings that onResume switches on, either
                    // "minuteDetails" or "fiveData".
                    SharedPreferencesManager.setKlineFivedataOrDetails("minuteDetails");
                    break;
                case R.id.rb_five_data:
                    mFiveDataLinearLayout.setVisibility(View.VISIBLE);
                    mDetailsLinearLayout.setVisibility(View.INVISIBLE);
                    SharedPreferencesManager.setKlineFivedataOrDetails("fiveData");
                    break;
                default:
                    break;

            }
        }

    };

    /**
     * Reads the arguments, wires the views and listeners, creates xHttp and starts the load chain.
     * xHttp has to exist before getData runs, because every request in the chain goes through it.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_depth, null);
        // "close" and "prevClose" must be present and numeric. A missing key or an unparseable
        // string throws here, before any view is set up.
        closed = Double.parseDouble(getArguments().getString("close"));
        prevClose = Double.parseDouble(getArguments().getString("prevClose"));
        symbol = getArguments().getString("symbol");
        minuteDetailsList = new ArrayList<MinuteDetailsModel>();
        Logger.e("prevClose",prevClose+"");
        RED_COLOR = "#f16161";
        GREEN_COLOR = "#54c745";
        BLACK_COLOR = "#333333";
        depthView = (DepthView) view.findViewById(R.id.depthView);
        // Lets the chart call event() on this fragment.
        depthView.setOnKLineTouchDisableListener(this);

        /*五档&明细*/
        mFiveDataRadioButton =(RadioButton) view.findViewById(R.id.rb_five_data);
        mDetailsRadioButton = (RadioButton) view.findViewById(R.id.rb_details);
        mFiveDataRadioButton.setOnClickListener(onClickListener);
        mDetailsRadioButton.setOnClickListener(onClickListener);
        mFiveDataLinearLayout = (LinearLayout) view.findViewById(R.id.ll_five_data);
        mDetailsLinearLayout = (LinearLayout) view.findViewById(R.id.ll_details);

        fiveD = (RelativeLayout) view.findViewById(R.id.fivedaslayout);
        if (fiveD != null) {
            fiveD.setVisibility(View.VISIBLE);
        }
        // Sets the initial orientation flag. onConfigurationChanged keeps it current afterwards
        // when the activity handles rotation itself.
        if(Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation){
            depthView.setIsLandScape(true);
        }else {
            depthView.setIsLandScape(false);
        }
        // Shows or hides the activity's cross-line text rows as the chart's cross line appears and
        // disappears.
        depthView.setOnMoveListener(new DepthView.OnMoveListener() {

            @Override
            public void onCrossLineHide() {
                // Only in portrait is the host's scrolling switched back on here and off in
                // onCrossLineShow. The cast assumes the host is MarketDetailActivity.
                if (!depthView.isLandScape()) {
                    ((MarketDetailActivity) getActivity()).setScrollEnable(true);
                }
                View timesCrossLayout = getActivity().findViewById(R.id.ll_cross_text_times);
                if (timesCrossLayout != null) {
                    timesCrossLayout.setVisibility(View.GONE);
                }
                View klineCrossLayout = getActivity().findViewById(R.id.ll_cross_text_kline);
                if (klineCrossLayout != null) {
                    klineCrossLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCrossLineShow(ArrayList<String> entity) {
                if (!depthView.isLandScape()) {
                    ((MarketDetailActivity) getActivity()).setScrollEnable(false);
                }
                if (entity != null) {
                    // initCrossView checks only that entity is not null. Its contents are not used
                    // for the text rows.
                    initCrossView(entity);
                }
            }
        });
        xHttp =new XHttp(getActivity());
        layoutLoding = view.findViewById(R.id.layoutLoding);
        // Starts the asynchronous chain: snapshot status, then start time, then the depth and
        // trades load.
        getData();
        return view;
    }

    /**
     * Replays the saved panel choice. With no saved value, or an unknown one, the panels keep
     * whatever visibility the layout gave them.
     */
    @Override
    public void onResume() {
        super.onResume();
        switch (SharedPreferencesManager.getKlineFivedataOrDetails()) {
            case "fiveData":
                // performClick runs onClickListener, which sets the visibilities and stores the
                // same value again.
                mFiveDataRadioButton.performClick();
                break;
            case "minuteDetails":
                mDetailsRadioButton.performClick();
                break;
            default:
                break;

        }
    }

    /**
     * Both sockets are closed through their destroy methods, which set destroyWebSocket first so
     * onClose does not reconnect them. Pending xHttp work is then ended.
     */
    @Override
    public void onDestroy() {
        destroyKLineSocket();
        destroyDepthSocket();
        xHttp.onDestroy();
        super.onDestroy();
    }

    /**
     * Callback from DepthView that asks the host to open its landscape screen. Any failure, such
     * as a different host class or a detached fragment, is only printed.
     */
    @Override
    public void event() {
        try {
            MarketDetailActivity act=((MarketDetailActivity) getActivity());
            act.startLandAct();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 左边的十字线文字信息
     * @param entity
     */
    void initCrossView(ArrayList<String> entity){
        // Hides the activity's time-chart cross-text row and shows the k-line cross-text row.
        // Either one may be missing from the layout, so both are null-checked.
        if (entity != null) {
            View timesCrossLayout = getActivity().findViewById(R.id.ll_cross_text_times);
            if (timesCrossLayout != null) {
                timesCrossLayout.setVisibility(View.GONE);
            }
            View klineCrossLayout = getActivity().findViewById(R.id.ll_cross_text_kline);
            if (klineCrossLayout != null) {
                klineCrossLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The bundle must carry the string keys "close", "prevClose" and "symbol", which onCreateView
     * parses.
     */
    public static DepthFragment newInstance(Bundle bundle) {
        DepthFragment fragment = new DepthFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Android calls this only when the activity declares it handles configuration changes.
     * Otherwise the fragment is rebuilt and onCreateView sets the flag.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation){
            depthView.setIsLandScape(true);
        }else {
            depthView.setIsLandScape(false);
        }
    }

    /**
     * Full reload entry point. It also runs again from the depth handler when the merged book
     * becomes crossed.
     */
    void getData() {
        getSnapShotStatus();
    }

    private XHttp xHttp;

    /**
     * First step of the chain. A failed request is only logged and stops the chain, so nothing is
     * loaded and the loading view stays visible.
     */
    private void getSnapShotStatus(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("symbol", symbol);
        xHttp.get(API.SNAP_SHOT, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try{
                    Logger.e( "getSnapShotStatus",""+responseInfo.result);
                    // Only the exact body "true" turns snapshot mode on. Any other body, including
                    // "TRUE" or "true\n", leaves it off.
                    if("true".equals(responseInfo.result)){
                        snapShot = true;
                    }else {
                        snapShot = false;
                    }
                    // Called only after snapShot is set, so getKlineData sees the right endpoint.
                    getStartTime();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Logger.e( "getSnapShotStatus","faillll");

            }
        });
    }
    /**
     * Second step of the chain. On failure it only logs, and getKlineData is never reached.
     */
    private void getStartTime(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("symbol", symbol);
        xHttp.get(API.LAST_OPEN_TIME, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try{
                    Logger.e( "getSnapShotStatus",""+responseInfo.result);
                   // A non-numeric body throws here and is caught below, which also skips
                   // getKlineData.
                   startTime = Long.parseLong(responseInfo.result);
                    getKlineData();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Logger.e( "getSnapShotStatus","faillll");

            }
        });
    }

    /**
     * Network reads run on a background thread and view updates run in onPostExecute. Nothing is
     * returned through the task result, because the loaded data is passed back through the
     * newDatas and minuteDetailsList fields.
     */
    private void getKlineData() {
        new AsyncTask<Void, Void, List<KCandleObj>>() {

            @Override
            protected List<KCandleObj> doInBackground(Void... params) {
                try {
                    String url;
                    // The snapshot endpoint is chosen when the snapshot-status call answered
                    // "true", and the live depth endpoint otherwise.
                    if (snapShot) {
                        url = APPConfig.SERVER_LOCATION + API.DEPTH_DATA_SNAPSHOW ;
                    }else {
                        url = APPConfig.SERVER_LOCATION + API.DEPTH_DATA ;
                    }
                    Logger.e("getStockDataUrl",url+"?symbol="+symbol);
                    StockNewData stockData = KlineHepler.getDepthData(getActivity(), url, symbol);

                    // Trades are requested from startTime to the moment of this call, and
                    // prevClose is passed so each model can carry its own colour reference.
                    minuteDetailsList = KlineHepler.getDetailsData(getActivity(), APPConfig.SERVER_LOCATION + API.MINUTE_DETAILS_DATA, symbol, prevClose,startTime+"",System.currentTimeMillis()+"");

                    // A null result keeps the earlier book, so a failed refresh leaves the
                    // previous data on screen.
                    if(stockData!=null){newDatas = stockData;}
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<KCandleObj> kLineEntities) {
                super.onPostExecute(kLineEntities);
                // The fragment may have been removed while the request ran. Touching resources or
                // views then would fail.
                if(!isAdded() || isDetached())
                    return;
                if (layoutLoding != null) {
                    layoutLoding.setVisibility(View.GONE);
                }
                depthView.setVisibility(View.VISIBLE);

                // The five-level table and the trades list are drawn before the chart gets its
                // data. initFiveinfo simply returns when no book has loaded yet.
                initFiveinfo();
                initDetailsData();

                depthView.setClosed(prevClose);
                // doInBackground returns no candles; the book it loaded is in newDatas.
                if (newDatas != null) {
                    depthView.setDepthData(newDatas);
                    getWsUrl();
                }
            }

        }.execute();
    }

    /**
     * Fills the ten rows of the details panel. It skips the whole update if the list is null.
     */
    private void initDetailsData(){

        try{
            if(minuteDetailsList!=null){
                // Assumes the panel has at least ten LinearLayout children. A missing row hands
                // null to setDetailsView, whose own catch absorbs the failure.
                for(int i = 0;i<10;i++){
                    LinearLayout detailsView = (LinearLayout)mDetailsLinearLayout.getChildAt(i);
                    setDetailsView(detailsView,i);

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Each row's children 0, 1 and 2 must be the time, price and quantity TextViews.
     */
    private void setDetailsView(LinearLayout detailsView,int position){

        try{
            TextView timeView =  (TextView) detailsView.getChildAt(0);
            TextView priceView =  (TextView) detailsView.getChildAt(1);
            TextView qtyView =  (TextView) detailsView.getChildAt(2);

            // A row is filled only when the list has an entry at that index. With 3 trades,
            // positions 0 to 2 show data and positions 3 to 9 show "-".
            if(minuteDetailsList.size()-1>=position){
                MinuteDetailsModel model =minuteDetailsList.get(position);
                timeView.setText(model.getTime());
                // Two decimals with half-even rounding, so 0.125 becomes "0.12" and 1234.5 becomes
                // "1234.50".
                DecimalFormat priceFormater = new DecimalFormat("0.00");
                String priceStr = priceFormater.format(model.getPrice());
                priceView.setText(priceStr);
                // The price is compared with the model's own prevClose rather than the fragment
                // field. Above it uses color_opt_gt, below it uses color_opt_lt, and equal uses
                // text_black.
                if(model.getPrice()>model.getPrevClose()){
                    priceView.setTextColor(getResources().getColor(R.color.color_opt_gt));
                }else if(model.getPrice()<model.getPrevClose()){
                    priceView.setTextColor(getResources().getColor(R.color.color_opt_lt));
                }else {
                    priceView.setTextColor(getResources().getColor(R.color.text_black));
                }

                qtyView.setText(model.getQty());
                // Trades where the buyer was the maker take color_opt_lt. All other trades take
                // color_opt_gt.
                if(model.isBuyerMaker()){
                    qtyView.setTextColor(getResources().getColor(R.color.color_opt_lt));
                }else {
                    qtyView.setTextColor(getResources().getColor(R.color.color_opt_gt));
                }
            }else {
                timeView.setText("-");
                priceView.setText("-");
                qtyView.setText("-");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 初始化最新的五档数据
     */
    void initFiveinfo() {
        // One try block covers all ten levels, so an exception on any level leaves that level and
        // every later one showing its old text.
        try {
            if (newDatas == null) {
                return;
            }
            // In each level row, child 1 is the price TextView and child 2 the size TextView.
            // Child 0 is not touched.
            LinearLayout ll_sell_1 = (LinearLayout) fiveD.findViewById(R.id.ll_sell_1);
            TextView tv_sell01 = (TextView) ll_sell_1.getChildAt(1);
            TextView tv_sell01_s = (TextView) ll_sell_1.getChildAt(2);
            if (newDatas.getSell_1() != null) {
                tv_sell01.setText(NumberUtil.beautifulDouble(newDatas.getSell_1(), 2));
                // Sizes go through change, so a null or blank size shows as the integer form of 0
                // rather than failing.
                tv_sell01_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getSell_1_s()).doubleValue()));
                // A price that is not numeric throws here after its text has already been set,
                // which ends the whole table update.
                if (Double.parseDouble(newDatas.getSell_1()) > prevClose) {
                    tv_sell01.setTextColor(getResources().getColor(R.color.color_opt_gt));
                } else if (Double.parseDouble(newDatas.getSell_1()) < prevClose) {
                    tv_sell01.setTextColor(getResources().getColor(R.color.color_opt_lt));
                } else {
                    tv_sell01.setTextColor(getResources().getColor(R.color.black_text));
                }
            } else {
                // A missing price blanks both cells and resets the colour, so an emptied level
                // does not keep stale values.
                tv_sell01.setText("-");
                tv_sell01_s.setText("-");
                tv_sell01.setTextColor(getResources().getColor(R.color.black_text));
            }
            LinearLayout ll_sell_2 = (LinearLayout) fiveD.findViewById(R.id.ll_sell_2);
            TextView tv_sell02 = (TextView) ll_sell_2.getChildAt(1);
            TextView tv_sell02_s = (TextView) ll_sell_2.getChildAt(2);
            if (newDatas.getSell_2() != null) {
                if (newDatas.getSell_2() != null) {
                    tv_sell02.setText(NumberUtil.beautifulDouble(newDatas.getSell_2(), 2));
                    tv_sell02_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getSell_2_s()).doubleValue()));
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
            } else {
                tv_sell02.setText("-");
                tv_sell02_s.setText("-");
                tv_sell02.setTextColor(getResources().getColor(R.color.black_text));
            }
            LinearLayout ll_sell_3 = (LinearLayout) fiveD.findViewById(R.id.ll_sell_3);
            TextView tv_sell03 = (TextView) ll_sell_3.getChildAt(1);
            TextView tv_sell03_s = (TextView) ll_sell_3.getChildAt(2);
            if (newDatas.getSell_3() != null) {
                tv_sell03.setText(NumberUtil.beautifulDouble(newDatas.getSell_3(), 2));
                tv_sell03_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getSell_3_s()).doubleValue()));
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
            if (newDatas.getSell_4() != null) {
                tv_sell04.setText(NumberUtil.beautifulDouble(newDatas.getSell_4(), 2));
                tv_sell04_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getSell_4_s()).doubleValue()));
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
            if (newDatas.getSell_5() != null) {
                tv_sell05.setText(NumberUtil.beautifulDouble(newDatas.getSell_5(), 2));
                tv_sell05_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getSell_5_s()).doubleValue()));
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
            // Bid levels follow the same layout and colour rules as the ask levels above, with the
            // same prevClose comparison.
            LinearLayout ll_buy_1 = (LinearLayout) fiveD.findViewById(R.id.ll_buy_1);
            TextView tv_buy01 = (TextView) ll_buy_1.getChildAt(1);
            TextView tv_buy01_s = (TextView) ll_buy_1.getChildAt(2);
            if (newDatas.getBuy_1() != null) {
                tv_buy01.setText(NumberUtil.beautifulDouble(newDatas.getBuy_1(), 2));
                tv_buy01_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getBuy_1_s()).doubleValue()));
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
            if (newDatas.getBuy_2() != null) {
                tv_buy02.setText(NumberUtil.beautifulDouble(newDatas.getBuy_2(), 2));
                tv_buy02_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getBuy_2_s()).doubleValue()));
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
            if (newDatas.getBuy_3() != null) {
                tv_buy03.setText(NumberUtil.beautifulDouble(newDatas.getBuy_3(), 2));
                tv_buy03_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getBuy_3_s()).doubleValue()));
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
            if (newDatas.getBuy_4() != null) {
                tv_buy04.setText(NumberUtil.beautifulDouble(newDatas.getBuy_4(), 2));
                tv_buy04_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getBuy_4_s()).doubleValue()));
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
            if (newDatas.getBuy_5() != null) {
                tv_buy05.setText(NumberUtil.beautifulDouble(newDatas.getBuy_5(), 2));
                tv_buy05_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getBuy_5_s()).doubleValue()));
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lenient number parsing for size strings. A null or blank string gives 0.0, and a string that
     * will not parse logs the error and also gives 0.0.
     */
    Double change(String stringDouble) {
        Double value = 0.0;
        try {
            // For example, null gives 0.0, "  " gives 0.0 and "12.5" gives 12.5. The int 0 in the
            // conditional is widened to double before boxing.
            value = stringDouble == null || stringDouble.trim().length() == 0 ? 0 : Double
                    .parseDouble(stringDouble);
        } catch (NumberFormatException e) {
            e.printStackTrace();

        }
        return value;
    }

    private void getWsUrl() {
        RequestParams params = new RequestParams();
    }

    /**
     * Opens both sockets and resets the shared reconnect counter through each start method.
     */
    private void startWebSocket() {
        startKLineWebSocket();
        startDepthWebSocket();
    }

    /**
     * Used by onClose. It reopens both sockets, even when only one of them closed, and keeps
     * reconnectCount as it is.
     */
    private void restartWebSocket() {
        restartKLineWebSocket();
        restartDepthWebSocket();
    }
    /**
     * Base socket addresses. The symbol is appended to each when a connection is built.
     */
    private WebSocketWorker mKLineSocket;
    private WebSocketWorker mDepthSocket;
    private boolean destroyWebSocket = false;
    private String klineSocketUrl = null;
    private String depthSocketUrl = null;

    /**
     * Fresh start for the k-line socket. It resets the reconnect budget and clears the destroy
     * flag.
     */
    private void startKLineWebSocket() {
        try {
            reconnectCount = 0;
            destroyWebSocket = false;
            // Any previous client is closed before the field is replaced, so each stream has at
            // most one socket held here.
            if (mKLineSocket != null) {
                mKLineSocket.close();
            }
            // The path is the base, then "/", then the symbol with "_1m" added. For symbol
            // "ETHBTC" the URI ends in "/ETHBTC_1m". A null base gives the text "null" and a URI
            // error that the catch absorbs.
            mKLineSocket = new WebSocketWorker(new URI(klineSocketUrl+ "/" +symbol+"_1m" ), new Draft_17());
            mKLineSocket.setMode(WebSocketWorker.KLINE);
            Logger.e("wsUrl_kline", klineSocketUrl + "/" + symbol+"_1m" );
            trustHosts(mKLineSocket);
            mKLineSocket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as startKLineWebSocket except that reconnectCount is left alone. This is what
     * lets onClose's limit take effect.
     */
    private void restartKLineWebSocket() {
        try {
            destroyWebSocket = false;
            if (mKLineSocket != null) {
                mKLineSocket.close();
            }
            mKLineSocket = new WebSocketWorker(new URI(klineSocketUrl+ "/" +symbol+"_1m" ), new Draft_17());
            mKLineSocket.setMode(WebSocketWorker.KLINE);
            Logger.e("wsUrl_kline", klineSocketUrl + "/" + symbol+"_1m" );
            trustHosts(mKLineSocket);
            mKLineSocket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fresh start for the depth socket, with the same counter reset and flag clear as the k-line
     * start.
     */
    private void startDepthWebSocket() {
        try {
            reconnectCount = 0;
            destroyWebSocket = false;
            if (mDepthSocket != null) {
                mDepthSocket.close();
            }
            // The depth path is the base, then "/", then the symbol, with no interval suffix.
            mDepthSocket = new WebSocketWorker(new URI(depthSocketUrl+ "/" +symbol ), new Draft_17());
            mDepthSocket.setMode(WebSocketWorker.DEPTH);
            Logger.e("wsUrl_depth", depthSocketUrl + "/" + symbol );
            trustHosts(mDepthSocket);
            mDepthSocket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as startDepthWebSocket without resetting reconnectCount.
     */
    private void restartDepthWebSocket() {
        try {
            destroyWebSocket = false;
            if (mDepthSocket != null) {
                mDepthSocket.close();
            }
            mDepthSocket = new WebSocketWorker(new URI(depthSocketUrl+ "/" +symbol ), new Draft_17());
            mDepthSocket.setMode(WebSocketWorker.DEPTH);
            Logger.e("wsUrl_depth", depthSocketUrl + "/" + symbol );
            trustHosts(mDepthSocket);
            mDepthSocket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the client a TLS socket factory built from an SSLContext initialised with the default
     * key and trust managers. If setup fails it only prints, and the client keeps its own factory.
     */
    private void trustHosts(WebSocketClient appClient) {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // default trust managers: server certificates are verified
            sc.init(null, null, new SecureRandom());
            appClient.setWebSocketFactory(new
                    DefaultSSLWebSocketClientFactory(sc));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting destroyWebSocket before close is what stops onClose from scheduling a reconnect.
     */
    private void destroyKLineSocket() {
        if (mKLineSocket != null) {
            destroyWebSocket = true;
            mKLineSocket.close();
            mKLineSocket = null;
        }
    }

    private void destroyDepthSocket() {
        if (mDepthSocket != null) {
            destroyWebSocket = true;
            mDepthSocket.close();
            mDepthSocket = null;
        }
    }


    /**
     * One counter shared by both sockets. A close on either socket uses up the same budget of
     * reconnects.
     */
    private int reconnectCount = 0;

    /**
     * WebSocket client whose mode says which stream it carries. The mode decides the what-code its
     * messages get in mHandler.
     */
    private class WebSocketWorker extends WebSocketClient {

        public static final int KLINE = 100;
        public static final int DEPTH = 101;
        /**
         * Defaults to KLINE until setMode is called, so the depth socket must have DEPTH set
         * before it connects.
         */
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
            Logger.e("open", "打开了socket --- " + mode);
        }

        /**
         * Runs on the socket's reading thread. It only wraps the text in a Message for mHandler,
         * so all parsing and view work happens on the handler's thread.
         */
        @Override
        public void onMessage(String message) {
            Message ms = new Message();
            ms.obj = message;
            if (mode == KLINE) {
                ms.what = KLINE_RECEIVE_WEBSOCKET;
            } else if (mode == DEPTH) {
                ms.what = DEPTH_RECEIVE_WEBSOCKET;
            }
            // A mode other than KLINE or DEPTH leaves what at 0, which mHandler's default case
            // ignores.
            mHandler.sendMessage(ms);
        }

        /**
         * Reconnects both sockets after an abnormal close while the fragment is not being
         * destroyed.
         */
        @Override
        public void onClose(int code, String reason, boolean remote) {
            Logger.e("close", reason + "关闭了socket" + code);
            // 1000 is the WebSocket normal-closure code, which never triggers a reconnect. With
            // the count starting at 0, five abnormal closes raise it to 5, and after that no
            // reconnect happens until a start method resets it.
            if (!destroyWebSocket && reconnectCount != 5 && code != 1000) {
                reconnectCount++;
                restartWebSocket();
            }
        }

        /**
         * Errors are only logged. Any reconnect comes from onClose.
         */
        @Override
        public void onError(Exception e) {
            Logger.e("error", "eeeeeeeeeeeeeeeeeeeeeror");
            e.printStackTrace();
        }
    }
    /**
     * Receives every socket message and the reload request, and does the book and trade merging
     * that changes the visible tables.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // In snapshot mode the reload goes through getStartTime, which ends in
                // getKlineData. Otherwise getKlineData runs directly.
                case GET_KLINE_DATA:
                    if(!snapShot){
                        getKlineData();
                    }else {
                        getStartTime();
                    }
                    break;
                // Reading field "e" throws on a message without that key, and the catch only logs
                // it.
                case KLINE_RECEIVE_WEBSOCKET:
                    try {
                        JSONObject klineObj = new JSONObject(msg.obj + "");
                        // k-line messages are only parsed, not applied
                        klineObj.getString("e");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e("catch Exception", "EEEEEEEEEEEEEEEEEEEEEEE");
                    }
                    break;
                // A depth message of type depthUpdate edits the book in place. A message of type
                // trade adds a row to the details list.
                case DEPTH_RECEIVE_WEBSOCKET:
                    try {
                        JSONObject socketObj = new JSONObject(msg.obj+"");
                        //更新买卖盘
                        if ("depthUpdate".equals(socketObj.getString("e")) && socketObj.getInt("u") > depthUpdateId) {
                            Logger.e("DEPTH", msg.obj + "");
                            //买卖盘数据是加量的
                            depthUpdateId = socketObj.getInt("u");

                            // Each entry of "a" is a price string and a quantity string. Existing
                            // ask levels with the same price string are queued for removal, and
                            // the new level is queued for addition unless its quantity is zero.
                            JSONArray asksArr = socketObj.getJSONArray("a");
                            ArrayList<ArrayList<String>> asksTempList = new ArrayList<>();
                            ArrayList<ArrayList<String>> asksRemoveList = new ArrayList<>();
                            if (asksArr.length() > 0) {
                                for (int i = 0; i < asksArr.length(); i++) {
                                    JSONArray sonArr = asksArr.getJSONArray(i);
                                    ArrayList<String> list = new ArrayList<String>();
                                    list.add(sonArr.getString(0));
                                    list.add(sonArr.getString(1));
                                    // Prices are matched as exact strings, so "1.10" and "1.1"
                                    // count as different levels. If no book has loaded, newDatas
                                    // is null here and the whole message fails into the catch.
                                    for (ArrayList<String> aList : newDatas.getAsksList()) {
                                        if (aList.get(0).equals(list.get(0))) {
                                            asksRemoveList.add(aList);
                                        }
                                    }
                                    //为0的去掉
                                    if (!list.get(1).equals("0")) {
                                        asksTempList.add(list);
                                    }
                                }
                            }
                            // For example, asks [["1.10","5"],["1.20","3"]] with update
                            // [["1.10","0"],["1.15","2"]] become [["1.20","3"],["1.15","2"]]. Only
                            // the literal "0" counts as zero quantity, and new levels are appended
                            // in message order, not sorted here.
                            newDatas.getAsksList().removeAll(asksRemoveList);
                            newDatas.getAsksList().addAll(asksTempList);

                            // Bids are merged by the same price-key rules as the asks above.
                            JSONArray bidsArr = socketObj.getJSONArray("b");
                            ArrayList<ArrayList<String>> bidsTempList = new ArrayList<>();
                            ArrayList<ArrayList<String>> bidsRemoveList = new ArrayList<>();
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
                                    if (!list.get(1).equals("0")) {
                                        bidsTempList.add(list);
                                    }
                                }
                            }
                            newDatas.getBidsList().removeAll(bidsRemoveList);
                            newDatas.getBidsList().addAll(bidsTempList);
                            // The helpers rebuild the five-level fields from the merged lists.
                            // That is why they run before buy_1 and sell_1 are read below.
                            KlineHepler.setBidsData(newDatas, newDatas.getBidsList());
                            KlineHepler.setAsksData(newDatas, newDatas.getAsksList());
                            // If the best bid is at or above the best ask, the book is crossed, so
                            // it is reloaded from scratch instead of drawing it. Otherwise only
                            // the five-level table is redrawn.
                            if(Double.parseDouble(newDatas.getBuy_1()) >= Double.parseDouble(newDatas.getSell_1())){
                                getData();
                            }else {
                                initFiveinfo();
                            }
                        }else if("trade".equals(socketObj.getString("e")) && socketObj.getInt("t") > tradeUpdateId){
                            // Trade id "t" must be strictly greater than the last one seen, so
                            // repeated trade pushes are ignored.
                            tradeUpdateId = socketObj.getInt("t");
                            MinuteDetailsModel minuteDetailsModel =new MinuteDetailsModel();
                            minuteDetailsModel.setPrice(socketObj.getDouble("p"));

                            String timeStr = socketObj.getString("T");
                            // "T" is read as epoch milliseconds and shown as hours and minutes in
                            // the device's default time zone, so 0 shows as "00:00" only on a UTC
                            // device.
                            Date date=new Date(Long.parseLong(timeStr));
                            SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
                            timeStr= sdf.format(date);
                            minuteDetailsModel.setTime(timeStr);
                            minuteDetailsModel.setQty(socketObj.getString("q"));
                            minuteDetailsModel.setIsBuyerMaker(socketObj.getBoolean("m"));
                            minuteDetailsModel.setPrevClose(prevClose);

                            // Removing index 9 before inserting at 0 keeps a ten-item list at ten
                            // with the newest trade first. A longer list from the initial load
                            // shrinks by one item per trade, and only its first ten are drawn.
                            if(minuteDetailsList.size()>=10){
                                minuteDetailsList.remove(9);
                            }
                            minuteDetailsList.add(0,minuteDetailsModel);

                            initDetailsData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Last depth update id and trade id applied. Both start at 0, so the first message of each
     * kind is accepted whenever its id is positive.
     */
    private int depthUpdateId = 0;
    private int tradeUpdateId = 0;
    private int count = 0;

}
