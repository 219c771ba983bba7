/*
 * Runs the sell-order screen: it shows a five-level order book, lets the user set a price and
 * quantity, and posts a SELL limit order. The book is seeded from a REST snapshot in loadData and
 * then kept current by websocket depth messages. Both sources merge into the two sorted depth
 * maps, and the list adapters are rebuilt from those maps. Order placement, the websocket worker
 * and delayed refreshes all report back through myHandler, so UI updates run on its looper.
 * Broadcast receivers registered in onCreateView re-run the price, limits, socket and position
 * loads whenever the global symbol, login state or network changes.
 */
package com.elnovo.bijie.trading.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.HttpClientHelper;
import com.elnovo.bijie.common.utils.HttpClientHelperModel;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.utils.XHttp;
import com.elnovo.bijie.common.view.BijieWebSocketWorker;
import com.elnovo.bijie.common.view.RiseNumberUtils;
import com.elnovo.bijie.trading.model.Position;
import com.elnovo.bijie.trading.model.Trading;
import com.elnovo.bijie.trading.model.TradingModel;
import com.elnovo.bijie.trading.model.TradingModelRoot;
import com.elnovo.bijie.trading.service.TradingAdapter;
import com.elnovo.bijie.trading.ui.ProductDialog;
import com.elnovo.bijie.user.ui.LoginActivity;

