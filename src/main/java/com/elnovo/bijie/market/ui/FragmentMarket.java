/*
 * Shows a market quote list and a strip of index quotes, keeps both current from HTTP loads and
 * two WebSocket streams, and offers a portfolio-only view. loadData fetches all rows, sends rows
 * with an index id to indexList and the rest to dataList, then dealWithData splits dataList into
 * buckets, computes percent change and reapplies whichever sort is active. Each socket's handler
 * buffers pushed closes, and a one-second timer for each stream merges that buffer into its list
 * on the UI thread. In portfolio mode dataList is cut down to the symbols held by OptionalUtils,
 * and a five-second poll refreshes that list. onStart and setIsChecked(true) open the sockets and
 * timers, and onStop and setIsChecked(false) close them.
 */
package com.elnovo.bijie.market.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.CusHttpListener;
import com.elnovo.bijie.common.utils.Logger;
import com.elnovo.bijie.common.utils.OptionalUtils;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.view.BijieWebSocketWorker;
import com.elnovo.bijie.common.widget.pulltorefresh.library.PullToRefreshBase;
import com.elnovo.bijie.common.widget.pulltorefresh.library.PullToRefreshListView;
import com.elnovo.bijie.common.widget.pulltorefresh.library.TransparentListView;
import com.elnovo.bijie.http.HttpUtils;
import com.elnovo.bijie.market.adapter.MarketIndexListAdapter;
import com.elnovo.bijie.market.adapter.MarketListAdapter;
import com.elnovo.bijie.market.model.MarketModel;
import com.elnovo.bijie.market.model.MarketRoot;
import com.elnovo.bijie.market.model.ProjectType;
import com.elnovo.bijie.raise.ui.TimePopWindow;
import com.elnovo.bijie.user.ui.FeedbackActivity;
import com.elnovo.bijie.user.ui.LoginActivity;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.drafts.Draft_17;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMarket extends Fragment {
    private TextView mTitleTextView, mOptionalTextView, mTypeTextView;
    private ImageView mTypeImageView, mPriceImageView, mChangeImageView;
    private PullToRefreshListView mPullView;
    private ListView mListView;
    private ListView index_list;
    private MarketListAdapter mAdapter;
    private MarketIndexListAdapter mIndexAdapter;
    private TimePopWindow mTimePopWindow;
    private OptionPopupWindow mOptionPopupWindow;
    private View mRightView, mTypeView, mLastPriceView, mChangeView, mTopLinearLayout;
    private LinearLayout linear_index, linear_index_genduo;


    /**
     * Types shown in the type popup. LoadProjectType fills it and puts a "全部" entry at element 0.
     * compleNumber writes a per-type row count into each entry and then overwrites element 0's
     * count with the total.
     */
    private List<ProjectType> mProjectTypeArray;
    //原始顺序的数组
    private ArrayList<MarketModel> tempList;
    //可交易并且收盘价不为空的排序后的列表
    private ArrayList<MarketModel> closeDataList;
    // 收盘价为null的
    private ArrayList<MarketModel> noClosedataList;
    // 详情中is_active为false的
    private ArrayList<MarketModel> notActiveDataList;
    // 各类型数量总和
    private int sumType;
    // 行情数据集合
    private List<MarketModel> dataList;
    //指数行情数据集合
    private List<MarketModel> indexList;

    /**
     * Auto-scroll timer for the index strip. loadData creates it only while it is null and index
     * rows exist. onStop cancels it and sets it to null so the next load can create a new one.
     */
    private Timer timer;//添加计时器
    /**
     * Position the index strip auto-scrolls to. Only the auto-scroll step changes it, on the UI
     * thread.
     */
    private int index;//开始的位置
    /**
     * Passed to TimePopWindow on every rebuild, so the chosen type stays marked after the type
     * list reloads.
     */
    private int typeIndex;//类型弹窗选中的位置
    /**
     * Main quote stream. startWebSocket destroys the previous worker before it creates a new one,
     * so at most one main worker is live at a time.
     */
    private BijieWebSocketWorker mSocket;
    private BijieWebSocketWorker mIndexSocket;

    /**
     * Runs the portfolio poll. Each of these three timers is created only while null, and
     * stopTimerTask cancels it and sets it back to null.
     */
    private Timer mOptionalTimer;
    private Timer mRefreshTimer;
    private Timer mRefreshIndexTimer;
    /**
     * Set once by initReceiver and unregistered in onDestroy.
     */
    private NetReceiver mNetReceiver;
    // 行情数据
    private List<MarketModel> mSocketList;
    // 行情指数数据
    private List<MarketModel> mIndexSocketList;

    /**
     * Id of the type picked in the popup. While it is empty the request sends "" and loadData also
     * refreshes projectTypeList.
     */
    private String productType;

    //判断当前页面是否选中
    private boolean isChecked = true;
    //当前页面是否显示自选
    private boolean isOptional = false;

    /**
     * A price sort click resets change_sort_state and a change sort click resets price_sort_state,
     * so at most one of the two is off SORT_NORMAL. dealWithData checks price first. Each click
     * moves a state from NORMAL to descending, then to ascending, then back to NORMAL.
     */
    private int price_sort_state = SORT_NORMAL;
    private int change_sort_state = SORT_NORMAL;

    // 原始排序
    private static final int SORT_NORMAL = 0x1002;
    // 升序
    private static final int SORT_FROM_DOWN_TO_UP = 0x1003;
    // 降序
    private static final int SORT_FROM_UP_TO_DOWN = 0x1004;

    /**
     * Sent by LoadProjectType after it rebuilds mProjectTypeArray, so that the popup is rebuilt
     * and the counts are redone through mHandler.
     */
    private static final int RESET_ABOUT_TYPE = 0x1010;


    /**
     * Handles the main stream. A push is only buffered here, and the refresh timer applies it
     * later. A RECONNECT from the worker replaces the socket with a fresh one.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESET_ABOUT_TYPE:
                    // 页面已离开时类型列表的回复不再重建弹窗
                    if (getActivity() == null) {
                        break;
                    }
                    initPopuwindow();
                    compleNumber();
                    break;
                case BijieWebSocketWorker.ON_MESSAGE: // 收到推送消息
                    onReceiveMsg(msg.obj.toString());
                    break;
                case BijieWebSocketWorker.RECONNECT: // 重新连接
                    startWebSocket();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Same role as mHandler, but for the index stream. Pushes go to mIndexSocketList, and
     * reconnects recreate mIndexSocket.
     */
    Handler mIndexHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BijieWebSocketWorker.ON_MESSAGE: // 收到推送消息
                    onReceiveIndexMsg(msg.obj.toString());
                    break;
                case BijieWebSocketWorker.RECONNECT: // 重新连接
                    startIndexWebSocket();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The order of calls matters. preInit creates the lists before initListView hands them to the
     * adapters, and the views must be found before listeners are set. Sockets that init opens here
     * are replaced when onStart calls the same start methods again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market, container, false);
        preInit();
        initView(view);
        initListener();
        init();
        return view;
    }

    private void preInit() {
        dataList = new ArrayList<MarketModel>();
        indexList = new ArrayList<MarketModel>();
        mSocketList = new ArrayList<MarketModel>();
        mIndexSocketList = new ArrayList<MarketModel>();
        mProjectTypeArray = new ArrayList<ProjectType>();
        // Creates the four bucket lists that dealWithData and the sort clicks read. Later code
        // clears and refills them but never reassigns tempList, noClosedataList or
        // notActiveDataList.
        initArrayList();
    }


    private void initView(View view) {
        mTitleTextView = (TextView) view.findViewById(R.id.tv_title_market);
        mOptionalTextView = (TextView) view.findViewById(R.id.tv_title_optional);
        mRightView = view.findViewById(R.id.rl_right);
        mTypeView = view.findViewById(R.id.ll_type);
        mTypeTextView = (TextView) view.findViewById(R.id.tv_type);
        mTypeImageView = (ImageView) view.findViewById(R.id.iv_type);
        mLastPriceView = view.findViewById(R.id.ll_last_price);
        mPriceImageView = (ImageView) view.findViewById(R.id.iv_price);
        mChangeView = view.findViewById(R.id.ll_change);
        mChangeImageView = (ImageView) view.findViewById(R.id.iv_change);
        mTopLinearLayout = view.findViewById(R.id.ll_top);
        mPullView = (PullToRefreshListView) view.findViewById(R.id.mPullView);
        index_list = (ListView) view.findViewById(R.id.index_list);
        linear_index = (LinearLayout) view.findViewById(R.id.linear_index);
        linear_index_genduo = (LinearLayout) view.findViewById(R.id.linear_index_genduo);
    }

    private void initListener() {
        mTitleTextView.setOnClickListener(onClickListener);
        mOptionalTextView.setOnClickListener(onClickListener);
        mRightView.setOnClickListener(onClickListener);
        mTypeView.setOnClickListener(onClickListener);
        mLastPriceView.setOnClickListener(onClickListener);
        mChangeView.setOnClickListener(onClickListener);
        linear_index_genduo.setOnClickListener(onClickListener);
    }

    /**
     * Starts the index refresh timer but not the quote refresh timer. onStart and
     * setIsChecked(true) start both.
     */
    private void init() {
        initListView();
        initReceiver();
        startWebSocket();
        startIndexWebSocket();
        startIndexTimerTask();
    }

    private void initListView() {
        // 行情
        mPullView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullView.setBounceMode(PullToRefreshBase.BounceMode.PULL_END);
        mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<TransparentListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<TransparentListView> refreshView) {
                loadData(isOptional);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<TransparentListView> refreshView) {
            }
        });
        // On this list the item listeners read dataList at position - 1, so position 0 is not a
        // data row.
        mListView = mPullView.getRefreshableView();
        mListView.setOnItemClickListener(onItemClickListener);
        mListView.setOnItemLongClickListener(onItemLongClickListener);
        // The code changes dataList and indexList only in place with clear/addAll and then calls
        // notifyDataSetChanged. Assigning a new list to either field would cut these adapters off
        // from later updates.
        mAdapter = new MarketListAdapter(getActivity(), R.layout.market_item_layout, dataList);
        mListView.setAdapter(mAdapter);

        //指数行情
        index_list.setOnItemClickListener(onIndexItemClickListener);
        mIndexAdapter = new MarketIndexListAdapter(getActivity(), R.layout.index_market_item_layout, indexList);
        index_list.setAdapter(mIndexAdapter);
    }

    /**
     * Market tab: sets the mode back at once and reloads. Portfolio tab: without a user id it
     * opens login. Otherwise optionalList switches the mode, but only once the server replies. The
     * type button toggles the popup, which exists only after the type list has loaded.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_title_market:
                    mTitleTextView.setBackgroundResource(R.drawable.shape_left_button_true);
                    mOptionalTextView.setBackgroundResource(R.drawable.shape_right_button_false);
                    isOptional = false;
                    loadData(isOptional);
                    linear_index.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_title_optional:
                    if (StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {
                        optionalList();
                        linear_index.setVisibility(View.GONE);
                    }
                    break;
                case R.id.rl_right:
                    if (StringUtil.isNotEmpty(SharedPreferencesManager.getUserId())) {
                        startActivity(new Intent(getActivity(), FeedbackActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.ll_type:
                    if (mTimePopWindow != null) {
                        if (!mTimePopWindow.isShowing()) {
                            mTimePopWindow.showAsDropDown(mTopLinearLayout);
                            mTypeImageView.setBackgroundResource(R.drawable.ups);
                        } else {
                            mTimePopWindow.dismiss();
                            mTypeImageView.setBackgroundResource(R.drawable.down);
                        }
                    }
                    break;
                case R.id.ll_last_price:
                    sortByLastPrice();
                    break;
                case R.id.ll_change:
                    sortByChange();
                    break;
                case R.id.linear_index_genduo://指数更多
                    startActivity(new Intent(getActivity(), IndexActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reloads and reopens both streams and their refresh timers whenever the fragment becomes
     * visible. Sockets opened earlier in init are destroyed and replaced, and the timers are not
     * duplicated because of their null checks.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadData(isOptional);
        startWebSocket();
        startTimerTask();
        startIndexWebSocket();
        startIndexTimerTask();
    }

    /**
     * Besides the sockets and the three refresh timers, also stops the index auto-scroll timer.
     * setIsChecked(false) leaves that timer running.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopWebSocket();
        stopTimerTask();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        // Needs the activity. It pairs with the single registration in initReceiver.
        if (mNetReceiver != null) {
            getActivity().unregisterReceiver(mNetReceiver);
        }
        super.onDestroy();
    }

    private void initArrayList() {
        tempList = new ArrayList<MarketModel>();
        closeDataList = new ArrayList<MarketModel>();
        noClosedataList = new ArrayList<MarketModel>();
        notActiveDataList = new ArrayList<MarketModel>();
    }

    /**
     * 统计类型
     */
    private ArrayList<MarketModel> projectTypeList = new ArrayList<MarketModel>();

    /**
     * For each type, counts the rows whose product type equals the type id and adds that count to
     * sumType. Element 0 then takes sumType. Example: with three A rows and one B row, A shows 3,
     * B shows 1 and element 0 shows 4, as long as element 0 matches no row. In portfolio mode the
     * whole portfolio is counted, with no type filter. An empty type array fails at get(0), and a
     * row with a null product type fails partway through. Both errors are only logged, so counts
     * can be left partly updated.
     */
    private void compleNumber() {
        try {
            sumType = 0;
            ArrayList<MarketModel> list;
            if (isOptional) {
                list = OptionalUtils.getOptionalList();
            } else {
                list = new ArrayList<MarketModel>();
                list.addAll(projectTypeList);
            }

            if (list != null && mProjectTypeArray != null) {
                for (int j = 0; j < mProjectTypeArray.size(); j++) {
                    int sum = 0;
                    ProjectType projectType = mProjectTypeArray.get(j);
                    for (int i = 0; i < list.size(); i++) {
                        MarketModel marketModel = list.get(i);
                        if (marketModel.getProductType().equals(projectType.getId())) {
                            sum += 1;
                        }
                    }
                    sumType += sum;
                    projectType.setCum(sum);
                    // Removing and re-adding at j puts the same object back at the same index, so
                    // the loop index stays valid.
                    mProjectTypeArray.remove(j);
                    mProjectTypeArray.add(j, projectType);
                }

                ProjectType pt = mProjectTypeArray.get(0);
                pt.setCum(sumType);
                mProjectTypeArray.remove(0);
                mProjectTypeArray.add(0, pt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new popup on each type reload. Picking a row records the position, label and type
     * id, then reloads in the current mode. Closing the popup in any way sets the arrow back to
     * down.
     */
    private void initPopuwindow() {
        mTimePopWindow = new TimePopWindow(getActivity(), mProjectTypeArray, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeIndex = position;
                mTypeTextView.setText(mProjectTypeArray.get(position).getName());
                mTimePopWindow.changeChecked(position);
                mTimePopWindow.dismiss();
                productType = mProjectTypeArray.get(position).getId();
                loadData(isOptional);
            }
        }, typeIndex);
        mTimePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTypeImageView.setBackgroundResource(R.drawable.down);
            }
        });
    }

    /**
     * Requested by loadData only while mProjectTypeArray is empty, so after one successful reply
     * the types are not fetched again. Entries named "指数" are dropped from the reply before "全部"
     * is put first.
     */
    private void LoadProjectType() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", SharedPreferencesManager.getTOKEN());
        params.put("userId", SharedPreferencesManager.getUserId());
        HttpUtils.post(API.PROJECT_TYPE_LIST, params, new CusHttpListener(getActivity()) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Logger.e("获取行情类型列表", result);
                List<ProjectType> list = JSON.parseArray(result, ProjectType.class);
                List<ProjectType> removeList = new LinkedList<ProjectType>();
                for (ProjectType model : list) {
                    if ("指数".equals(model.getName())) {
                        removeList.add(model);
                    }
                }
                list.removeAll(removeList);
                mProjectTypeArray.clear();
                mProjectTypeArray.addAll(list);
                // “全部”固定放在第一位
                mProjectTypeArray.add(0, new ProjectType("全部"));
                // Hands the rebuild to mHandler, which skips it if the fragment has lost its
                // activity by the time the message runs.
                mHandler.sendEmptyMessage(RESET_ABOUT_TYPE);
            }

            @Override
            public void onFailture(int httpCode, String msg) {
                super.onFailture(httpCode, msg);
                Logger.e("LoadProjectType", "fail");
            }
        });
    }

    /**
     * Runs every five seconds from mOptionalTimer, and does work only in portfolio mode. It skips
     * while the long-press popup is open, so the row held by that popup is not refiltered away.
     * With no user id it clicks the market tab, which switches the page back.
     */
    private void getOptionalList() {
        if (isOptional) {
            if (mOptionPopupWindow != null && mOptionPopupWindow.isShowing()) {
                return;
            }
            if (StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
                if (getActivity() != null) {
                    // The Thread object serves only as a Runnable here. runOnUiThread calls its
                    // run, which runs the inner runnable on the UI thread, and no thread is
                    // started.
                    getActivity().runOnUiThread(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mTitleTextView.performClick();
                        }
                    }));
                }
                return;
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userId", SharedPreferencesManager.getUserId());
            params.put("token", SharedPreferencesManager.getTOKEN());
            HttpUtils.post(API.Portfolios, params, new CusHttpListener(getActivity()) {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        Log.e("resOptionalList", "" + result);
                        MarketRoot root = JSON.parseObject(result, MarketRoot.class);
                        ArrayList<MarketModel> portfoliosList = (ArrayList<MarketModel>) root.getData();
                        OptionalUtils.setOptionalList(portfoliosList);
                        // Filtering starts from dataList as it stands, so a poll can only drop
                        // rows. A symbol newly added to the portfolio shows up after the next
                        // loadData.
                        if (dataList != null && isOptional) {
                            ArrayList<MarketModel> list = optionalListFilter();
                            dataList.clear();
                            dataList.addAll(list);
                            dealWithData(dataList);
                            compleNumber();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailture(int httpCode, String msg) {
                    super.onFailture(httpCode, msg);
                    Logger.e("getOptionalList", "fail");
                }
            });
        }
    }

    /**
     * Fetches the portfolio and only then switches the tab look and sets isOptional. If the
     * request fails, or the reply's data is not an ArrayList (the ClassCastException is caught),
     * the mode stays as it was.
     */
    private void optionalList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", SharedPreferencesManager.getUserId());
        params.put("token", SharedPreferencesManager.getTOKEN());
        HttpUtils.post(API.Portfolios, params, new CusHttpListener(getActivity()) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    MarketRoot root = JSON.parseObject(result, MarketRoot.class);
                    ArrayList<MarketModel> portfoliosList = (ArrayList<MarketModel>) root.getData();
                    OptionalUtils.setOptionalList(portfoliosList);
                    mTitleTextView.setBackgroundResource(R.drawable.shape_left_button_false);
                    mOptionalTextView.setBackgroundResource(R.drawable.shape_right_button_true);
                    isOptional = true;
                    if (dataList != null && isOptional) {
                        ArrayList<MarketModel> list = optionalListFilter();
                        dataList.clear();
                        dataList.addAll(list);
                        dealWithData(dataList);
                        compleNumber();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailture(int httpCode, String msg) {
                super.onFailture(httpCode, msg);
                Logger.e("optionalList", "fail");
            }
        });
    }


    /**
     * Keeps dataList order and keeps only rows whose symbol appears in the optional list. A symbol
     * listed twice there adds the row twice, and an empty optional list, or none after logout,
     * gives an empty result.
     */
    private ArrayList<MarketModel> optionalListFilter() {
        ArrayList<MarketModel> optionalList = OptionalUtils.getOptionalList();
        ArrayList<MarketModel> tempList = new ArrayList<MarketModel>();
        // 已退出登录时没有自选列表
        if (optionalList == null) {
            return tempList;
        }

        // Nested scan that costs rows times portfolio entries. A row whose symbol is null fails
        // here.
        for (MarketModel marketModel : dataList) {
            for (MarketModel optionalModel : optionalList) {
                if (marketModel.getSymbol().equals(optionalModel.getSymbol())) {
                    tempList.add(marketModel);
                }
            }
        }
        return tempList;
    }


    /**
     * Sorted states show active rows with a close first, in price order, then inactive rows, then
     * rows with no close. They use the buckets from the last dealWithData. Example: closes 3, 10,
     * 7 show as 10, 7, 3 on the first click, as 3, 7, 10 on the second, and back as 3, 10, 7 from
     * tempList on the third.
     */
    private void sortByLastPrice() { // 成交价排序
        change_sort_state = SORT_NORMAL;
        mChangeImageView.setImageResource(R.drawable.xs_);
        switch (price_sort_state) {
            case SORT_NORMAL: // 原始排序，改为降序
                if (dataList != null) {
                    sortByPrice(SORT_FROM_UP_TO_DOWN, closeDataList);
                    dataList.clear();
                    dataList.addAll(closeDataList);
                    dataList.addAll(notActiveDataList);
                    dataList.addAll(noClosedataList);
                    mAdapter.notifyDataSetChanged();
                    mPriceImageView.setImageResource(R.drawable.xs);
                    price_sort_state = SORT_FROM_UP_TO_DOWN;
                }
                break;
            case SORT_FROM_DOWN_TO_UP: // 升序排序，恢复原始
                if (dataList != null) {
                    dataList.clear();
                    dataList.addAll(tempList);
                    mAdapter.notifyDataSetChanged();
                    mPriceImageView.setImageResource(R.drawable.xs_);
                    price_sort_state = SORT_NORMAL;
                }
                break;
            case SORT_FROM_UP_TO_DOWN: // 降序排序，改升序
                if (dataList != null) {
                    sortByPrice(SORT_FROM_DOWN_TO_UP, closeDataList);
                    dataList.clear();
                    dataList.addAll(closeDataList);
                    dataList.addAll(notActiveDataList);
                    dataList.addAll(noClosedataList);
                    mAdapter.notifyDataSetChanged();
                    mPriceImageView.setImageResource(R.drawable.sx);
                    price_sort_state = SORT_FROM_DOWN_TO_UP;
                }
                break;
        }

    }

    /**
     * Same three-state cycle and bucket order as sortByLastPrice, but keyed on the change values
     * that setChangeValue stored. The price state and icon are reset first.
     */
    private void sortByChange() {// 涨跌幅排序
        price_sort_state = SORT_NORMAL;
        mPriceImageView.setImageResource(R.drawable.xs_);
        switch (change_sort_state) {
            case SORT_NORMAL: // 原始排序，改为降序
                if (dataList != null) {
                    sortByChange(SORT_FROM_UP_TO_DOWN, closeDataList);
                    dataList.clear();
                    dataList.addAll(closeDataList);
                    dataList.addAll(notActiveDataList);
                    dataList.addAll(noClosedataList);
                    mAdapter.notifyDataSetChanged();
                    mChangeImageView.setImageResource(R.drawable.xs);
                    change_sort_state = SORT_FROM_UP_TO_DOWN;

                }
                break;
            case SORT_FROM_DOWN_TO_UP: // 升序排序，恢复原始
                if (dataList != null) {
                    dataList.clear();
                    dataList.addAll(tempList);
                    mAdapter.notifyDataSetChanged();
                    mChangeImageView.setImageResource(R.drawable.xs_);
                    change_sort_state = SORT_NORMAL;
                }
                break;
            case SORT_FROM_UP_TO_DOWN: // 降序排序，改升序
                if (dataList != null) {
                    sortByChange(SORT_FROM_DOWN_TO_UP, closeDataList);
                    dataList.clear();
                    dataList.addAll(closeDataList);
                    dataList.addAll(notActiveDataList);
                    dataList.addAll(noClosedataList);
                    mAdapter.notifyDataSetChanged();
                    mChangeImageView.setImageResource(R.drawable.sx);
                    change_sort_state = SORT_FROM_DOWN_TO_UP;
                }
                break;
        }
    }

    /**
     * loadData行情
     */
    public void loadData(final boolean isOptional) {
        // 页面未选中或未依附Activity时不加载
        if (!isChecked || getActivity() == null) {
            return;
        }
        Logger.e("LoadData", "加载行情数据");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("productType", StringUtil.isEmpty(productType) ? "" : productType);
        params.put("clientType", "android");
        params.put("versionCode", BaseActivity.versionName);
        params.put("index", "true");
        HttpUtils.get(API.RAISE_LIST, params, new CusHttpListener(getActivity()) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Logger.e("加载行情数据", result);
                MarketRoot root = JSON.parseObject(result, MarketRoot.class);
                List<MarketModel> tempList = root.getData();
                // 没有data数组时按空列表处理
                if (tempList == null) {
                    tempList = new ArrayList<MarketModel>();
                }
                dataList.clear();
                indexList.clear();
                for (MarketModel model : tempList) {
                    try {
                        if (StringUtil.isNotEmpty(model.getIndexId())) {
                            indexList.add(model);
                        } else {
                            dataList.add(model);
                        }
                    } catch (Exception e) {
                        dataList.add(model);
                    }
                }
                if (StringUtil.isEmpty(productType)) {
                    projectTypeList.clear();
                    projectTypeList.addAll(dataList);
                }

                // Applied before dealWithData, so the buckets and tempList only ever hold
                // portfolio rows in portfolio mode.
                if (dataList != null && isOptional) {
                    ArrayList<MarketModel> list = optionalListFilter();
                    dataList.clear();
                    dataList.addAll(list);
                }

                dealWithData(dataList);
                if (mProjectTypeArray == null || mProjectTypeArray.size() == 0) {
                    LoadProjectType();
                }
                // Runs right after LoadProjectType is requested, so on the first load the counts
                // are computed again when RESET_ABOUT_TYPE arrives.
                compleNumber();
                //指数行情为空判断
                if (indexList == null || indexList.size() <= 0) {
                    linear_index.setVisibility(View.GONE);
                } else {
                    if (!isOptional) {
                        linear_index.setVisibility(View.VISIBLE);
                    } else {
                        linear_index.setVisibility(View.GONE);
                    }
                    mIndexAdapter.notifyDataSetChanged();
                    //添加一个计时器
                    if (timer == null) {
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            public void run() {
                                // 列表只能在主线程滚动
                                index_list.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        index++;
                                        if (index >= index_list.getCount()) {
                                            index = 0;
                                        }
                                        index_list.smoothScrollToPosition(index);//滚动到index对应的位置
                                    }
                                });
                            }
                        }, 3000L, 3000L);//延迟与间隔都是3秒
                    }
                }
                // Also called on failure, so the pull-down spinner stops either way.
                mPullView.onRefreshComplete();
            }

            @Override
            public void onFailture(int httpCode, String msg) {
                super.onFailture(httpCode, msg);
                Logger.e("loadData", "fail");
                mPullView.onRefreshComplete();
            }
        });
    }

    /**
     * Every caller passes dataList itself. The method reads only from its own copies, so clearing
     * and refilling dataList below loses nothing. Its checks run in order: a null close puts a row
     * in the no-close bucket even if it is inactive, an inactive row goes to the inactive bucket,
     * and every other row goes to the bucket that gets sorted. If no sort is active, dataList is
     * restored in the order it was received.
     */
    private void dealWithData(List<MarketModel> list) {
        try {
            ArrayList<MarketModel> cacheList = new ArrayList<MarketModel>();
            cacheList.addAll(list);
            tempList.clear();
            tempList.addAll(cacheList);
            noClosedataList.clear();
            notActiveDataList.clear();
            closeDataList.clear();
            for (MarketModel model : cacheList) {
                if (model.getClose() == null) {
                    noClosedataList.add(model);
                } else if (!model.isActive()) {// 存在不可交易时
                    notActiveDataList.add(model);
                } else {
                    closeDataList.add(model);
                }
            }
            // Change must be computed before a change sort runs, because the comparator reads only
            // the stored value.
            closeDataList = setChangeValue(closeDataList);
            if (price_sort_state != SORT_NORMAL) {
                sortByPrice(price_sort_state, closeDataList);
                switch (price_sort_state) {
                    case SORT_FROM_UP_TO_DOWN:
                        mPriceImageView.setImageResource(R.drawable.xs);
                        break;
                    case SORT_FROM_DOWN_TO_UP:
                        mPriceImageView.setImageResource(R.drawable.sx);
                        break;
                    case SORT_NORMAL:
                        mPriceImageView.setImageResource(R.drawable.xs_);
                        break;
                }
                dataList.clear();
                dataList.addAll(closeDataList);
                dataList.addAll(notActiveDataList);
                dataList.addAll(noClosedataList);
            } else if (change_sort_state != SORT_NORMAL) {
                sortByChange(change_sort_state, closeDataList);
                switch (change_sort_state) {
                    case SORT_FROM_UP_TO_DOWN:
                        mChangeImageView.setImageResource(R.drawable.xs);
                        break;
                    case SORT_FROM_DOWN_TO_UP:
                        mChangeImageView.setImageResource(R.drawable.sx);
                        break;
                    case SORT_NORMAL:
                        mChangeImageView.setImageResource(R.drawable.xs_);
                        break;
                }
                dataList.clear();
                dataList.addAll(closeDataList);
                dataList.addAll(notActiveDataList);
                dataList.addAll(noClosedataList);
            } else {
                dataList.clear();
                dataList.addAll(tempList);
            }
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * change = (close - prevClose) / prevClose * 100. For example, close 10.5 with prevClose 10
     * gives 5.0. Inactive rows and a close of 0 get 0. A close that does not parse ends the loop,
     * and the exception is logged, so later rows keep their old change. A prevClose of 0 with a
     * nonzero close gives an infinite value in double arithmetic, not an exception.
     */
    private ArrayList<MarketModel> setChangeValue(ArrayList<MarketModel> dataList) {
        try {
            for (MarketModel item : dataList) {
                float close = Float.parseFloat(item.getClose());
                if (!item.isActive()) {
                    item.setChange(0.00D);
                    continue;
                }
                if (close == 0) {
                    item.setChange(0.00D);
                    continue;
                }
                double prevClose = item.getPrevClose();
                double change = (close - prevClose) / prevClose * 100;
                item.setChange(change);
            }
            return dataList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Equal values compare as 0, so rows with equal values keep their order. Any exception,
     * including a close that does not parse, is only logged and leaves the list as it stands.
     */
    private void sortByPrice(int sortState, ArrayList<MarketModel> dataList) {
        if (dataList != null) {
            try {
                switch (sortState) {
                    case SORT_FROM_UP_TO_DOWN: // 降序
                        Collections.sort(dataList, new Comparator<MarketModel>() {
                            @Override
                            public int compare(MarketModel lhs, MarketModel rhs) {
                                // Passing rhs first reverses the natural order, which gives a
                                // descending sort.
                                return Float.compare(Float.parseFloat(rhs.getClose()), Float.parseFloat(lhs.getClose()));
                            }
                        });
                        break;
                    case SORT_FROM_DOWN_TO_UP: // 升序
                        Collections.sort(dataList, new Comparator<MarketModel>() {
                            @Override
                            public int compare(MarketModel lhs, MarketModel rhs) {
                                return Float.compare(Float.parseFloat(lhs.getClose()), Float.parseFloat(rhs.getClose()));
                            }
                        });
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares stored doubles only, so no parsing happens here. Double.compare ranks NaN above
     * every number and positive infinity above every finite value, and equal values keep their
     * relative order.
     */
    private void sortByChange(int sortState, ArrayList<MarketModel> dataList) {
        if (dataList != null) {
            try {
                switch (sortState) {
                    case SORT_FROM_UP_TO_DOWN: // 降序
                        Collections.sort(dataList, new Comparator<MarketModel>() {
                            @Override
                            public int compare(MarketModel lhs, MarketModel rhs) {
                                return Double.compare(rhs.getChange(), lhs.getChange());
                            }
                        });
                        break;
                    case SORT_FROM_DOWN_TO_UP: // 升序
                        Collections.sort(dataList, new Comparator<MarketModel>() {
                            @Override
                            public int compare(MarketModel lhs, MarketModel rhs) {
                                return Double.compare(lhs.getChange(), rhs.getChange());
                            }
                        });
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Setting each timer back to null is what lets startTimerTask and startIndexTimerTask create
     * new timers later. The index auto-scroll timer is not handled here.
     */
    private void stopTimerTask() {
        if (mOptionalTimer != null) {
            mOptionalTimer.cancel();
            mOptionalTimer = null;
        }
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
        if (mRefreshIndexTimer != null) {
            mRefreshIndexTimer.cancel();
            mRefreshIndexTimer = null;
        }
    }

    /**
     * mOptionalTimer polls the optional list every 5 seconds from the UI thread. mRefreshTimer
     * applies buffered price pushes on the UI thread once per second, and only when some have
     * arrived.
     */
    private void startTimerTask() {
        if (mOptionalTimer == null) {
            mOptionalTimer = new Timer();
            mOptionalTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // 请求在主线程发出，断网提示只能在主线程弹出
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getOptionalList();
                            }
                        });
                    }
                }
            }, 0, 5000L);
        }
        if (mRefreshTimer == null) {
            mRefreshTimer = new Timer();
            mRefreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mSocketList.size() > 0) {
                                    setReceiveList();
                                }
                            }
                        });
                    }
                }
            }, 0, 1000L);
        }
    }

    /**
     * Applies buffered index pushes once per second on the UI thread, and only when some have
     * arrived.
     */
    private void startIndexTimerTask() {
        if (mRefreshIndexTimer == null) {
            mRefreshIndexTimer = new Timer();
            mRefreshIndexTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mIndexSocketList.size() > 0) {
                                    setReceiveIndexList();
                                }
                            }
                        });
                    }
                }
            }, 0, 1000L);
        }
    }

    /**
     * Also called on each RECONNECT message. A bad URI or a connect error is only logged, which
     * leaves mSocket as the worker destroyed above or as a new worker that did not connect.
     */
    private void startWebSocket() {
        try {
            if (mSocket != null) {
                mSocket.destroy();
            }
            mSocket = new BijieWebSocketWorker(new URI(APPConfig.WEBSOCKET_LOCATION + "/!1dStat"), new Draft_17(), mHandler);
            mSocket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startIndexWebSocket() {
        try {
            if (mIndexSocket != null) {
                mIndexSocket.destroy();
            }
            mIndexSocket = new BijieWebSocketWorker(new URI(APPConfig.INDEX_WEBSOCKET_LOCATION + "/!index"), new Draft_17(), mIndexHandler);
            mIndexSocket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets both workers to null so that a later start does not destroy them a second time.
     */
    private void stopWebSocket() {
        if (mSocket != null) {
            mSocket.destroy();
            mSocket = null;
        }
        if (mIndexSocket != null) {
            mIndexSocket.destroy();
            mIndexSocket = null;
        }
    }

    /**
     * The push is a JSON array: element 0 is taken as the symbol and element 4 as the close, and
     * other fields are ignored. Messages that are not arrays or are too short are logged and
     * dropped.
     */
    private void onReceiveMsg(String msg) {
        Logger.e("BijieWebSocketWorker.ON_MESSAGE", "" + msg);
        try {
            JSONArray jsonArr = new JSONArray(msg);
            MarketModel jsonModel = new MarketModel();
            jsonModel.setSymbol(jsonArr.getString(0));
            jsonModel.setClose(jsonArr.getString(4));
            mSocketList.add(jsonModel);
        } catch (Exception x) {
            Logger.e("ON_MESSAGE", "Exception");
            x.printStackTrace();
        }
    }


    /**
     * Expects an object whose "k" member holds "I", matched against the index id, and "c", the
     * close. Only JSON errors are caught.
     */
    private void onReceiveIndexMsg(String msg) {
        Logger.e("BijieWebSocketWorker.ON_MESSAGE", "" + msg);
        try {
            JSONObject jsonObj = new JSONObject(msg);
            JSONObject k = jsonObj.getJSONObject("k");
            MarketModel jsonModel = new MarketModel();
            jsonModel.setIndexId(k.getString("I"));
            jsonModel.setClose(k.getString("c"));
            mIndexSocketList.add(jsonModel);
        } catch (JSONException x) {
            Logger.e("ON_MESSAGE", "Exception");
            x.printStackTrace();
        }
    }


    private void setReceiveList() {
        // Applies the batch buffered since the last one-second tick, then empties the buffer. For
        // each row the last buffered message with a matching symbol wins. The change used by the
        // change sort is recomputed from the new closes.
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                MarketModel marketModel = dataList.get(i);
                for (MarketModel socketModel : mSocketList) {
                    if (marketModel.getSymbol().equals(socketModel.getSymbol())) {
                        marketModel.setClose(socketModel.getClose());
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        // closeDataList holds the same row objects as dataList, so its change values come from the
        // closes written above. Rows are not re-sorted, so a sorted view keeps its order until the
        // next sort click or load.
        setChangeValue(closeDataList);
        mAdapter.notifyDataSetChanged();
        mSocketList.clear();
    }

    /**
     * 设置指数推送
     */
    private void setReceiveIndexList() {
        if (indexList != null) {
            for (int i = 0; i < indexList.size(); i++) {
                MarketModel marketModel = indexList.get(i);
                for (MarketModel socketModel : mIndexSocketList) {
                    if (marketModel.getIndexId().equals(socketModel.getIndexId())) {
                        marketModel.setClose(socketModel.getClose());
                        mIndexAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        mIndexAdapter.notifyDataSetChanged();
        mIndexSocketList.clear();
    }


    // 点击listview的
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), MarketDetailActivity.class);
            intent.putExtra("mMarketModel", (Serializable) dataList.get(position - 1));
            ArrayList<MarketModel> mList = new ArrayList<MarketModel>();
            for (int i = 0; i < dataList.size(); i++) {
                mList.add(dataList.get(i));
            }
            intent.putExtra("MarketModelArray", mList);
            getActivity().startActivity(intent);
        }
    };
    //指数listview的点击方法
    private AdapterView.OnItemClickListener onIndexItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), MarketDetailActivity.class);
            intent.putExtra("mMarketModel", (Serializable) indexList.get(position));
            ArrayList<MarketModel> mList = new ArrayList<MarketModel>();
            for (int i = 0; i < indexList.size(); i++) {
                mList.add(indexList.get(i));
            }
            intent.putExtra("MarketModelArray", mList);
            getActivity().startActivity(intent);
        }
    };
    // 设置  长按
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (isOptional) {
                if (mOptionPopupWindow == null) {
                    mOptionPopupWindow = new OptionPopupWindow(getActivity());
                }
                MarketModel marketModel = dataList.get(position - 1);
                mOptionPopupWindow.setData(marketModel);
                mOptionPopupWindow.showAsDropDown(view);
                return true;
            }
            return false;
        }
    };

    /**
     * Menu for one portfolio row. The top option is hidden on each show, so only delete is
     * offered. The transparent background, together with focusable and outside-touchable, lets a
     * tap outside close the popup.
     */
    class OptionPopupWindow extends PopupWindow {
        private View view, deleteTextView, topTextView;
        private MarketModel model;

        public OptionPopupWindow(Context context) {
            view = LayoutInflater.from(context).inflate(R.layout.popupwindow_optional, null, false);
            init(view);
        }

        private void init(View view) {
            deleteTextView = view.findViewById(R.id.tv_delete);
            topTextView = view.findViewById(R.id.tv_top);
            deleteTextView.setOnClickListener(onClickListener);
            topTextView.setOnClickListener(onClickListener);
            ColorDrawable dw = new ColorDrawable(0x00000000);
            setContentView(view);
            setBackgroundDrawable(dw);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setOutsideTouchable(true);
        }

        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_delete:
                        deleteOptional(model);
                        break;
                    default:
                        break;
                }
                // Runs for any option, right after the delete request is sent and not after its
                // reply. The delete's own success handler refilters the list again when it lands.
                loadData(isOptional);
                dismiss();
            }
        };

        @Override
        public void showAsDropDown(View anchor) {
            super.showAsDropDown(anchor);
            topTextView.setVisibility(View.GONE);
        }

        /**
         * Must be called before the popup is shown, because delete acts on the row stored here.
         */
        public void setData(MarketModel model) {
            this.model = model;
        }
    }

    /**
     * Asks the server to remove the row's symbol. A reply with success true removes the symbol
     * from OptionalUtils, and in portfolio mode refilters and recounts. dealWithData runs on every
     * success. A reply with success false shows the server's msg. Parse errors are only logged.
     */
    private void deleteOptional(final MarketModel model) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", SharedPreferencesManager.getUserId());
        params.put("token", SharedPreferencesManager.getTOKEN());
        params.put("symbol", model.getSymbol());
        HttpUtils.post(API.DeletePortfolios, params, new CusHttpListener(getActivity()) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    Logger.e("addRes", "" + result);
                    JSONObject obj = new JSONObject(result);
                    boolean status = obj.getBoolean("success");
                    if (status) {
                        OptionalUtils.deleteOptional(model);
                        if (dataList != null && isOptional) {
                            ArrayList<MarketModel> list = optionalListFilter();
                            dataList.clear();
                            dataList.addAll(list);
                            compleNumber();
                        }
                        dealWithData(dataList);
                    } else {
                        ToastManager.show(getActivity(), "" + obj.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailture(int httpCode, String msg) {
                super.onFailture(httpCode, msg);
                Logger.e("deleteOptional", "fail" + "   " + httpCode);
            }
        });
    }

    /**
     * Drives the page when its tab is selected or left. Turning it off closes the sockets and
     * refresh timers and makes loadData and NetReceiver do nothing, but the index auto-scroll
     * timer keeps running.
     */
    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
        if (isChecked) {
            loadData(isOptional);
            startWebSocket();
            startTimerTask();
            startIndexWebSocket();
            startIndexTimerTask();
        } else {
            stopWebSocket();
            stopTimerTask();
        }
    }

    /**
     * Registered once per fragment, although the view may be created again; onDestroy unregisters
     * it.
     */
    private void initReceiver() {
        if (mNetReceiver == null) {
            mNetReceiver = new NetReceiver();
            getActivity().registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * While the tab is selected and started, every connected network in the list triggers a
     * restart of both sockets. Each restart replaces the previous one, so the result is still one
     * socket per stream. A hidden or stopped tab keeps its sockets closed; setIsChecked(true) and
     * onStart open them again.
     */
    public class NetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("fragmentMarketNet", "fragmentMarketNet");
            // 获得网络连接服务
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getAllNetworkInfo returns an array here and is checked for null and for being empty
            // before the loop.
            NetworkInfo[] infoArr = manager.getAllNetworkInfo();
            if (infoArr != null && infoArr.length > 0) {
                for (NetworkInfo info : infoArr) {
                    // 判断当前网络是否已经连接
                    if (info.isConnected() && isChecked && isResumed()) {
                        startWebSocket();
                        startIndexWebSocket();
                        Log.e("fragmentMarketNet", "startSocket");
                    }
                }


            }

        }
    }
}
