/*
 * Runs the buy screen of a trading app: a limit-order form with price, quantity, total and
 * affordable quantity, an order book for the current product, and the user's position list. The
 * product comes from the app-wide symbol in BaseApplication. HTTP requests fill in product limits,
 * a suggested price, funds, positions and user details, while a websocket worker feeds myHandler,
 * which loads a depth snapshot on open and then applies newer depth updates. Broadcast receivers
 * registered in onCreateView trigger these refreshes on login, logout, product choice,
 * connectivity and order events. Placing an order fills a parameter map, posts it on a background
 * thread and returns the result to myHandler as message 273, which shows toasts and sends refresh
 * broadcasts.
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
import android.os.Build;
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
import com.elnovo.bijie.user.model.UserInformation;
import com.elnovo.bijie.user.ui.LoginActivity;

import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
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

/**
 * Description ：买入
 */
public class FragmentBuy extends Fragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView. init looks up every widget through it, so init must run
     * after inflation.
     */
    private View view;
    /**
     * logData, loadData and settData give list_bids the ask rows and list_asks the bid rows. The
     * click handlers in init copy a tapped row's price into the price field.
     */
    private ListView list_bids, list_asks;
    private EditText text_price_trading;
    private EditText text_number_trading;
    private TextView text_totalprice_trading;
    private Button button_buy;
    private ProductDialog productDialog;
    private BuyNetReceiver mNetReceiver;
    private TextView text_product_id, text_product_name;
    private TextView rose_price, fall_price;
    private RelativeLayout linear_product_name;
    private LoadDataReceiveBroadCast mLoadDataReceiveBroadCast;
    private TradingBroadCast mTradingBroadCast;
    private ProductNameBroadCast mProductNameBroadCast;
    private MarketBroadCast mMarketBroadCast;
    private LoginDataBroadCast mLoginDataBroadCast;
    private ClickAssetBroadCast mClickAssetBroadCast;
    private ExitBroadCast mExitBroadCast;
    private LinearLayout linear_zhang, linear_die;
    /**
     * HTTP helper created in onCreateView. ProductPrice, collectionData, loadData, UserMoney,
     * UserAsset and getAlreadyBinding all go through it, so it must exist before any of them is
     * called.
     */
    private XHttp xHttp;
    /**
     * total_free holds the available balance as two-decimal text, and can_buy_number holds the
     * affordable quantity. The price watcher, the buy checks and setUserMoney parse these texts
     * back into numbers.
     */
    private TextView total_free, can_buy_number;
    private Button jia, jian;
    /**
     * Starts as an empty object and is replaced when the user-detail request in getAlreadyBinding
     * succeeds. Its buyer commission rate feeds the affordable-quantity calculations.
     */
    private UserInformation information = new UserInformation();
    private ListView chicangListView;

    /**
     * Registers the broadcast receivers that drive later refreshes and finds the widgets. It then
     * either loads product data, the depth socket and the price for a chosen symbol, or shows
     * placeholder book rows when none is set. Last, it requests user details when a user is logged
     * in.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the window from resizing when the soft keyboard opens, so the layout stays put
        // while the price or quantity is edited.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        view = inflater.inflate(R.layout.fragment_buy, container, false);
        xHttp = new XHttp(getActivity());
        // The typeface must exist before init(), which applies it to the text widgets. setAdapter
        // reuses the same field for position rows.
        typeFace = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/DIN1451.ttf");
        // Listens for connectivity changes so the socket can be rebuilt once a network is
        // connected again.
        mNetReceiver = new BuyNetReceiver();
        getActivity().registerReceiver(mNetReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mTradingBroadCast = new TradingBroadCast();
        getActivity().registerReceiver(mTradingBroadCast,
                new IntentFilter(APPConfig.TRADING_BUY_SELL));
        mLoadDataReceiveBroadCast = new LoadDataReceiveBroadCast();
        getActivity().registerReceiver(mLoadDataReceiveBroadCast,
                new IntentFilter(APPConfig.LOAD_DATA_TRADING_BUY));
        // The same receiver instance is registered for a second action. The single
        // unregisterReceiver call in onDestroy removes both registrations.
        getActivity().registerReceiver(mLoadDataReceiveBroadCast,
                new IntentFilter(APPConfig.RAISE_DETAILS_BUY));
        mProductNameBroadCast = new ProductNameBroadCast();
        getActivity().registerReceiver(mProductNameBroadCast,
                new IntentFilter(APPConfig.PRODUCT_NAME));
        mMarketBroadCast = new MarketBroadCast();
        getActivity().registerReceiver(mMarketBroadCast,
                new IntentFilter(APPConfig.MARKET_DETAILS_GO_TRADING_DATA));
        mLoginDataBroadCast = new LoginDataBroadCast();
        getActivity().registerReceiver(mLoginDataBroadCast,
                new IntentFilter(APPConfig.LOGIN_POSITION_DATA));
        mExitBroadCast = new ExitBroadCast();
        getActivity().registerReceiver(mExitBroadCast,
                new IntentFilter(APPConfig.EXIT_LOGIN));
        // Receives the XIADAN_REFRESH_DATA_SELL action and reloads positions.
        mXiaOrderBroadcast = new XiaOrderBroadcast();
        getActivity().registerReceiver(mXiaOrderBroadcast,
                new IntentFilter(APPConfig.XIADAN_REFRESH_DATA_SELL));
        mClickAssetBroadCast = new ClickAssetBroadCast();
        getActivity().registerReceiver(mClickAssetBroadCast,
                new IntentFilter(APPConfig.CHICANG_DATA_LIST));
        // init() must come before the data calls below, because their callbacks and logData write
        // into the widgets it looks up.
        init();
        // With a current symbol, the product limits, depth socket and price are requested. Without
        // one, only placeholder '--' rows are shown and no socket is opened.
        if (StringUtil.isNotEmpty(BaseApplication.getSymbol())) {
            collectionData();
            startWebSocket();
            ProductPrice();
        } else {
            logData();
        }
        // Does nothing when no user id is stored. Otherwise its callback also loads positions and
        // funds.
        getAlreadyBinding();
        return view;
    }

    /**
     * Releases what onCreateView set up: each receiver that was created is unregistered, and the
     * websocket worker is destroyed and dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProductNameBroadCast != null) {
            getActivity().unregisterReceiver(mProductNameBroadCast);
        }
        if (mLoadDataReceiveBroadCast != null) {
            getActivity().unregisterReceiver(mLoadDataReceiveBroadCast);
        }
        if (mTradingBroadCast != null) {
            getActivity().unregisterReceiver(mTradingBroadCast);
        }
        if (mMarketBroadCast != null) {
            getActivity().unregisterReceiver(mMarketBroadCast);
        }
        if (mLoginDataBroadCast != null) {
            getActivity().unregisterReceiver(mLoginDataBroadCast);
        }
        if (mExitBroadCast != null) {
            getActivity().unregisterReceiver(mExitBroadCast);
        }
        if (mXiaOrderBroadcast != null) {
            getActivity().unregisterReceiver(mXiaOrderBroadcast);
        }
        if (mClickAssetBroadCast != null) {
            getActivity().unregisterReceiver(mClickAssetBroadCast);
        }
        if (mNetReceiver != null) {
            getActivity().unregisterReceiver(mNetReceiver);
        }
        if (mSocket != null) {
            mSocket.destroy();
            mSocket = null;
        }
    }

    /**
     * Shared font for numeric text. It is set in onCreateView and read by init and the
     * position-row adapter.
     */
    private Typeface typeFace;

    /**
     * Looks up the widgets, wires the click listeners, and installs the watchers that keep the
     * total, the affordable quantity and the buy button in step with the price and quantity
     * fields.
     */
    private void init() {
        list_bids = (ListView) view.findViewById(R.id.list_bids);
        list_asks = (ListView) view.findViewById(R.id.list_asks);
        text_price_trading = (EditText) view
                .findViewById(R.id.text_price_trading);
        chicangListView = (ListView) view
                .findViewById(R.id.chicangListView);
        text_number_trading = (EditText) view
                .findViewById(R.id.text_number_trading);
        text_totalprice_trading = (TextView) view
                .findViewById(R.id.text_totalprice_trading);
        button_buy = (Button) view.findViewById(R.id.button_buy);
        total_free = (TextView) view.findViewById(R.id.total_free);
        linear_product_name = (RelativeLayout) view
                .findViewById(R.id.linear_product_name);
        can_buy_number = (TextView) view.findViewById(R.id.can_buy_number);
        rose_price = (TextView) view.findViewById(R.id.rose_price);
        fall_price = (TextView) view.findViewById(R.id.fall_price);
        jia = (Button) view.findViewById(R.id.jia);
        jian = (Button) view.findViewById(R.id.jian);
        text_product_id = (TextView) view.findViewById(R.id.text_product_id);
        text_product_name = (TextView) view
                .findViewById(R.id.text_product_name);
        linear_zhang = (LinearLayout) view.findViewById(R.id.linear_zhang);
        linear_die = (LinearLayout) view.findViewById(R.id.linear_die);
        jia.setOnClickListener(this);
        jian.setOnClickListener(this);
        button_buy.setOnClickListener(this);
        linear_product_name.setOnClickListener(this);
        linear_die.setOnClickListener(this);
        linear_zhang.setOnClickListener(this);
        // The buy button starts unclickable with its disabled background. checkInputState switches
        // it on only once price and quantity are both positive.
        button_buy.setClickable(false);
        button_buy.setBackgroundColor(Color.parseColor("#92a0ad"));
        text_product_id.setTypeface(typeFace);
        text_price_trading.setTypeface(typeFace);
        text_number_trading.setTypeface(typeFace);
        can_buy_number.setTypeface(typeFace);
        text_totalprice_trading.setTypeface(typeFace);
        total_free.setTypeface(typeFace);
        fall_price.setTypeface(typeFace);
        rose_price.setTypeface(typeFace);
        // Tapping a row in list_bids, which holds the ask levels, copies its price into the price
        // field. A placeholder row clears the price and resets the total to 0.
        list_bids.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TextView text_price = (TextView) view
                        .findViewById(R.id.text_price);
                if ("--".equals(text_price.getText().toString())) {
                    text_price_trading.setText("");
                    text_totalprice_trading.setText("0");
                } else {
                    // Setting the price also fires the price watcher installed below, which trims
                    // decimals and recomputes the total and affordable quantity. The block that
                    // follows computes the total here as well.
                    text_price_trading.setText(text_price.getText());
                    String price = text_price_trading.getText().toString()
                            .trim();
                    // The total is recomputed only for a non-empty price. An empty or '0' quantity
                    // shows a total of 0.
                    if (StringUtil.isNotEmpty(price) || "0".equals(price)) {
                        if (StringUtil.isEmpty(text_number_trading.getText()
                                .toString().trim())
                                || "0".equals(text_number_trading.getText()
                                .toString().trim())) {
                            text_totalprice_trading.setText("0");
                        } else {
                            // Example: price 12.50 and quantity 3 give 37.5, shown as 37.50. Here
                            // the quantity text must parse as an int, whereas the quantity watcher
                            // accepts any decimal through BigDecimal.
                            BigDecimal unitPrice = new BigDecimal(
                                    Double.parseDouble(price));
                            BigDecimal quantity = new BigDecimal(
                                    Integer.parseInt(text_number_trading
                                            .getText().toString().trim()));
                            BigDecimal total = unitPrice.multiply(quantity);
                            // DecimalFormat rounds half-even by default, and this pattern always
                            // shows exactly two decimals.
                            DecimalFormat df = new DecimalFormat("0.00");
                            text_totalprice_trading
                                    .setText(df.format(total));
                        }
                    }
                }
            }
        });
        // Same behaviour as the list_bids handler, for taps on list_asks, which holds the bid
        // levels.
        list_asks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TextView text_price = (TextView) view
                        .findViewById(R.id.text_price);
                if ("--".equals(text_price.getText())) {
                    text_price_trading.setText("");
                    text_totalprice_trading.setText("0");
                } else {
                    text_price_trading.setText(text_price.getText());
                    String price = text_price_trading.getText().toString()
                            .trim();
                    if (StringUtil.isNotEmpty(price) || "".equals(price)) {
                        if (StringUtil.isEmpty(text_number_trading.getText()
                                .toString().trim())
                                || "".equals(text_number_trading.getText()
                                .toString().trim())) {
                            text_totalprice_trading.setText("0");
                        } else {
                            BigDecimal unitPrice = new BigDecimal(
                                    Double.parseDouble(price));
                            BigDecimal quantity = new BigDecimal(
                                    Integer.parseInt(text_number_trading
                                            .getText().toString().trim()));
                            BigDecimal total = unitPrice.multiply(quantity);
                            DecimalFormat df = new DecimalFormat("0.00");
                            text_totalprice_trading
                                    .setText(df.format(total));
                        }
                    }
                }
            }
        });
        // After each quantity edit, the buy button state is rechecked and the total is rebuilt
        // from the price field.
        text_number_trading.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkInputState();
                try {
                    String price = text_price_trading.getText().toString()
                            .trim();
                    if (StringUtil.isNotEmpty(price) || "0".equals(price)) {
                        if (StringUtil.isEmpty(editable.toString())
                                || editable.toString().equals("0")) {
                            text_totalprice_trading.setText("0");
                        } else {
                            // Building BigDecimal from the raw strings keeps the product exact
                            // before formatting: price 2.35 and quantity 4 give 9.40. Text that is
                            // not a number throws, the catch below only logs it, and the old total
                            // stays.
                            BigDecimal unitPrice = new BigDecimal(price);
                            BigDecimal quantity = new BigDecimal(
                                    editable.toString());
                            BigDecimal total = unitPrice.multiply(quantity);
                            DecimalFormat df = new DecimalFormat("0.00");
                            text_totalprice_trading
                                    .setText(df.format(total));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Normalises the price as it is typed, then recomputes the total and the affordable
        // quantity. Each setText inside re-enters this method with the corrected text.
        text_price_trading.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
                try {
                    checkInputState();
                    if (StringUtil.isNotEmpty(charSequence.toString())) {
                        if (charSequence.toString().contains(".")) {
                            // The number of digits after the point is length - 1 - index of '.'.
                            // For '3.456' that is 5 - 1 - 1 = 3, so the text is cut at index 1 + 3
                            // = 4, leaving '3.45'.
                            if (charSequence.length() - 1
                                    - charSequence.toString()
                                    .indexOf(".") > 2) {
                                charSequence = charSequence
                                        .toString()
                                        .subSequence(
                                                0,
                                                charSequence
                                                        .toString()
                                                        .indexOf(".") + 3);
                                // setText re-enters onTextChanged with the shortened text. This
                                // outer call then carries on with the local charSequence, which
                                // already holds the same value.
                                text_price_trading.setText(charSequence);
                                text_price_trading.setSelection(charSequence
                                        .length());
                            }
                        }
                        // substring(0) is the whole trimmed text, so this matches only a lone '.'.
                        // That becomes '0.' with the cursor after the point.
                        if (charSequence.toString().trim()
                                .substring(0).equals(".")) {
                            charSequence = "0" + charSequence;
                            text_price_trading.setText(charSequence);
                            text_price_trading.setSelection(2);
                        }
                        // A leading zero may only be followed by '.': '05' is cut back to '0' and
                        // the method returns. The total and affordable quantity are then left to
                        // the nested call that setText triggers.
                        if (charSequence.toString().startsWith("0")
                                && charSequence.toString().trim().length() > 1) {
                            if (!charSequence.toString().substring(1, 2)
                                    .equals(".")) {
                                text_price_trading
                                        .setText(charSequence.subSequence(0,
                                                1));
                                text_price_trading.setSelection(1);
                                return;
                            }
                        }
                    }
                    String number = text_number_trading.getText()
                            .toString().trim();
                    // The total is updated only when the quantity field has text, and an empty or
                    // '0' price then shows 0. Example: quantity 10 at price 1.25 gives 12.50.
                    if (StringUtil.isNotEmpty(number) || "0".equals(number)) {
                        if (StringUtil.isEmpty(charSequence.toString())
                                || charSequence.toString().equals("0")) {
                            text_totalprice_trading.setText("0");
                        } else {
                            BigDecimal quantity = new BigDecimal(number);
                            BigDecimal unitPrice = new BigDecimal(
                                    charSequence.toString());
                            BigDecimal total = quantity.multiply(unitPrice);
                            DecimalFormat df = new DecimalFormat("0.00");
                            text_totalprice_trading
                                    .setText(df.format(total));
                            // 现在总共金额
                            BigDecimal totalMoney = new BigDecimal(total_free.getText().toString());
                        }
                    }

                    // 现在总共金额
                    String money = total_free.getText().toString()
                            .trim();


                    // The affordable quantity is the available money divided by the price plus the
                    // buyer commission on that price, cut to an int. Example: 1000.00 at price 10
                    // with rate 0.002 gives 1000 / 10.02 = 99.8, shown as 99. An empty or
                    // non-positive price shows 0.
                    if (StringUtil.isEmpty(charSequence.toString().trim()) || Double.parseDouble(charSequence.toString().trim()) <= 0) {
                        can_buy_number.setText("0");
                    } else {
                        // If the balance text or the commission rate does not parse, the exception
                        // is caught below and can_buy_number keeps its previous text.
                        int num = (int) (Double.parseDouble(money) / (Double.parseDouble(charSequence.toString().trim()) + Double.parseDouble(charSequence.toString().trim()) * Double.parseDouble(information.getBuyerCommission())));
                        can_buy_number.setText(String.valueOf(num));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 可买数量=可用金额/(价格+价格*买入佣金率)
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Tapping a position makes its product the current symbol and broadcasts
        // CHICANG_DATA_LIST. This fragment's ClickAssetBroadCast receives that broadcast and
        // reloads the product data, price and socket.
        chicangListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The row position indexes positionList directly. This matches the rows
                        // because setAdapter builds the adapter over that same list.
                        Position p = positionList.get(position);
                        symbol = p.getProductSymbol();
                        BaseApplication.setSymbol(p.getProductSymbol());
                        getActivity().sendBroadcast(
                                new Intent(APPConfig.CHICANG_DATA_LIST));
                    }
                });
    }

    /**
     * Numeric parsing decides the state, so a price of '0.00' counts as 0 and disables the button.
     * Text that does not parse throws and is caught, leaving the button in its previous state.
     */
    void checkInputState() {
        // 价格，数量,为空或等于0,按钮不能点击
        //总金额字段还未校验
        try {
            String price = text_price_trading.getText().toString().trim();
            String number = text_number_trading.getText().toString().trim();
            if (StringUtil.isEmpty(price) || StringUtil.isEmpty(number)
                    || Double.parseDouble(price) <= 0 || Double.parseDouble(number) <= 0) {
                button_buy.setClickable(false);
                button_buy.setBackgroundColor(Color.parseColor("#92a0ad"));
            } else {
                button_buy.setClickable(true);
                button_buy.setBackgroundResource(R.drawable.button_red);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the clicked view's id. All branches run inside one try, so a parse failure in
     * any of them is only logged.
     */
    @Override
    public void onClick(View v) {
        // priceText and price both hold the price field's text. The ± buttons use priceText.
        String priceText = text_price_trading.getText().toString().trim();
        String quantity = text_number_trading.getText().toString().trim();
        String price = text_price_trading.getText().toString().trim();
        DecimalFormat df = new DecimalFormat("0.00");

        try {

            switch (v.getId()) {
                case R.id.linear_product_name:
                    // A new ProductDialog is created on each tap of the product header.
                    productDialog = new ProductDialog(getActivity());
                    productDialog.show();
                    break;
                // Steps the price down by 0.01 and formats it to two decimals, so '1.20' becomes
                // '1.19'. A price of 0 or below, or an empty field, becomes '0.00'. The new text
                // passes through the price watcher.
                case R.id.jian:
                    if (StringUtil.isNotEmpty(String.valueOf(priceText))) {
                        double i = Double.parseDouble(priceText);

                        if (i > 0) {
                            i = i - 0.01;
                            text_price_trading.setText(df.format(i));
                        } else {
                            text_price_trading.setText("0.00");
                        }
                    } else if (StringUtil.isEmpty(String.valueOf(priceText))) {
                        text_price_trading.setText("0.00");
                    }
                    break;
                // Steps the price up by 0.01, so '1.20' becomes '1.21'. An empty field becomes
                // '0.01'.
                case R.id.jia:
                    if (StringUtil.isNotEmpty(String.valueOf(priceText))) {
                        double i = Double.parseDouble(priceText);
                        i = i + 0.01;
                        text_price_trading.setText(df.format(i));
                    } else {
                        text_price_trading.setText("0.01");
                    }
                    break;
                // Copies the text of rose_price, which collectionData or ProductNameBroadCast set
                // from maxPrice.
                case R.id.linear_zhang:
                    String rose = rose_price.getText().toString();
                    if (StringUtil.isNotEmpty(rose)) {
                        text_price_trading.setText(rose);
                    }
                    break;
                // Copies the text of fall_price, which is set from minPrice.
                case R.id.linear_die:
                    String fall = fall_price.getText().toString();
                    if (StringUtil.isNotEmpty(fall)) {
                        text_price_trading.setText(fall);
                    }
                    break;
                // The order is sent only for type LIMIT. The checks run in this order: price
                // present and not '0', quantity present, quantity within can_buy_number, price
                // between minPrice and maxPrice, a stored user id, then enough balance for the
                // total. The first failing check shows a toast and nothing is sent.
                case R.id.button_buy:
                    if ("LIMIT".equals(type)) {
                        if (StringUtil.isEmpty(price) || "0".equals(price)) {
                            ToastManager.show(getActivity(), "请输入或选择价格",
                                    Gravity.CENTER, 0, 10);
                        } else if (StringUtil.isEmpty(quantity)
                                || "".equals(quantity)) {
                            ToastManager.show(getActivity(), "请输入数量",
                                    Gravity.CENTER, 0, 10);
                        } else if (Long.parseLong(quantity) > Long
                                .parseLong(can_buy_number.getText().toString())) {
                            ToastManager.show(getActivity(), "购买数量不能超出可买数量",
                                    Gravity.CENTER, 0, 10);
                        } else if (Double.parseDouble(price) > maxPrice) {
                            ToastManager.show(getActivity(), "您输入的价格不能高于涨停价格",
                                    Gravity.CENTER, 0, 10);
                        } else if (Double.parseDouble(price) < minPrice) {
                            ToastManager.show(getActivity(), "您输入的价格不能低于跌停价格",
                                    Gravity.CENTER, 0, 10);
                        } else if (StringUtil.isEmpty(SharedPreferencesManager
                                .getUserId())) {
                            ToastManager.show(getActivity(), "请先登录用户",
                                    Gravity.CENTER, 0, 10);
                            Intent intent = new Intent(getActivity(),
                                    LoginActivity.class);
                            getActivity().startActivity(intent);
                        } else if (Double.parseDouble(total_free.getText()
                                .toString()) < Double.parseDouble(text_totalprice_trading
                                .getText().toString())) {
                            ToastManager.show(getActivity(), "可用余额不足，请及时充值",
                                    Gravity.CENTER, 0, 10);
                        } else {
                            // Each order gets a new map: the worker thread of an earlier order may
                            // still be reading the previous one.
                            map = new HashMap();
                            map.put("userId", SharedPreferencesManager.getUserId());
                            map.put("token", SharedPreferencesManager.getTOKEN());
                            map.put("symbol", BaseApplication.getSymbol());
                            map.put("side", "BUY");
                            map.put("type", type);
                            map.put("quantity", quantity);
                            map.put("price", price);
                            map.put("clientType", "android");
                            map.put("versionCode", BaseActivity.versionName);
                            // Hands the filled map to a new MyThread. The result comes back to
                            // myHandler as message 273.
                            Buy();
                        }

                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * HttpClientHelper.getStringFromPost returns its result directly inside MyThread.run. Running
     * it on a separate thread keeps that wait off the caller's thread.
     */
    public void Buy() {
        MyThread thread = new MyThread();
        thread.start();
    }

    /**
     * Fetches the user's funds and shows the free amount with two decimals. It then recomputes the
     * affordable quantity from the current price, using the same formula as the price watcher.
     */
    public void UserMoney() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId",
                SharedPreferencesManager.getUserId());
        params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        xHttp.post(API.USER_MONEY, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // 任务开始时回调,可以用来实现对话框显示
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("用户资金:", responseInfo.result);
                try {
                    // A response without 'free', or with text that is not a number, throws. The
                    // exception is caught below and the old balance stays.
                    double free = Double.parseDouble(new JSONObject(responseInfo.result).getString("free"));

                    DecimalFormat df = new DecimalFormat("0.00");

                    String frees = df.format(free);

                    total_free.setText(frees);

                    String price = text_price_trading.getText().toString()
                            .trim();

                    if (StringUtil.isEmpty(price) || Double.parseDouble(price) <= 0) {
                        can_buy_number.setText("0");
                    } else {
                        // Example: free 500 at price 4.99 with rate 0.003 gives 500 / 5.00497 =
                        // 99.9, shown as 99.
                        int num = (int) (free / (Double.parseDouble(price) + Double.parseDouble(price) * Double.parseDouble(information.getBuyerCommission())));
                        can_buy_number.setText(String.valueOf(num));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.d("用户资金:", "错误");
            }
        });
    }

    /**
     * Filled from the USER_ASSET response. setAdapter renders it, the position click handler
     * indexes it, and ExitBroadCast clears it on logout.
     */
    private List<Position> positionList;

    /**
     * Loads the user's positions, parses the JSON array with fastjson into positionList, and
     * rebuilds the list adapter. Parse errors are only logged.
     */
    public void UserAsset() {
        try {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("userId",
                    SharedPreferencesManager.getUserId());
            params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());

            xHttp.post(API.USER_ASSET, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("用户持仓-buy", responseInfo.result);
                    try {
                        positionList = JSON.parseArray(responseInfo.result, Position.class);
                        setAdapter();

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Log.d("用户持仓:", "错误");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CommonAdapter<Position> comm;

    /**
     * Builds a new adapter over positionList on each call and attaches it. Each row derives its
     * holding, market value, cost price, profit and profit percent from the position's text
     * fields.
     */
    public void setAdapter() {
        comm = new CommonAdapter<Position>(getActivity(),
                R.layout.item_position_list, positionList) {
            @Override
            public void convert(ViewHolder helper, Position item) {
                try {
                    DecimalFormat df = new DecimalFormat("0.00");
                    TextView market_value = helper.getView(R.id.market_value);
                    TextView position = helper.getView(R.id.position);
                    TextView available = helper.getView(R.id.available);
                    TextView profit = helper.getView(R.id.profit);
                    TextView profit_baifen = helper.getView(R.id.profit_baifen);
                    TextView costing = helper.getView(R.id.costing);
                    TextView priceView = helper.getView(R.id.price);

                    market_value.setTypeface(typeFace);
                    position.setTypeface(typeFace);
                    available.setTypeface(typeFace);
                    profit.setTypeface(typeFace);
                    profit_baifen.setTypeface(typeFace);
                    costing.setTypeface(typeFace);
                    priceView.setTypeface(typeFace);

                    // 持仓 = 可用 + 冻结 + 锁定；成本价 = 成本 / 持仓；盈亏 = 持仓 * 现价 - 成本
                    double cost = Double.parseDouble(item.getCost());
                    // A missing current price counts as 0 for value, profit and the price shown.
                    double price = 0;
                    if(item.getPrice() != null){
                        price = Double.parseDouble(item.getPrice());
                    }
                    // Example: cost 100, price 12, free 8, freeze 1 and locked 1 give a holding of
                    // 10. That yields market value 120.00, cost price 10.00, profit 20.00 and
                    // 20.00%.
                    double chic = Double.parseDouble(item.getFree())
                            + Double.parseDouble(item.getFreeze())
                            + Double.parseDouble(item.getLocked());
                    // The holding is rounded to a whole number for display, so 10.5 shows as 11.
                    // Value, cost price and profit use the unrounded sum.
                    helper.setText(R.id.position, String.valueOf(Math.round(chic)));
                    helper.setText(R.id.market_value, df.format(chic * price));
                    helper.setText(R.id.costing, df.format(cost / chic));
                    helper.setText(R.id.profit, df.format(chic * price - cost));
                    // A cost price of 0 or below shows the 9999.00% text. With cost 0 and a
                    // non-zero holding this first branch applies, since 0 / holding is 0. The cost
                    // == 0 branch is reached when the holding is also 0, because 0 / 0 is NaN and
                    // fails the first test.
                    if ((cost / chic) <= 0) {
                        helper.setText(R.id.profit_baifen, "9999.00%");
                    } else if (cost == 0) {
                        helper.setText(R.id.profit_baifen, "0.00%");
                    } else if ((chic * price - cost) / cost * 100 > 9999) {
                        helper.setText(R.id.profit_baifen, "9999.00%");
                    } else {
                        helper.setText(
                                R.id.profit_baifen,
                                df.format((chic * price - cost) / cost * 100)
                                        + "%");
                    }
                    helper.setText(R.id.productName, item.getProductName());
                    helper.setText(R.id.available, item.getFree());
                    helper.setText(R.id.price, df.format(price));

                    // Zero profit takes the first colour along with gains. Every number in the row
                    // uses one of the two colours.
                    if ((chic * price - cost) >= 0) {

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
     * On TRADING_BUY_SELL, a logged-in user gets a fresh price. Otherwise the balance and
     * affordable quantity are reset to 0.
     */
    public class TradingBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String loginUserId = SharedPreferencesManager.getUserId();
            if (StringUtil.isNotEmpty(loginUserId)) {
                ProductPrice();
            } else {
                total_free.setText("0");
                can_buy_number.setText("0");
            }
        }
    }

    /**
     * Follows a position tap. It reloads the product details, price and socket for the new symbol,
     * then schedules a position reload one second later through message 274.
     */
    public class ClickAssetBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            collectionData();
            ProductPrice();
            // startWebSocket reconnects only when the symbol differs from the one the current
            // socket was opened for.
            startWebSocket();
            myHandler.sendEmptyMessageDelayed(274, 1000);

        }

    }

    /**
     * Reloads the position list when XIADAN_REFRESH_DATA_SELL arrives.
     */
    public class XiaOrderBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            UserAsset();

        }
    }

    /**
     * Applies a product chosen elsewhere, which the intent must carry as a TradingModel under
     * 'tradingModel'. The app-wide symbol is set first because startWebSocket and ProductPrice
     * read it.
     */
    public class ProductNameBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            TradingModel tradingModel = (TradingModel) intent
                    .getSerializableExtra("tradingModel");
            BaseApplication.setSymbol(tradingModel.getSymbol());
            BaseApplication.setPrevClose(tradingModel.getPrevClose());
            symbol = tradingModel.getSymbol();
            proname = tradingModel.getName();
            // These limit prices feed the buy checks and are shown to two decimals in fall_price
            // and rose_price.
            maxPrice = Double.parseDouble(tradingModel.getMaxPrice());
            minPrice = Double.parseDouble(tradingModel.getMinPrice());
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
     * For LOAD_DATA_TRADING_BUY and RAISE_DETAILS_BUY, it reconnects the socket if the symbol
     * changed and refreshes the price.
     */
    public class LoadDataReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            startWebSocket();
            ProductPrice();
        }
    }

    /**
     * On EXIT_LOGIN, empties the positions and rebuilds the adapter so the list shows them gone,
     * then zeroes the balance and affordable quantity.
     */
    public class ExitBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (positionList != null) {
                positionList.clear();
            }
            setAdapter();
            can_buy_number.setText("0");
            total_free.setText("0");
        }
    }

    /**
     * After login, refreshes the price, funds, positions and user details. getAlreadyBinding then
     * requests funds and positions again once the commission rate has arrived.
     */
    public class LoginDataBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ProductPrice();
            UserMoney();
            UserAsset();
            getAlreadyBinding();
        }
    }

    /**
     * For MARKET_DETAILS_GO_TRADING_DATA, reloads the product details, socket and price for the
     * current symbol.
     */
    public class MarketBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            collectionData();
            startWebSocket();
            ProductPrice();

        }
    }

    /**
     * Rebuilds the socket when a network is connected, but only once a symbol is set.
     */
    public class BuyNetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BaseApplication.getSymbol() != null) {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo[] infoArr = manager.getAllNetworkInfo();
                if (infoArr != null && infoArr.length > 0) {
                    // The socket is rebuilt once for each connected network in the array, and each
                    // rebuild destroys the previous worker. This path uses the '.b10' address
                    // rather than '@depth'.
                    for (NetworkInfo info : infoArr) {
                        if (info.isConnected()) {
                            startWebSocketOnNetStateChange();
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests the latest price 'p' and previous close 'c' for the current symbol, stores the
     * close app-wide, and puts a suggested price into the price field. That setText fires the
     * price watcher, which updates the total and the affordable quantity.
     */
    public void ProductPrice() {
        xHttp.get(API.PRODUCT_PRICE + "?symbol="
                + BaseApplication.getSymbol(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("交易获取某个产品的价格:", responseInfo.result);
                try {
                    JSONObject parame = new JSONObject(responseInfo.result);
                    String price = parame.getString("p");
                    String prevClose = parame.getString("c");
                    BaseApplication.setPrevClose(prevClose);
                    if (StringUtil.isNotEmpty(price)) {
                        // An empty price, or one of 0 or below, falls back to the previous close.
                        // For example, 'p' 0 with 'c' 8.2 fills 8.20 under pattern ##0.00.
                        if (Double.parseDouble(price) <= 0) {
                            text_price_trading.setText(RiseNumberUtils
                                    .format("##0.00")
                                    .format(Double.parseDouble(prevClose))
                                    .toString());
                        } else {
                            text_price_trading.setText(RiseNumberUtils
                                    .format("##0.00")
                                    .format(Double.parseDouble(price))
                                    .toString());
                        }
                    } else {
                        text_price_trading.setText(RiseNumberUtils
                                .format("##0.00")
                                .format(Double.parseDouble(prevClose))
                                .toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.d("交易获取某个产品的价格:", "错误");
            }
        });
    }

    /**
     * Loads product details for the current symbol and uses the first entry of data. Its symbol,
     * name and limit prices set the fields used by the buy checks and the header labels. Request
     * failures are ignored.
     */
    private void collectionData() {
        xHttp.get(
                API.RAISE_LIST + "?symbol="
                        + BaseApplication.getSymbol() + "&needDesc=false",
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("TradingModel", responseInfo.result);
                        TradingModelRoot mTradingModelRoot = JSON.parseObject(
                                responseInfo.result, TradingModelRoot.class);
                        TradingModel model = mTradingModelRoot.getData().get(0);
                        symbol = model.getSymbol();
                        proname = model.getName();
                        maxPrice = Double.parseDouble(model.getMaxPrice());
                        minPrice = Double.parseDouble(model.getMinPrice());
                        DecimalFormat df = new DecimalFormat("0.00");
                        fall_price.setText(df.format(minPrice));
                        rose_price.setText(df.format(maxPrice));
                        text_product_id.setText(model.getSymbol());
                        text_product_name.setText(model.getName());
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
    }

    /**
     * For a logged-in user, fetches user details into information, then loads positions and funds.
     * Chaining the calls means UserMoney computes the affordable quantity with the fetched
     * commission rate.
     */
    private void getAlreadyBinding() {
        String loginUserId = SharedPreferencesManager.getUserId();
        if (StringUtil.isNotEmpty(loginUserId)) {
            RequestParams rp = new RequestParams();
            rp.addQueryStringParameter("userId",
                    SharedPreferencesManager.getUserId());
            rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
            xHttp.post(API.USER_DETAIL, rp, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.d("用户基本信息", responseInfo.result);
                    information = JSON.parseObject(responseInfo.result,
                            UserInformation.class);
                    UserAsset();
                    UserMoney();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Log.d("用户基本信息", "错误");
                }
            });
        }
    }

    private TradingAdapter asksAdapter;
    private TradingAdapter bidsAdapter;
    /**
     * Ask levels, mapping price to quantity, in ascending price order so the lowest ask comes
     * first.
     */
    private final Map<Double, Double> askDepth = new TreeMap<Double, Double>();
    /**
     * Bid levels use a descending comparator so the highest bid comes first: compare(5.0, 4.0)
     * returns -1.
     */
    private final Map<Double, Double> bidDepth = new TreeMap<Double, Double>(
            new Comparator<Double>() {

                @Override
                public int compare(Double o1, Double o2) {
                    return o1 > o2 ? -1 : (o1.equals(o2)) ? 0 : 1;
                }
            });
    private final BlockingQueue<JSONObject> updatesQueue = new LinkedBlockingQueue<JSONObject>();
    /**
     * Order type sent with each order and required by the buy-button branch.
     */
    private String type = "LIMIT";
    private String proname;
    private boolean destroyWebSocket = false;
    private double maxPrice;
    private double minPrice;
    /**
     * lastUpdateId from the latest HTTP snapshot. settData applies only socket updates with a
     * larger id and does not advance it.
     */
    private int static_lastUpdateId;
    private String symbol;
    /**
     * Current websocket worker. The start and restart methods replace it and destroy the old one
     * first.
     */
    private BijieWebSocketWorker mSocket;
    private XiaOrderBroadcast mXiaOrderBroadcast;

    /**
     * Shows five placeholder rows per side before any depth is loaded. Ask rows run from level 5
     * down to 1 and bid rows from 1 to 5, all priced '--', which the row click handlers treat as
     * no price.
     */
    private void logData() {
        List<Trading> asksList = new ArrayList<Trading>();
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

        List<Trading> bidsList = new ArrayList<Trading>();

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
        // As in loadData, the ask rows go into list_bids and the bid rows into list_asks.
        asksAdapter = new TradingAdapter("1", asksList, getActivity());
        list_bids.setAdapter(asksAdapter);

        bidsAdapter = new TradingAdapter("2", bidsList, getActivity());
        list_asks.setAdapter(bidsAdapter);

    }

    /**
     * Description ：获取深度行情
     */
    public void loadData() {
        // Fetches a depth snapshot when the socket opens and rebuilds both sides from it. Both
        // maps are cleared at once, before the request returns, so levels from an earlier symbol
        // do not mix with the new snapshot.
        askDepth.clear();
        bidDepth.clear();

        Log.e("五档地址", APPConfig.SERVER_LOCATION + API.LOAD_MARKET + "?symbol="
                + BaseApplication.getSymbol() + "&clientType=android" + "&versionCode=" + BaseActivity.versionName);


        xHttp.get(
                API.LOAD_MARKET + "?symbol="
                        + BaseApplication.getSymbol(), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("五档行情", responseInfo.result);
                        try {
                            JSONObject demoJson = new JSONObject(responseInfo.result);

                            updatesQueue.put(demoJson);
                            // settData ignores socket updates whose id is at or below this
                            // snapshot id.
                            static_lastUpdateId = demoJson.getInt("lastUpdateId");
                            JSONArray bList = demoJson.getJSONArray("bids");

                            for (int i = 0; i < bList.length(); i++) {
                                // Each entry is [price, quantity]. A repeated price overwrites the
                                // earlier quantity.
                                bidDepth.put(bList.getJSONArray(i).getDouble(0),
                                        bList.getJSONArray(i).getDouble(1));
                            }

                            JSONArray aList = demoJson.getJSONArray("asks");
                            for (int i = 0; i < aList.length(); i++) {
                                askDepth.put(aList.getJSONArray(i).getDouble(0),
                                        aList.getJSONArray(i).getDouble(1));
                            }


                            List<Trading> bidsList = new ArrayList<Trading>();
                            List<Trading> asksList = new ArrayList<Trading>();


                            int k = 1;
                            Set<Double> bidPrices = bidDepth.keySet();

                            // One row is built for each stored bid level, in the map's
                            // highest-first order, and labelled with its 1-based level.
                            for (Double key : bidPrices) {
                                Trading market = new Trading();
                                Double bidPrice = key;
                                double quantity = bidDepth.get(key);

                                DecimalFormat df = new DecimalFormat(
                                        "0.00");
                                String priceText = df.format(bidPrice);
                                // Quantities are shown as whole numbers cut toward zero, so 12.9
                                // shows as 12.
                                int amount = (int) Math.abs(quantity);

                                market.setMarket("买" + k);
                                market.setPrice(priceText);
                                market.setNumber(String.valueOf(amount));
                                bidsList.add(market);
                                k++;
                            }
                            int kk = k;
                            // Pads the side to five rows with '--'. Three bid levels leave k at 4,
                            // which adds levels 4 and 5. With five or more levels, 5 - size is not
                            // positive and nothing is added.
                            if (k != 6) {
                                for (int i = 0; i < 5 - bidPrices.size(); i++) {
                                    Trading market = new Trading();
                                    market.setMarket("买" + kk);
                                    market.setPrice("--");
                                    market.setNumber("--");
                                    bidsList.add(market);
                                    kk++;

                                }
                            }


                            int i = 1;
                            Set<Double> askPrices = askDepth.keySet();

                            for (Double key : askPrices) {
                                Trading market = new Trading();
                                Double askPrice = key;
                                double quantity = askDepth.get(key);
                                DecimalFormat df = new DecimalFormat(
                                        "0.00");
                                String priceText = df.format(askPrice);
                                int amount = (int) Math.abs(quantity);
                                market.setMarket("卖" + i);
                                market.setPrice(priceText);
                                market.setNumber(String.valueOf(amount));
                                asksList.add(market);
                                i++;
                            }
                            int ii = i;
                            if (i != 6) {
                                for (int j = 0; j < 5 - askPrices.size(); j++) {
                                    Trading market = new Trading();
                                    market.setMarket("卖" + ii);
                                    market.setPrice("--");
                                    market.setNumber("--");
                                    asksList.add(market);
                                    ii++;
                                }

                            }
                            List<Trading> asksList_new = new ArrayList<Trading>();

                            // Keeps the first five ask rows in reverse, so level 5 is at the top
                            // and the lowest ask sits at the bottom. For example, asks 10.10,
                            // 10.20 and 10.30 list as --, --, 10.30, 10.20, 10.10.
                            for (int jj = 4; jj >= 0; jj--) {
                                asksList_new.add(asksList.get(jj));
                            }

                            // Each rebuild creates new adapters instead of updating the existing
                            // ones.
                            asksAdapter = new TradingAdapter("1", asksList_new,
                                    getActivity());
                            list_bids.setAdapter(asksAdapter);

                            bidsAdapter = new TradingAdapter("2", bidsList,
                                    getActivity());
                            list_asks.setAdapter(bidsAdapter);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.d("行情信息", "requestError");
                    }
                });

    }

    public void setIsClick(boolean isClick) {
        this.isClick = isClick;
    }

    /**
     * Sets the balance from outside and recomputes the affordable quantity with the same formula
     * as the price watcher. money must be numeric text, since it is parsed directly.
     */
    public void setUserMoney(String money) {
        total_free.setText(money);
        double free = Double.parseDouble(money);
        String price = text_price_trading.getText().toString()
                .trim();

        if (StringUtil.isEmpty(price) || Double.parseDouble(price) <= 0) {
            can_buy_number.setText("0");
        } else {
            int num = (int) (free / (Double.parseDouble(price) + Double.parseDouble(price) * Double.parseDouble(information.getBuyerCommission())));
            can_buy_number.setText(String.valueOf(num));
        }
    }

    /**
     * Reloads positions one second later through message 274 on myHandler.
     */
    public void setUserAsset() {
        myHandler.sendEmptyMessageDelayed(274, 1000);
    }

    /**
     * Replaces the socket whatever symbol it had and connects to the symbol's '.b10' address. The
     * symbol is then recorded, so startWebSocket will not reconnect for it.
     */
    private void startWebSocketOnNetStateChange() {
        Log.e("getSymbol", APPConfig.WEBSOCKET_LOCATION + BaseApplication.getSymbol());
        try {
            if (mSocket != null) {
                mSocket.destroy();
            }
            mSocket = new BijieWebSocketWorker(new URI(
                    APPConfig.WEBSOCKET_LOCATION + "/"
                            + BaseApplication.getSymbol()
                            + ".b10"), new Draft_17(), myHandler);

            webSocketSymbol = BaseApplication.getSymbol();
            mSocket.connect();
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Opens a depth socket only when the current symbol differs from webSocketSymbol. Repeated
     * refresh broadcasts for the same product therefore keep the existing connection.
     */
    private void startWebSocket() {
        Log.e("getSymbol", APPConfig.WEBSOCKET_LOCATION
                + BaseApplication.getSymbol()
                + "@depth");
        try {
            Log.e("webSocketSymbol", "" + webSocketSymbol);
            if (!webSocketSymbol.equals(BaseApplication.getSymbol())) {
                if (mSocket != null) {
                    mSocket.destroy();
                }
                mSocket = new BijieWebSocketWorker(new URI(
                        APPConfig.WEBSOCKET_LOCATION + "/"
                                + BaseApplication.getSymbol()
                                + "@depth"), new Draft_17(), myHandler);

                webSocketSymbol = BaseApplication.getSymbol();
                mSocket.connect();
            }
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Replaces the depth socket for the current symbol whatever its state. myHandler calls it on
     * RECONNECT.
     */
    private void restartWebSocket() {
        Log.e("getSymbol", APPConfig.WEBSOCKET_LOCATION
                + BaseApplication.getSymbol()
                + "@depth");
        try {
            Log.e("webSocketSymbol", "" + webSocketSymbol);
            if (mSocket != null) {
                mSocket.destroy();
            }
            mSocket = new BijieWebSocketWorker(new URI(
                    APPConfig.WEBSOCKET_LOCATION + "/"
                            + BaseApplication.getSymbol()
                            + "@depth"), new Draft_17(), myHandler);

            webSocketSymbol = BaseApplication.getSymbol();
            mSocket.connect();
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Chooses the key names for one socket message and passes them to settData. A non-empty 'e'
     * selects the short names e, u, b and a. A missing 'e' makes getString throw, and the catch
     * then selects eventType, updateId, bids and asks. Being synchronized, calls from different
     * threads apply updates one at a time.
     */
    private synchronized void setData(String s) {
        Log.d("WEBSOCKET_DATA:", s);
        // 按推送格式选择短键名或完整键名
        String eventTypeKey;
        String updateIdKey;
        String bidsKey;
        String asksKey;
        try {
            if (StringUtil.isNotEmpty(new JSONObject(s).getString("e"))) {
                eventTypeKey = "e";
                updateIdKey = "u";
                bidsKey = "b";
                asksKey = "a";
            } else {
                eventTypeKey = "eventType";
                updateIdKey = "updateId";
                bidsKey = "bids";
                asksKey = "asks";
            }
        } catch (Exception e) {
            e.printStackTrace();
            eventTypeKey = "eventType";
            updateIdKey = "updateId";
            bidsKey = "bids";
            asksKey = "asks";
        }
        settData(s, eventTypeKey, updateIdKey, bidsKey, asksKey);
    }

    /**
     * Applies one depthUpdate message to the depth maps and rebuilds both row lists the same way
     * loadData does. Other event types, and updates not newer than the snapshot id, change
     * nothing.
     */
    private void settData(String s, String eventTypeKey, String updateIdKey, String bidsKey, String asksKey) {
        JSONObject demoJson;
        try {
            demoJson = new JSONObject(s);

            String eventType = demoJson.getString(eventTypeKey);
            if (eventType.equals("depthUpdate")) {
                int updateId = demoJson.getInt(updateIdKey);
                if (static_lastUpdateId < updateId) {
                    // 更新操作
                    //bids
                    JSONArray bList = demoJson.getJSONArray(bidsKey);
                    if (bList.length() > 0) {
                        for (int i = 0; i < bList.length(); i++) {
                            Double price = bList.getJSONArray(i).getDouble(0);
                            Double quantity = bList.getJSONArray(i).getDouble(1);
                            // A quantity of 0 removes that price level, so [10.5, 0] deletes level
                            // 10.5. Any other quantity sets the level's quantity.
                            if (quantity == 0) {
                                bidDepth.remove(price);
                            } else {
                                bidDepth.put(price, quantity);
                            }
                        }
                    }
                    //asks
                    JSONArray aList = demoJson.getJSONArray(asksKey);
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


                    List<Trading> bidsList = new ArrayList<Trading>();
                    List<Trading> asksList = new ArrayList<Trading>();

                    int k = 1;
                    Set<Double> bidPrices = bidDepth.keySet();


                    // Rows follow the maps' ordering. The padding, whole-number quantities and ask
                    // reversal below match loadData.
                    for (Iterator iterator = bidPrices.iterator(); iterator.hasNext(); ) {
                        Trading market = new Trading();
                        Double key = (Double) iterator.next();
                        double quantity = bidDepth.get(key);
                        DecimalFormat df = new DecimalFormat(
                                "0.00");
                        String priceText = df.format(key);
                        int amount = (int) Math.abs(quantity);
                        market.setMarket("买" + k);
                        market.setPrice(priceText);
                        market.setNumber(String.valueOf(amount));
                        bidsList.add(market);
                        k++;


                    }
                    int kk = k;
                    if (k != 6) {
                        for (int i = 0; i < 5 - bidPrices.size(); i++) {
                            Trading market = new Trading();
                            market.setMarket("买" + kk);
                            market.setPrice("--");
                            market.setNumber("--");
                            bidsList.add(market);
                            kk++;

                        }

                    }


                    int i = 1;
                    Set<Double> askPrices = askDepth.keySet();
                    for (Iterator iterator = askPrices.iterator(); iterator
                            .hasNext(); ) {
                        Trading market = new Trading();
                        Double key = (Double) iterator.next();
                        double quantity = askDepth.get(key);
                        DecimalFormat df = new DecimalFormat(
                                "0.00");
                        String priceText = df.format(key);
                        int amount = (int) Math.abs(quantity);
                        market.setMarket("卖" + i);
                        market.setPrice(priceText);
                        market.setNumber(String.valueOf(amount));
                        asksList.add(market);
                        i++;

                    }
                    int ii = i;
                    if (i != 6) {
                        for (int j = 0; j < 5 - askPrices.size(); j++) {
                            Trading market = new Trading();
                            market.setMarket("卖" + ii);
                            market.setPrice("--");
                            market.setNumber("--");
                            asksList.add(market);
                            ii++;
                        }

                    }

                    List<Trading> asksList_new = new ArrayList<Trading>();

                    for (int jj = 4; jj >= 0; jj--) {
                        asksList_new.add(asksList.get(jj));
                    }

                    asksAdapter = new TradingAdapter("1", asksList_new,
                            getActivity());
                    list_bids.setAdapter(asksAdapter);

                    bidsAdapter = new TradingAdapter("2", bidsList,
                            getActivity());
                    list_asks.setAdapter(bidsAdapter);

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isClick = false;
    /**
     * Symbol the current socket was opened for. It starts empty, so the first startWebSocket call
     * with a symbol connects.
     */
    private String webSocketSymbol = "";

    /**
     * Receives socket events from BijieWebSocketWorker, the delayed position reload as 274, and
     * the order result from MyThread as 273. The no-argument Handler binds to the looper of the
     * thread that creates the fragment, and these widget updates run there.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each socket open requests a fresh snapshot, which resets static_lastUpdateId for
                // the updates that follow.
                case BijieWebSocketWorker.ON_OPEN:
                    loadData();
                    break;

                case BijieWebSocketWorker.ON_MESSAGE:
                    String s = (String) msg.obj;
                    setData(s);
                    break;
                case BijieWebSocketWorker.RECONNECT:
                    restartWebSocket();
                    break;
                case 274:
                    UserAsset();
                    break;
                case 273:
                    // 页面已离开时不再处理下单结果
                    if (getActivity() == null) {
                        break;
                    }
                    HttpClientHelperModel model = (HttpClientHelperModel) msg.obj;
                    // Code 401 logs the user out. It broadcasts LOGOUT_LOAD_DATA and EXIT_LOGIN,
                    // which reaches this fragment's ExitBroadCast and clears positions and
                    // balance. It then clears the stored login and opens LoginActivity.
                    if (model.getCode() == 401) {
                        ToastManager.show(getActivity(), "您的登录信息已失效，请重新登录", Gravity.CENTER,
                                0, 10);
                        Intent intentQuery = new Intent(
                                APPConfig.LOGOUT_LOAD_DATA);
                        getActivity().sendBroadcast(intentQuery);
                        Intent intent = new Intent(APPConfig.EXIT_LOGIN);
                        getActivity().sendBroadcast(intent);
                        SharedPreferencesManager.exitLogin();
                        Intent logingo = new Intent(getActivity(),
                                LoginActivity.class);
                        getActivity().startActivity(logingo);
                        return;
                    }

                    try {

                        // A response with 'orderId' counts as placed. It broadcasts
                        // LOGOUT_MONEY_DATA, clears the quantity (whose watcher disables the
                        // button and resets the total), broadcasts XIADAN_REFRESH_DATA_buy and
                        // hides the keyboard. Without 'orderId', getString throws and the catch
                        // shows the response's 'msg' instead.
                        String orderId = new JSONObject(
                                model.getMsg()).getString("orderId");
                        Log.e("orderId", orderId);
                        if (StringUtil.isNotEmpty(orderId)) {
                            Intent intentAss = new Intent(
                                    APPConfig.LOGOUT_MONEY_DATA);
                            getActivity().sendBroadcast(intentAss);
                            ToastManager.show(getActivity(), "下单成功", Gravity.CENTER,
                                    0, 10);
                            text_number_trading.setText("");
                            text_totalprice_trading.setText("0");
                            getActivity().sendBroadcast(
                                    new Intent(APPConfig.XIADAN_REFRESH_DATA_buy));
                            View view = getActivity().getWindow().peekDecorView();
                            if (view != null) {
                                InputMethodManager inputmanger = (InputMethodManager) getActivity()
                                        .getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                inputmanger.hideSoftInputFromWindow(
                                        view.getWindowToken(), 0);
                            }
                        } else {
                            // An empty orderId gets a generic failure toast.
                            ToastManager.show(getActivity(), "下单失败请稍后再试",
                                    Gravity.CENTER, 0, 10);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {

                            String massger = new JSONObject(
                                    model.getMsg()).getString("msg");
                            ToastManager.show(getActivity(), massger, Gravity.CENTER,
                                    0, 10);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Parameter map for the next order. onClick replaces it before filling it, and MyThread takes
     * the current instance when constructed.
     */
    HashMap map = new HashMap();


    /**
     * Posts one order with the map captured at construction and hands the result to myHandler.
     */
    class MyThread extends Thread {
        // 创建时取走本次下单的参数，之后的下单使用新的map
        private final HashMap params = map;

        @Override
        public void run() {
            // Reads the map taken when Buy() created this thread, filled before that.
            HttpClientHelperModel model = HttpClientHelper.getStringFromPost(getActivity(), APPConfig.SERVER_LOCATION + API.PLACE_ORDER, params);
            // The result travels as message 273 through myHandler, so the toasts and widget
            // updates run on the handler's thread, not on this worker thread.
            Message ms = new Message();
            ms.obj = model;
            ms.what = 273;
            myHandler.sendMessage(ms);
        }
    }

}