import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.java_websocket.drafts.Draft_17;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSell extends Fragment implements View.OnClickListener {
    /**
     * The view names are crossed: list_bids is always given the ask-side adapter, and list_asks
     * the bid-side adapter. This holds in logData, loadData and settData.
     */
    private ListView list_asks, list_bids;
    private View view;
    private EditText text_price_trading, text_number_trading;
    private Button button_sell, jia, jian;
    /**
     * The rose and fall views are filled with two-decimal limit prices by collectionData and
     * ProductNameBroadCast. The zhang and die clicks read them back to copy a limit into the price
     * field.
     */
    private TextView text_product_id, text_product_name, can_buy_number, fall_price, rose_price, maimaitype, text_totalprice_trading;//rose_price为最高价格,fall_price为最低价格
    private RelativeLayout linear_product_name;
    /**
     * Loaded once in onCreateView from the bundled DIN font asset. It is applied to the numeric
     * input views and to every position row in setAdapter.
     */
    private Typeface typeFace;
    private ProductNameBroadCast mProductNameBroadCast;
    private MarketBroadCast mMarketBroadCast;
    private LoginDataBroadCast mLoginDataBroadCast;
    private LoadDataReceiveBroadCast mLoadDataReceiveBroadCast;
    private ExitBroadCast mExitBroadCast;
    private XiaDanBroadCast mXiaDanBroadCast;
    private ClickAssetBroadCast mClickAssetBroadCast;
    private TradingBroadCast mTradingBroadCast;
    private ProductDialog productDialog;
    /**
     * Both limits stay 0 until collectionData or ProductNameBroadCast parses them. button_sell
     * compares the typed price against them, so while maxPrice is 0 any positive price such as
     * 1.00 hits the "above limit" toast.
     */
    private double maxPrice;// 涨停价格
    private double minPrice;// 跌停价格
    private String proname;
    private SellNetReceiver mNetReceiver;
    /**
     * The one live depth socket. Every start, restart or network-change path destroys the previous
     * worker before creating a new one, and onDestroy destroys it and sets this to null.
     */
    private BijieWebSocketWorker mSocket;

    /**
     * Never updated in place: each snapshot or depth update builds a fresh row list and a new
     * adapter instance.
     */
    private TradingAdapter asksAdapter;
    private TradingAdapter bidsAdapter;
    /**
     * Holds the lastUpdateId of the latest REST snapshot. settData drops any update whose id is
     * not greater than this. For example, with a snapshot id of 100, an update with u=100 is
     * ignored and u=101 is applied.
     */
    private int static_lastUpdateId;
    /**
     * Maps ask price to quantity in natural ascending order, so the lowest (best) ask is iterated
     * first.
     */
    private final Map<Double, Double> askDepth = new TreeMap<Double, Double>();
    /**
     * The comparator reverses the order, so bids are iterated highest price first. That makes the
     * first entry the best bid, labelled as row 1.
     */
    private final Map<Double, Double> bidDepth = new TreeMap<Double, Double>(new Comparator<Double>() {
        @Override
        public int compare(Double o1, Double o2) {
            // Returns -1 when o1 is larger, which puts larger prices first. Equality uses
            // Double.equals, so two prices share a level only when their parsed doubles are
            // identical.
            return o1 > o2 ? -1 : (o1.equals(o2) ? 0 : 1);
        }
    });

    private final BlockingQueue<JSONObject> updatesQueue = new LinkedBlockingQueue<JSONObject>();
    /**
     * onClick only builds an order when this equals LIMIT, and the same value is sent as the
     * order's type parameter.
     */
    private String type = "LIMIT";
    private boolean destroyWebSocket = false;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Websocket callbacks, the order thread and setUserAsset all post here, so the UI changes
     * below run on that looper.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The worker asks for a reconnect, and restartWebSocket replaces it
                // unconditionally with a fresh connection for the current symbol.
                case BijieWebSocketWorker.RECONNECT:
                    restartWebSocket();
                    break;
                case BijieWebSocketWorker.ON_MESSAGE:
                    // The raw websocket text is handed to setData, which works out its key style
                    // and applies it to the depth maps.
                    String s = (String) msg.obj;
                    setData(s);
                    break;
                case BijieWebSocketWorker.ON_OPEN:
                    // Each time the socket opens, a new REST snapshot is loaded. This resets
                    // static_lastUpdateId and the depth maps, so later updates are filtered
                    // against a fresh id.
                    loadData();
                    break;
                // The order result from MyThread. The message object is the HttpClientHelperModel
                // returned by the POST.
                case 273:
                    // 页面已离开时不再处理下单结果
                    if (getActivity() == null) {
                        break;
                    }
                    HttpClientHelperModel model = (HttpClientHelperModel) msg.obj;
                    // A 401 runs the logout sequence: it announces logout and exit through two
                    // broadcasts, clears the stored login, then opens LoginActivity.
                    if (model.getCode() == 401) {
                        ToastManager.show(getActivity(), "您的登录信息已失效，请重新登录");
                        getActivity().sendBroadcast(new Intent(APPConfig.LOGOUT_LOAD_DATA));
                        getActivity().sendBroadcast(new Intent(APPConfig.EXIT_LOGIN));
                        SharedPreferencesManager.exitLogin();
                        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {
                        try {
                            // Success is decided only by a non-empty orderId in the response JSON.
                            // If the key is missing, getString throws and control drops to the
                            // catch, which shows the server's msg text instead.
                            JSONObject jsonObject = new JSONObject(model.getMsg());
                            String orderId = jsonObject.getString("orderId");
                            if (StringUtil.isNotEmpty(orderId)) {
                                getActivity().sendBroadcast(new Intent(APPConfig.LOGOUT_MONEY_DATA));
                                ToastManager.show(getActivity(),"下单成功",Gravity.CENTER, 0,10);
                                // Clearing the quantity fires the quantity TextWatcher, which
                                // disables the sell button again. The total is also reset here so
                                // it reads 0 at once.
                                text_number_trading.setText("");
                                text_totalprice_trading.setText("0");
                                getActivity().sendBroadcast(new Intent(APPConfig.XIADAN_REFRESH_DATA_SELL));
                                // Hides the soft keyboard using the window token of the activity's
                                // decor view. peekDecorView returns null if no decor view exists
                                // yet, hence the check.
                                View view = getActivity().getWindow().peekDecorView();
                                if (view != null) {
                                    InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                            } else {
                                ToastManager.show(getActivity(), "下单失败请稍后再试",Gravity.CENTER, 0,10);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            // Re-parses the body to show the server message. If that parse also
                            // fails, nothing is shown to the user and the stack trace is only
                            // printed.
                            try {
                                e.printStackTrace();
                                JSONObject jsonObject = new JSONObject(model.getMsg());
                                String massger = jsonObject.getString("msg");
                                ToastManager.show(getActivity(), massger,Gravity.CENTER, 0,10);

                            } catch (Exception e1) {
                                e1.printStackTrace();

                            }
                        }

                    }
                    break;
                case 274:
                    // Posted by setUserAsset one second after it is called, to reload positions
                    // and the sellable quantity.
                    UserAsset();
                    break;
            }
        }
    };
    /**
     * Created in onCreateView before any request method runs. UserAsset, ProductPrice,
     * collectionData and loadData all depend on it being set.
     */
    private XHttp xHttp;
    //调用持仓接口的相关操作：
    private ListView chicangListView;
    /**
     * Replaced on every successful UserAsset response and cleared in place by ExitBroadCast. The
     * position-row click indexes it directly, so it must be the same list the current adapter was
     * built from.
     */
    private List<Position> positionList;
    private CommonAdapter<Position> comm;
    private LinearLayout linear_zhang, linear_die;

    public FragmentSell() {
        // Required empty public constructor
    }

    /**
     * Order parameters for the next sell. onClick assigns a new map before filling it, and
     * MyThread captures the reference when it is constructed.
     */
    HashMap map = new HashMap();

    /**
     * Builds the view, registers all receivers, binds widgets, then starts loading. With a chosen
     * symbol it loads live data; without one it shows placeholder book rows.
     */
    @TargetApi(3)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_NOTHING);
        // ADJUST_NOTHING (set just above) keeps the window from resizing when the keyboard opens,
        // so the book and input layout stay in place.
        view = inflater.inflate(R.layout.fragment_sell, container, false);
        xHttp = new XHttp(getActivity());
        typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DIN1451.ttf");

        // Receivers are registered with the activity here and unregistered in onDestroy.
        // registerReceiver without a handler delivers on the main thread, so no receiver can run
        // before init has bound the views below.
        mLoadDataReceiveBroadCast = new LoadDataReceiveBroadCast();
        mTradingBroadCast = new TradingBroadCast();
        getActivity().registerReceiver(mTradingBroadCast, new IntentFilter(APPConfig.TRADING_BUY_SELL));
        getActivity().registerReceiver(mLoadDataReceiveBroadCast, new IntentFilter(APPConfig.LOAD_DATA_TRADING_BUY));
        getActivity().registerReceiver(mLoadDataReceiveBroadCast, new IntentFilter(APPConfig.RAISE_DETAILS_BUY));

        mProductNameBroadCast = new ProductNameBroadCast();
        getActivity().registerReceiver(mProductNameBroadCast, new IntentFilter(APPConfig.PRODUCT_NAME));
        mMarketBroadCast = new MarketBroadCast();
        getActivity().registerReceiver(mMarketBroadCast, new IntentFilter(APPConfig.MARKET_DETAILS_GO_TRADING_DATA));

        mLoginDataBroadCast = new LoginDataBroadCast();
        getActivity().registerReceiver(mLoginDataBroadCast, new IntentFilter(APPConfig.LOGIN_POSITION_DATA));
        mExitBroadCast = new ExitBroadCast();
        getActivity().registerReceiver(mExitBroadCast, new IntentFilter(APPConfig.EXIT_LOGIN));
        mXiaDanBroadCast = new XiaDanBroadCast();
        getActivity().registerReceiver(mXiaDanBroadCast, new IntentFilter(APPConfig.XIADAN_REFRESH_DATA_buy));
        mClickAssetBroadCast = new ClickAssetBroadCast();
        getActivity().registerReceiver(mClickAssetBroadCast, new IntentFilter(APPConfig.CHICANG_DATA_LIST));
        mNetReceiver = new SellNetReceiver();
        // The system connectivity-change action. SellNetReceiver reconnects the socket when a
        // network is up.
        getActivity().registerReceiver(mNetReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        init();

        // With a symbol already chosen, this loads its price limits and header, opens the depth
        // socket and pre-fills the price field. Otherwise it shows five "--" rows per side.
        if (StringUtil.isNotEmpty(BaseApplication.getSymbol())) {
            collectionData();
            startWebSocket();
            ProductPrice();
        } else {
            logData();

        }
        // Positions are always fetched, even with no symbol, so the position list is filled. In
        // that case can_buy_number is set to 0.
        UserAsset();
        return view;
    }

    /**
     * Undoes every registration made in onCreateView and destroys the socket. Because this is
     * onDestroy, the receivers stay active for the fragment's whole life, not just while its view
     * exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMarketBroadCast != null) {
            getActivity().unregisterReceiver(mMarketBroadCast);
        }
        if (mProductNameBroadCast != null) {
            getActivity().unregisterReceiver(mProductNameBroadCast);
        }
        if (mTradingBroadCast != null) {
            getActivity().unregisterReceiver(mTradingBroadCast);
        }
        if (mLoginDataBroadCast != null) {
            getActivity().unregisterReceiver(mLoginDataBroadCast);
        }
        if (mLoadDataReceiveBroadCast != null) {
            getActivity().unregisterReceiver(mLoadDataReceiveBroadCast);
        }
        if (mExitBroadCast != null) {
            getActivity().unregisterReceiver(mExitBroadCast);
        }
        if (mXiaDanBroadCast != null) {
            getActivity().unregisterReceiver(mXiaDanBroadCast);
        }
        if (mClickAssetBroadCast != null) {
            getActivity().unregisterReceiver(mClickAssetBroadCast);
        }
        if (mNetReceiver != null) {
            getActivity().unregisterReceiver(mNetReceiver);
        }
        // Setting the field to null after destroy means no later path can reuse a destroyed
        // worker.
        if (mSocket != null) {
            mSocket.destroy();
            mSocket = null;
        }
    }

    /**
     * Binds the widgets and wires the click listeners, the book-row taps and the two TextWatchers.
     * Together these keep the total and the sell button state in step with the price and quantity
     * fields.
     */
    private void init() {
        list_bids = (ListView) view.findViewById(R.id.list_bids);//卖出的列表
        list_asks = (ListView) view.findViewById(R.id.list_asks);//买入的列表
        text_price_trading = (EditText) view.findViewById(R.id.text_price_trading);//点击出来的价格
        chicangListView = (ListView) view.findViewById(R.id.chicangListView);
        text_number_trading = (EditText) view.findViewById(R.id.text_number_trading);
        text_totalprice_trading = (TextView) view.findViewById(R.id.text_totalprice_trading);//总的价格
        button_sell = (Button) view.findViewById(R.id.button_sell);
        linear_product_name = (RelativeLayout) view.findViewById(R.id.linear_product_name);
        can_buy_number = (TextView) view.findViewById(R.id.can_buy_number);//可卖的数量
        rose_price = (TextView) view.findViewById(R.id.rose_price);
        fall_price = (TextView) view.findViewById(R.id.fall_price);
        jia = (Button) view.findViewById(R.id.jia);
        jian = (Button) view.findViewById(R.id.jian);

        text_product_id = (TextView) view.findViewById(R.id.text_product_id);
        text_product_name = (TextView) view.findViewById(R.id.text_product_name);
        maimaitype = (TextView) view.findViewById(R.id.maimaitype);
        linear_zhang = (LinearLayout) view.findViewById(R.id.linear_zhang);
        linear_die = (LinearLayout) view.findViewById(R.id.linear_die);
        jia.setOnClickListener(this);
        jian.setOnClickListener(this);
        button_sell.setOnClickListener(this);
        linear_product_name.setOnClickListener(this);
        linear_die.setOnClickListener(this);
        linear_zhang.setOnClickListener(this);
        // The sell button starts disabled and drawn with a flat colour. Only checkInputState
        // re-enables it, once the price and quantity both parse to values above zero.
        button_sell.setClickable(false);
        button_sell.setBackgroundColor(Color.parseColor("#92a0ad"));
        text_product_id.setTypeface(typeFace);
        text_price_trading.setTypeface(typeFace);
        text_number_trading.setTypeface(typeFace);
        can_buy_number.setTypeface(typeFace);
        text_totalprice_trading.setTypeface(typeFace);
        fall_price.setTypeface(typeFace);
        rose_price.setTypeface(typeFace);

        // Tapping a book row copies its price into the price field. A "--" placeholder row clears
        // the price and resets the total instead.
        list_bids.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView text_price = (TextView) view.findViewById(R.id.text_price);
                if ("--".equals(text_price.getText().toString())) {
                    text_price_trading.setText("");
                    text_totalprice_trading.setText("0");
                } else {
                    // Setting the price fires the price TextWatcher, which already recomputes the
                    // total. The block below then recomputes it once more from the same values.
                    text_price_trading.setText(text_price.getText());// 选中的价格填入价格输入框
                    String price = text_price_trading.getText().toString().trim();
                    if (StringUtil.isNotEmpty(price) || "0".equals(price)) {
                        if (!StringUtil.isEmpty(text_number_trading.getText().toString().trim()) && !"0".equals(text_number_trading.getText().toString().trim())) {
                            // The total is price times quantity, formatted to two places. For
                            // example, price 12.50 and quantity 3 give 37.50.
                            BigDecimal unitPrice = new BigDecimal(Double.parseDouble(price));
                            BigDecimal quantity = new BigDecimal(Integer.parseInt(text_number_trading.getText().toString().trim()));
                            BigDecimal total = unitPrice.multiply(quantity);
                            DecimalFormat df = new DecimalFormat("0.00");
                            text_totalprice_trading.setText(df.format(total));
                        } else {
                            text_totalprice_trading.setText("0");
                        }

                    }
                }
            }
        });

        // Same behaviour for the list showing the bid side: a tapped price is copied into the
        // price field, and the total is refreshed when a quantity is present.
        list_asks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView text_price = (TextView) view.findViewById(R.id.text_price);
                if ("--".equals(text_price.getText())) {
                    text_price_trading.setText("");
                    text_totalprice_trading.setText("0");
                } else {
                    text_price_trading.setText(text_price.getText());// 选中的价格填入价格输入框
                    String price = text_price_trading.getText().toString().trim();//输入框的金额
                    if (StringUtil.isNotEmpty(price) || "".equals(price)) {
                        if (!StringUtil.isEmpty(text_number_trading.getText().toString().trim()) && !"".equals(text_number_trading.getText().toString().trim())) {
                            BigDecimal unitPrice = new BigDecimal(Double.parseDouble(price));
                            BigDecimal quantity = new BigDecimal(Integer.parseInt(text_number_trading.getText().toString().trim()));
                            BigDecimal total = unitPrice.multiply(quantity);
                            DecimalFormat df = new DecimalFormat("0.00");
                            text_totalprice_trading.setText(df.format(total));
                        } else {
                            text_totalprice_trading.setText("0");
                        }
                    }
                }
            }
        });


        // After every quantity edit, this re-checks whether the button may be enabled and
        // recomputes the total. BigDecimal(String) keeps the typed decimals exact, so 0.35 × 4
        // gives 1.40.
        text_number_trading.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputState();
                try {
                    String price = text_price_trading.getText().toString().trim();
                    if (StringUtil.isNotEmpty(price) || "0".equals(price)) {
                        // An empty quantity or exactly "0" shows a total of 0 rather than
                        // multiplying.
                        if (!StringUtil.isEmpty(s.toString()) && !s.toString().equals("0")) {
                            BigDecimal unitPrice = new BigDecimal(price);
                            BigDecimal quantity = new BigDecimal(s.toString());
                            BigDecimal total = unitPrice.multiply(quantity);
                            DecimalFormat df = new DecimalFormat("0.00");
                            text_totalprice_trading.setText(df.format(total));
                        } else {
                            text_totalprice_trading.setText("0");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Normalises the price while the user types. It keeps at most two decimals, turns a lone
        // "." into "0.", and stops leading zeros. It then recomputes the total. Each setText
        // inside re-enters this same callback with the corrected text.
        text_price_trading.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkInputState();
                try {
                    if (StringUtil.isNotEmpty(s.toString())) {
                        if (s.toString().contains(".")) {
                            // The left side counts the digits after the dot. For "1.234", length 5
                            // minus 1 minus index 1 gives 3, which is over 2, so the text is cut
                            // at index + 3 to "1.23".
                            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                                s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                                text_price_trading.setText(s);
                                text_price_trading.setSelection(s.length());
                            }
                        }
                        // substring(0) is the whole trimmed text, so only an input of exactly "."
                        // matches. It becomes "0.", and the cursor moves after the dot.
                        if (s.toString().trim().substring(0).equals(".")) {
                            s = "0" + s;
                            text_price_trading.setText(s);
                            text_price_trading.setSelection(2);
                        }
                        // A leading 0 followed by anything other than a dot collapses to "0"; for
                        // example, "05" becomes "0". The return stops this outer call from
                        // computing a total with the stale "05". The nested call triggered by
                        // setText already handled "0".
                        if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
                            text_price_trading.setText(s.subSequence(0, 1));
                            text_price_trading.setSelection(1);
                            return;
                        }
                    }
                    String number = text_number_trading.getText().toString().trim();
                    // The total is computed only when the quantity field has text. A price of
                    // exactly "0" or an empty price resets the total to 0.
                    if (StringUtil.isNotEmpty(number) || "0".equals(number)) {
                        if (!StringUtil.isEmpty(s.toString()) && !s.toString().equals("0")) {
                            BigDecimal quantity = new BigDecimal(number);
                            BigDecimal unitPrice = new BigDecimal(s.toString());
                            BigDecimal total = quantity.multiply(unitPrice);
                            DecimalFormat df = new DecimalFormat("0.00");
                            text_totalprice_trading.setText(df.format(total));
                        } else {
                            text_totalprice_trading.setText("0");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Tapping a position switches the global symbol to that position's product. It then
        // broadcasts the position-list action, which this fragment's own ClickAssetBroadCast also
        // receives to reload limits, socket, price and positions.
        chicangListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built from positionList, so the row position indexes the same
                // list.
                Position p = positionList.get(position);
                BaseApplication.setSymbol(p.getProductSymbol());
                getActivity().sendBroadcast(new Intent(APPConfig.CHICANG_DATA_LIST));
            }
        });
    }

    /**
     * Enables the sell button only when both fields parse to numbers above zero; "0.00" or an
     * empty field disables it. If parsing throws on input like ".", the catch does nothing and the
     * button keeps its previous state.
     */
    void checkInputState() {

        try {
            String price = text_price_trading.getText().toString().trim();
            String number = text_number_trading.getText().toString().trim();
            if (!StringUtil.isEmpty(price) && !StringUtil.isEmpty(number) && Double.parseDouble(price) > 0 && Double.parseDouble(number) > 0) {
                button_sell.setClickable(true);
                button_sell.setBackgroundResource(R.drawable.button_blue);
            } else {
                button_sell.setClickable(false);
                button_sell.setBackgroundColor(Color.parseColor("#92a0ad"));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        double i;
        // Field values are read once before the switch. priceText and price hold the same trimmed
        // price string.
        String priceText = text_price_trading.getText().toString().trim();
        String quantity = text_number_trading.getText().toString().trim();
        String price = text_price_trading.getText().toString().trim();
        String cannumber = can_buy_number.getText().toString().trim();
        DecimalFormat df = new DecimalFormat("0.00");
        switch (v.getId()) {
            case R.id.linear_product_name:
                productDialog = new ProductDialog(getActivity());
                productDialog.show();
                break;
            // Lowers the price by 0.01 and re-formats it to two places, so 1.00 becomes 0.99. At
            // zero or below the field is set to 0.00, and an empty field also becomes 0.00.
            case R.id.jian:
                if (StringUtil.isNotEmpty(String.valueOf(priceText))) {
                    i = Double.parseDouble(priceText);
                    if (i > 0) {
                        i -= 0.01;
                        text_price_trading.setText(df.format(i));
                    } else {
                        text_price_trading.setText("0.00");
                    }
                } else if (StringUtil.isEmpty(String.valueOf(priceText))) {
                    text_price_trading.setText("0.00");
                }
                break;
            // Raises the price by 0.01 using double arithmetic; DecimalFormat rounds the sum to
            // two places, so 0.1 + 0.01 shows as 0.11. An empty field becomes 0.01.
            case R.id.jia:
                if (StringUtil.isNotEmpty(String.valueOf(priceText))) {
                    i = Double.parseDouble(priceText);
                    i += 0.01;
                    text_price_trading.setText(df.format(i));
                } else {
                    text_price_trading.setText("0.01");
                }

                break;
            // Copies the displayed upper limit text into the price field. The price TextWatcher
            // then recomputes the total.
            case R.id.linear_zhang:
                String rose = rose_price.getText().toString();
                if (StringUtil.isNotEmpty(rose)) {
                    text_price_trading.setText(rose);
                }
                break;
            case R.id.linear_die:
                String fall = fall_price.getText().toString();
                if (StringUtil.isNotEmpty(fall)) {
                    text_price_trading.setText(fall);
                }
                break;

            // The checks run in order: price present and not "0", quantity present, price inside
            // the min and max limits, a stored user id, then quantity not above the sellable
            // count. The first failing check shows its toast and no order is sent.
            case R.id.button_sell:
                if ("LIMIT".equals(type)) {
                    if (StringUtil.isEmpty(price) || "0".equals(price)) {
                        ToastManager.show(getActivity(), "请输入或选择价格",Gravity.CENTER, 0,10);
                    } else if (StringUtil.isEmpty(quantity) || "".equals(quantity)) {
                        ToastManager.show(getActivity(), "请输入数量",Gravity.CENTER, 0,10);
                    } else if (Double.parseDouble(price) > maxPrice) {
                        ToastManager.show(getActivity(), "您输入的价格不能高于涨停价格",Gravity.CENTER, 0,10);
                    } else if (Double.parseDouble(price) < minPrice) {
                        ToastManager.show(getActivity(), "您输入的价格不能低于跌停价格",Gravity.CENTER, 0,10);
                    } else if (StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
                        ToastManager.show(getActivity(), "请先登录用户",Gravity.CENTER, 0,10);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        getActivity().startActivity(intent);
                    } else if (StringUtil.isEmpty(quantity) || Long.parseLong(quantity) > Long.parseLong(cannumber)) {
                        ToastManager.show(getActivity(), "可卖额度不足",Gravity.CENTER, 0,10);
                    } else {
                        // 每次下单用新的map，上一单的线程可能还在读旧的
                        map = new HashMap();
                        // side is fixed to SELL. Price and quantity are sent as the trimmed
                        // strings the user typed, not re-formatted.
                        map.put("userId", SharedPreferencesManager.getUserId());
                        map.put("token", SharedPreferencesManager.getTOKEN());
                        map.put("symbol", BaseApplication.getSymbol());
                        map.put("side", "SELL");
                        map.put("type", type);
                        map.put("quantity", quantity);
                        map.put("price", price);
                        map.put("clientType", "android");
                        map.put("versionCode", BaseActivity.versionName);
                        Buy();
                    }

                }
        }
    }

    /**
     * Despite the name, this sends the SELL order held in map. Each call starts a new thread, so
     * the blocking POST runs off the handler's looper.
     */
    public void Buy() {
        MyThread thread = new MyThread();
        thread.start();
    }

    /**
     * Carries one order request. The field initializer runs when the thread object is created,
     * before start, so later changes to map do not reach this request.
     */
    class MyThread extends Thread {
        // 创建时取走本次下单的参数，之后的下单使用新的map
        private final HashMap params = map;

        @Override
        public void run() {
            // Blocking POST of the captured parameters. The returned model's code and msg are read
            // by handler case 273.
            HttpClientHelperModel model = HttpClientHelper.getStringFromPost(getActivity(), APPConfig.SERVER_LOCATION + API.PLACE_ORDER, params);
            Message ms = new Message();
            ms.obj = model;
            ms.what = 273;
            // Passing the result through myHandler moves all toast and view work back to the
            // handler's looper.
            myHandler.sendMessage(ms);
        }
    }

    //调用持仓接口，得到可卖数量赋予数量的text
    public void UserAsset() {
        // Posts userId and token as query parameters to the asset endpoint and parses the response
        // as an array of Position. can_buy_number is set to the free amount for the current
        // symbol, and the position list is rebuilt. On failure nothing changes.
        try {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
            params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
            xHttp.post(API.USER_ASSET,params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("用户持仓-sell", responseInfo.result);
                    try {
                        positionList = JSON.parseArray(responseInfo.result, Position.class);
                        String symbol = BaseApplication.getSymbol();
                        if (StringUtil.isNotEmpty(symbol)) {
                            if (positionList != null && positionList.size() > 0) {
                                // Every non-matching entry before the match writes "0", and the
                                // match overwrites it and breaks. For positions [A, B] with
                                // current symbol B, the field ends as B's free amount; with no
                                // match it ends as "0".
                                for (Position p : positionList) {
                                    if (symbol.equals(p.getProductSymbol())) {
                                        can_buy_number.setText(p.getFree());
                                        break;
                                    } else {
                                        can_buy_number.setText("0");
                                    }
                                }

                            } else {
                                can_buy_number.setText("0");
                            }
                        } else {
                            can_buy_number.setText("0");
                        }
                        // The list is rebuilt even when no symbol is chosen, so holdings still
                        // appear with the sellable count at 0.
                        setAdapter();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If parseArray threw, positionList keeps its previous value; only the
                        // sellable count is forced to 0.
                        can_buy_number.setText("0");
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a new adapter over positionList for each call. ExitBroadCast clears the same list
     * object before calling this, which leaves the list empty.
     */
    public void setAdapter() {
        comm = new CommonAdapter<Position>(getActivity(), R.layout.item_position_list, positionList) {
            @Override
            public void convert(final ViewHolder helper, final Position item) {
                try {
                    DecimalFormat df = new DecimalFormat("0.00");
                    TextView market_value = helper.getView(R.id.market_value);
                    TextView position = helper.getView(R.id.position);
                    TextView available = helper.getView(R.id.available);
                    TextView profit = helper.getView(R.id.profit);
                    TextView profit_baifen = helper.getView(R.id.profit_baifen);
                    TextView costing = helper.getView(R.id.costing);
                    TextView price = helper.getView(R.id.price);
                    market_value.setTypeface(typeFace);
                    position.setTypeface(typeFace);
                    available.setTypeface(typeFace);
                    profit.setTypeface(typeFace);
                    profit_baifen.setTypeface(typeFace);
                    costing.setTypeface(typeFace);
                    price.setTypeface(typeFace);
                    // cost is the position's total cost, not a unit price. The fields below derive
                    // from it. A missing market price counts as 0.
                    double cost = Double.parseDouble(item.getCost());
                    double marketPrice = 0;
                    if (item.getPrice() != null) {
                        marketPrice = Double.parseDouble(item.getPrice());
                    }
                    // The holding is free + freeze + locked. For example, 10 + 2 + 3 gives 15,
                    // shown rounded to a whole number.
                    double chic = (Double.parseDouble(item.getFree()) + Double.parseDouble(item.getFreeze()) + Double.parseDouble(item.getLocked()));
                    //持仓数据
                    helper.setText(R.id.position, String.valueOf(Math.round(chic)));
                    //市值，持仓乘于市场价格
                    helper.setText(R.id.market_value, df.format(chic * marketPrice));
                    //成本/持仓=持仓成本
                    helper.setText(R.id.costing, df.format(cost / chic));

                    //盈亏，市值-成本
                    helper.setText(R.id.profit, df.format(chic * marketPrice - cost));
                    //  (市值-成本)/成本 *100 % = 盈亏百分比
                    if ((cost / chic) <= 0) {
                        helper.setText(R.id.profit_baifen, "9999.00%");
                    } else {
                        if (cost == 0) {
                            helper.setText(R.id.profit_baifen, "0.00%");
                        } else {
                            // Percentages above 9999 are capped at the display value 9999.00%.
                            if (((chic * marketPrice - cost) / cost * 100) > 9999) {
                                helper.setText(R.id.profit_baifen, "9999.00%");
                            } else {
                                helper.setText(R.id.profit_baifen, df.format((chic * marketPrice - cost) / cost * 100) + "%");
                            }
                        }
                    }
                    //产品名称
                    String pro_name = "";
                    // Names of eight or more characters are cut to their first seven; for example,
                    // ABCDEFGH shows as ABCDEFG.
                    if (item.getProductName().length() >= 8) {
                        pro_name = item.getProductName().substring(0, 7);
                    } else {
                        pro_name = item.getProductName();
                    }
                    helper.setText(R.id.productName, pro_name);
                    //可卖数量
                    helper.setText(R.id.available, item.getFree());
                    //价格，价格为市场价格
                    helper.setText(R.id.price, df.format(marketPrice));
                    // Row colour follows the sign of profit, and a profit of exactly 0 takes the
                    // first colour.
                    if (chic * marketPrice - cost >= 0) {
                        helper.setTextColor(R.id.profit, "#ff5252");
                        helper.setTextColor(R.id.profit_baifen, "#ff5252");
                        helper.setTextColor(R.id.productName, "#ff5252");
                        helper.setTextColor(R.id.position, "#ff5252");
                        helper.setTextColor(R.id.market_value, "#ff5252");
                        helper.setTextColor(R.id.costing, "#ff5252");
                        helper.setTextColor(R.id.available, "#ff5252");
                        helper.setTextColor(R.id.price, "#ff5252");
                    } else {
                        helper.setTextColor(R.id.profit, "#008fdb");
                        helper.setTextColor(R.id.profit_baifen, "#008fdb");
                        helper.setTextColor(R.id.productName, "#008fdb");
                        helper.setTextColor(R.id.position, "#008fdb");
                        helper.setTextColor(R.id.market_value, "#008fdb");
                        helper.setTextColor(R.id.costing, "#008fdb");
                        helper.setTextColor(R.id.available, "#008fdb");
                        helper.setTextColor(R.id.price, "#008fdb");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        chicangListView.setAdapter(comm);
    }

    /**
     * 交易获取某个产品的价格
     */
    public void ProductPrice() {
        // Fetches the symbol's quote and fills the price field. It uses field p when it is
        // positive, otherwise field c, formatted with the pattern ##0.00. For example, p 0 and c
        // 5.2 give 5.20. A missing key throws, and the field is left unchanged.
        xHttp.get(API.PRODUCT_PRICE + "?symbol=" + BaseApplication.getSymbol(), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("交易获取某个产品的价格:", responseInfo.result);
                try {
                    JSONObject parame = new JSONObject(responseInfo.result);
                    String price = parame.getString("p");
                    String prevClose = parame.getString("c");
                    if (StringUtil.isNotEmpty(price)) {
                        if (Double.parseDouble(price) <= 0) {
                            // Setting the price text fires the price TextWatcher, so the total and
                            // button state update too.
                            text_price_trading.setText(RiseNumberUtils.format("##0.00").format(Double.parseDouble(prevClose)).toString());
                        } else {
                            text_price_trading.setText(RiseNumberUtils.format("##0.00").format(Double.parseDouble(price)).toString());
                        }
                    } else {
                        text_price_trading.setText(RiseNumberUtils.format("##0.00").format(Double.parseDouble(prevClose)).toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("交易获取某个产品的价格:", "错误");
            }
        });
    }

    private void collectionData() {
        // Loads the product list entry for the current symbol, with needDesc sent as the text
        // false. Only the first element of data is used, to set the price limits, the limit labels
        // and the header.
        xHttp.get(API.RAISE_LIST + "?symbol=" + BaseApplication.getSymbol() + "&needDesc=" + false, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("TradingModel", responseInfo.result);
                TradingModelRoot mTradingModelRoot = JSON.parseObject(responseInfo.result, TradingModelRoot.class);
                TradingModel model = mTradingModelRoot.getData().get(0);
                proname = model.getName();
                // These parsed limits are what button_sell checks the typed price against.
                maxPrice = Double.parseDouble(model.getMaxPrice());
                minPrice = Double.parseDouble(model.getMinPrice());
                DecimalFormat df = new DecimalFormat("0.00");
                fall_price.setText(df.format(minPrice));
                rose_price.setText(df.format(maxPrice));
                text_product_id.setText(model.getSymbol());
                text_product_name.setText(model.getName());

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * Placeholder book for when no symbol is chosen: five rows per side, all "--", which a row tap
     * treats as clearing the price. Ask rows run from 卖5 down to 卖1 and bid rows from 买1 to 买5,
     * matching the live layout.
     */
    private void logData() {
        List<Trading> asksList = new ArrayList<>();
        Trading asks1 = new Trading("卖5", "--", "--");
        Trading asks2 = new Trading("卖4", "--", "--");
        Trading asks3 = new Trading("卖3", "--", "--");
        Trading asks4 = new Trading("卖2", "--", "--");
        Trading asks5 = new Trading("卖1", "--", "--");
        asksList.add(asks1);
        asksList.add(asks2);
        asksList.add(asks3);
        asksList.add(asks4);
        asksList.add(asks5);
        List<Trading> bidsList = new ArrayList<>();
        Trading bids1 = new Trading("买1", "--", "--");
        Trading bids2 = new Trading("买2", "--", "--");
        Trading bids3 = new Trading("买3", "--", "--");
        Trading bids4 = new Trading("买4", "--", "--");
        Trading bids5 = new Trading("买5", "--", "--");
        bidsList.add(bids1);
        bidsList.add(bids2);
        bidsList.add(bids3);
        bidsList.add(bids4);
        bidsList.add(bids5);
        asksAdapter = new TradingAdapter("1", asksList, getActivity());
        list_bids.setAdapter(asksAdapter);
        bidsAdapter = new TradingAdapter("2", bidsList, getActivity());
        list_asks.setAdapter(bidsAdapter);
    }

    /**
     * Reloads the book from the REST snapshot. Both maps are cleared first, and the snapshot's
     * lastUpdateId becomes the cutoff for later websocket updates. It then builds five rows per
     * side the same way settData does.
     */
    public void loadData() {
        askDepth.clear();
        bidDepth.clear();
        xHttp.get(API.LOAD_MARKET + "?symbol=" + BaseApplication.getSymbol(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("五档行情", responseInfo.result);
                try {
                    JSONObject demoJson = new JSONObject(responseInfo.result);
                    // put on this unbounded queue can throw InterruptedException, which is why the
                    // second catch exists.
                    updatesQueue.put(demoJson);//数据放入缓存中
                    static_lastUpdateId = demoJson.getInt("lastUpdateId");
                    JSONArray bList = demoJson.getJSONArray("bids");

                    // Each snapshot entry is a [price, quantity] array. Equal prices collapse into
                    // one map key, with the later entry winning.
                    for (int i = 0; i < bList.length(); i++) {
                        bidDepth.put(bList.getJSONArray(i).getDouble(0), bList.getJSONArray(i).getDouble(1));
                    }

                    JSONArray aList = demoJson.getJSONArray("asks");
                    for (int i = 0; i < aList.length(); i++) {
                        askDepth.put(aList.getJSONArray(i).getDouble(0), aList.getJSONArray(i).getDouble(1));
                    }
                    int k = 1;
                    List<Trading> bidslist = new ArrayList<Trading>();
                    List<Trading> askslist = new ArrayList<Trading>();

                    // Iteration follows the map order, so bids come out highest first and row
                    // labels count up from 1.
                    Set<Double> bidPrices = bidDepth.keySet();
                    for (Double key : bidPrices) {
                        Trading mTrading = new Trading();
                        double quantity = bidDepth.get(key);
                        DecimalFormat df = new DecimalFormat("0.00");
                        String priceText = df.format(key);
                        // The quantity is shown as a whole number, truncated toward zero after
                        // abs; for example, 12.9 shows as 12.
                        int amount = (int) Math.abs(quantity);
                        mTrading.setMarket("买" + k);
                        mTrading.setPrice(priceText);
                        mTrading.setNumber(String.valueOf(amount));
                        k += 1;
                        bidslist.add(mTrading);
                    }
                    int kk = k;
                    // Pads the list to five rows with "--". For example, three bid levels leave k
                    // at 4, so two rows, 买4 and 买5, are added. With more than five levels nothing
                    // is added and every level stays in the list.
                    if (k != 6) {
                        for (int i = 0; i < 5 - bidPrices.size(); i++) {
                            Trading mTrading = new Trading();
                            mTrading.setMarket("买" + kk);
                            mTrading.setPrice("--");
                            mTrading.setNumber("--");
                            bidslist.add(mTrading);
                            kk += 1;
                        }
                    }
                    int i = 1;
                    Set<Double> askPrices = askDepth.keySet();
                    for (Double key : askPrices) {
                        Trading mTrading = new Trading();
                        double quantity = askDepth.get(key);
                        DecimalFormat df = new DecimalFormat("0.00");
                        String priceText = df.format(key);
                        int amount = (int) Math.abs(quantity);
                        mTrading.setMarket("卖" + i);
                        mTrading.setPrice(priceText);
                        mTrading.setNumber(String.valueOf(amount));
                        i += 1;
                        askslist.add(mTrading);
                    }
                    int ii = i;
                    if (i != 6) {
                        for (int j = 0; j < 5 - askPrices.size(); j++) {
                            Trading mTrading = new Trading();
                            mTrading.setMarket("卖" + ii);
                            mTrading.setPrice("--");
                            mTrading.setNumber("--");
                            askslist.add(mTrading);
                            ii += 1;
                        }
                    }

                    // Takes the first five asks (the lowest prices) in reverse. The top row is the
                    // fifth-best, and 卖1, the best ask, sits at the bottom next to the bids. For
                    // example, asks 10.1, 10.2 and 10.3 plus two pads give 卖5 --, 卖4 --, 卖3 10.30,
                    // 卖2 10.20, 卖1 10.10.
                    List<Trading> askslist_new = new ArrayList<Trading>();
                    for (int jj = 4; jj >= 0; jj--) {
                        askslist_new.add(askslist.get(jj));
                    }
                    // Each side's adapter is set on the list named for the opposite side, as in
                    // logData.
                    asksAdapter = new TradingAdapter("1", askslist_new, getActivity());
                    list_bids.setAdapter(asksAdapter);
                    bidsAdapter = new TradingAdapter("2", bidslist, getActivity());
                    list_asks.setAdapter(bidsAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("行情信息", "requestError");
            }
        });
    }


    public void setIsClick(boolean isClick) {
        this.isClick = isClick;
    }

    /**
     * Queues message 274, so the handler calls UserAsset one second later on its looper.
     */
    public void setUserAsset() {
        myHandler.sendEmptyMessageDelayed(274, 1 * 1000);
    }

    private boolean isClick = false;
    /**
     * The symbol the current socket was opened for. startWebSocket reconnects only when the global
     * symbol differs from it.
     */
    private String webSocketSymbol = "";

    /**
     * 启动webSocket
     */
    private void startWebSocket() {
        // Opens a socket on the depth stream URL built from WEBSOCKET_LOCATION, "/", the symbol
        // and "@depth". Messages and lifecycle events go to myHandler. Any exception, such as a
        // bad URI, is only logged.
        Log.d("getSymbol", BaseApplication.getSymbol() + "-----sell");
        try {
            if (!webSocketSymbol.equals(BaseApplication.getSymbol())) {
                if (mSocket != null) {
                    mSocket.destroy();
                }
                mSocket = new BijieWebSocketWorker(new URI(APPConfig.WEBSOCKET_LOCATION + "/" + BaseApplication.getSymbol() + "@depth"), new Draft_17(), myHandler);
                webSocketSymbol = BaseApplication.getSymbol();
                mSocket.connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same URL as startWebSocket, but with no same-symbol check, so it always replaces the worker.
     * It is triggered by the handler's RECONNECT case.
     */
    private void restartWebSocket() {
        Log.d("getSymbol", BaseApplication.getSymbol() + "-----sell");
        try {
            if (mSocket != null) {
                mSocket.destroy();
            }
            mSocket = new BijieWebSocketWorker(new URI(APPConfig.WEBSOCKET_LOCATION + "/" + BaseApplication.getSymbol() + "@depth"), new Draft_17(), myHandler);
            webSocketSymbol = BaseApplication.getSymbol();
            mSocket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startWebSocketOnNetStateChange() {
        Log.e("getSymbol", APPConfig.WEBSOCKET_LOCATION + BaseApplication.getSymbol());
        try {
            if (mSocket != null) {
                mSocket.destroy();
            }
            mSocket = new BijieWebSocketWorker(new URI(APPConfig.WEBSOCKET_LOCATION + "/" + BaseApplication.getSymbol() + ".b10"), new Draft_17(), myHandler);
            webSocketSymbol = BaseApplication.getSymbol();
            mSocket.connect();
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
    }

    /**筛选data值
     *
     * @param s data值
     */
    private synchronized void setData(String s) {
        Log.d("WEBSOCKET_DATA:", s);
        String eventType_ = null, updateId_ = null, bids_ = null, asks_ = null;
        try {
            JSONObject parame = new JSONObject(s);
            String event = parame.getString("e");
            if (StringUtil.isNotEmpty(event)) {
                eventType_ = "e";
                updateId_ = "u";
                bids_ = "b";
                asks_ = "a";
            } else {
                eventType_ = "eventType";
                updateId_ = "updateId";
                bids_ = "bids";
                asks_ = "asks";
            }
        } catch (Exception e) {
            e.printStackTrace();
            eventType_ = "eventType";
            updateId_ = "updateId";
            bids_ = "bids";
            asks_ = "asks";
        }
        // The chosen key names are then used to parse the same text again and apply it to the
        // depth maps.
        settData(s, eventType_, updateId_, bids_, asks_);
    }

    /**
     * @param s 总的data值
     * @param eventType_ 禁止传参为null
     * @param updateId_ 禁止传参为null
     * @param bids_ 禁止传参为null
     * @param asks_ 禁止传参为null
     */
    private void settData(String s, String eventType_, String updateId_, String bids_, String asks_) {
        // Applies one depth update to the maps and rebuilds both row lists. Only depthUpdate
        // events newer than the snapshot cutoff are applied. Each entry sets the absolute quantity
        // at its price, so a bid at 10.0 with quantity 5 followed by [10.0, 7] leaves 7, not 12.
        try {
            JSONObject demoJson = new JSONObject(s);
            String eventType = demoJson.getString(eventType_);
            if (eventType.equals("depthUpdate")) {
                int updateId = demoJson.getInt(updateId_);
                // static_lastUpdateId is set only by loadData, so each update is compared against
                // the snapshot id, not against the previous update.
                if (static_lastUpdateId < updateId) {
                    JSONArray bList = demoJson.getJSONArray(bids_);
                    if (bList.length() > 0) {
                        for (int i = 0; i < bList.length(); i++) {
                            Double price = bList.getJSONArray(i).getDouble(0);
                            Double quantity = bList.getJSONArray(i).getDouble(1);
                            // The boxed Double is unboxed for this numeric comparison, so 0.0
                            // matches. A zero quantity removes that price level entirely.
                            if (quantity == 0) {
                                bidDepth.remove(price);
                            } else {
                                bidDepth.put(price, quantity);
                            }
                        }
                    }
                    JSONArray aList = demoJson.getJSONArray(asks_);
                    if (aList.length() > 0) {
                        for (int i = 0; i < aList.length(); i++) {
                            Double price = aList.getJSONArray(i).getDouble(0);
                            Double quantity = aList.getJSONArray(i).getDouble(1);
                            if (quantity == 0) {
                                askDepth.remove(price);
                            } else {
                                askDepth.put(price, quantity);

                            }
                        }
                    }
                    // Rows are rebuilt exactly as in loadData: bids highest first padded to five,
                    // and the five lowest asks reversed so the best ask ends at the bottom.
                    int k = 1;
                    List<Trading> bidslist = new ArrayList<Trading>();
                    List<Trading> askslist = new ArrayList<Trading>();

                    Set<Double> bidPrices = bidDepth.keySet();
                    for (Double key : bidPrices) {
                        Trading mTrading = new Trading();
                        double quantity = bidDepth.get(key);
                        DecimalFormat df = new DecimalFormat("0.00");
                        String priceText = df.format(key);
                        int amount = (int) Math.abs(quantity);
                        mTrading.setMarket("买" + k);
                        mTrading.setPrice(priceText);
                        mTrading.setNumber(String.valueOf(amount));
                        k += 1;
                        bidslist.add(mTrading);
                    }
                    int kk = k;
                    if (k != 6) {
                        for (int i = 0; i < 5 - bidPrices.size(); i++) {
                            Trading mTrading = new Trading();
                            mTrading.setMarket("买" + kk);
                            mTrading.setPrice("--");
                            mTrading.setNumber("--");
                            bidslist.add(mTrading);
                            kk += 1;
                        }
                    }
                    int i = 1;
                    Set<Double> askPrices = askDepth.keySet();
                    for (Double key : askPrices) {
                        Trading mTrading = new Trading();
                        double quantity = askDepth.get(key);
                        DecimalFormat df = new DecimalFormat("0.00");
                        String priceText = df.format(key);
                        int amount = (int) Math.abs(quantity);
                        mTrading.setMarket("卖" + i);
                        mTrading.setPrice(priceText);
                        mTrading.setNumber(String.valueOf(amount));
                        i += 1;
                        askslist.add(mTrading);
                    }
                    int ii = i;
                    if (i != 6) {
                        for (int j = 0; j < 5 - askPrices.size(); j++) {
                            Trading mTrading = new Trading();
                            mTrading.setMarket("卖" + ii);
                            mTrading.setPrice("--");
                            mTrading.setNumber("--");
                            askslist.add(mTrading);
                            ii += 1;
                        }
                    }

                    List<Trading> askslist_new = new ArrayList<Trading>();
                    for (int jj = 4; jj >= 0; jj--) {
                        askslist_new.add(askslist.get(jj));
                    }
                    asksAdapter = new TradingAdapter("1", askslist_new, getActivity());
                    list_bids.setAdapter(asksAdapter);
                    bidsAdapter = new TradingAdapter("2", bidslist, getActivity());
                    list_asks.setAdapter(bidsAdapter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 点击列表出产品名称的广播
     */
    public class ProductNameBroadCast extends BroadcastReceiver {
        /**
         * Handles a product chosen from the list. It sets the global symbol first, because
         * startWebSocket, ProductPrice and UserAsset all read BaseApplication.getSymbol(). It then
         * refreshes the limits and header from the intent's TradingModel and reloads the socket,
         * price and positions.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            TradingModel tradingModel = (TradingModel) intent.getSerializableExtra("tradingModel");
            BaseApplication.setSymbol(tradingModel.getSymbol());
            proname = tradingModel.getName();
            maxPrice = Double.parseDouble(tradingModel.getMaxPrice());// 最大价格
            minPrice = Double.parseDouble(tradingModel.getMinPrice());// 最小价格
            DecimalFormat df = new DecimalFormat("0.00");
            fall_price.setText(df.format(minPrice));
            rose_price.setText(df.format(maxPrice));
            text_product_id.setText(tradingModel.getSymbol());
            text_product_name.setText(tradingModel.getName());
            startWebSocket();
            ProductPrice();
            UserAsset();
        }
    }


    /**
     * 下单后刷新持仓的广播
     */
    public class XiaDanBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads positions and the sellable count when the order refresh broadcast arrives.
            UserAsset();
        }
    }

    /**
     * 退出登录的广播
     */
    public class ExitBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On logout the position list is emptied in place and rebound. The sellable count is
            // reset so no stale quantity can pass the sell check.
            if (positionList != null) {
                positionList.clear();
            }
            setAdapter();
            can_buy_number.setText("0");
        }
    }

    /**
     * 登录界面回来时触发
     */
    public class LoginDataBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After login, price and positions are fetched again with the newly stored user id and
            // token.
            ProductPrice();
            UserAsset();
        }
    }

    /**
     * 持仓界面点击列表的广播
     */
    public class ClickAssetBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Full reload for the symbol already set in BaseApplication: limits and header, socket
            // (reconnected only if the symbol changed), price field, then positions.
            collectionData();
            startWebSocket();
            ProductPrice();
            UserAsset();
        }
    }

    /**
     * 已登录时刷新价格，未登录时可卖数量置0
     */
    public class TradingBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A stored user id counts as logged in. Without one, the sellable count is forced to
            // 0.
            if (StringUtil.isNotEmpty(SharedPreferencesManager.getUserId())) {
                ProductPrice();
            } else {
                can_buy_number.setText("0");
            }
        }
    }


    /**
     * 刷新产品价格的广播
     */
    public class LoadDataReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ProductPrice reads BaseApplication.getSymbol(), not this symbol extra, so the price
            // always follows the global symbol.
            intent.getStringExtra("symbol");
            ProductPrice();
        }
    }

    /**
     * 行情详情跳转到交易界面的广播
     */
    public class MarketBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("ssssssssssssssssss", "sssssssssssssssssssssssss");
            // Same full reload as ClickAssetBroadCast, run when arriving from the market details
            // screen.
            collectionData();
            startWebSocket();
            ProductPrice();
            UserAsset();
        }
    }

    /**
     * Reconnects the depth socket when connectivity changes, but only while a global symbol is
     * set.
     */
    public class SellNetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BaseApplication.getSymbol() != null) {
                Log.e("fragmentSellNet", "fragmentSellNet");
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(context.CONNECTIVITY_SERVICE);
                NetworkInfo[] infoArr = manager.getAllNetworkInfo(); //get all network state

                if (infoArr != null && infoArr.length > 0) {
                    // The reconnect runs once for every network reported as connected. Each call
                    // destroys the previous worker first, so only the last one created stays live.
                    for (NetworkInfo info : infoArr) {
                        if (info.isConnected()) {
                            startWebSocketOnNetStateChange();
                            Log.e("fragmentSellNet", "startSocket");
                        }
                    }
                }
            }
        }
    }
}
