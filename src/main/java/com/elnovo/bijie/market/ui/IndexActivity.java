/*
 * Shows a list of market indexes, keeps their latest prices live, and lets the user sort by price
 * or by percentage change. On start, a delayed handler message triggers a pull-to-refresh, which
 * calls loadData; the HTTP result is filtered and passed to dealWithData. dealWithData splits the
 * rows into groups, computes each change and reapplies whichever sort is active. While the screen
 * is visible, a websocket feeds pushed prices into mSocketList through mHandler. A one-second
 * timer then copies those prices onto the matching rows and clears the buffer. Every update goes
 * through dataList, the list the adapter holds.
 */
package com.elnovo.bijie.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.CusHttpListener;
import com.elnovo.bijie.common.utils.Logger;
import com.elnovo.bijie.common.view.BijieWebSocketWorker;
import com.elnovo.bijie.common.widget.pulltorefresh.library.PullToRefreshBase;
import com.elnovo.bijie.common.widget.pulltorefresh.library.PullToRefreshListView;
import com.elnovo.bijie.common.widget.pulltorefresh.library.TransparentListView;
import com.elnovo.bijie.http.HttpUtils;
import com.elnovo.bijie.market.adapter.IndexListAdapter;
import com.elnovo.bijie.market.model.MarketModel;
import com.elnovo.bijie.market.model.MarketRoot;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页---指数列表
 */
public class IndexActivity extends BaseActivity {

	private PullToRefreshListView mPullView;
	private ListView mListView;

	private LinearLayout mLastPriceView;
	private ImageView mPriceImageView;
	private LinearLayout mChangeView;
	private ImageView mChangeImageView;

	private RelativeLayout head_left_click;

	/**
	 * Holds the rows in the order the server returned them at the last load; a sort that cycles
	 * back to normal copies it back into dataList.
	 */
	private List<MarketModel> tempList; // 数据交换缓存List
	private List<MarketModel> dataList; // 数据List
	private List<MarketModel> mSocketList; // Socket回调返回指数数据List
	/**
	 * closeDataList, notActiveDataList and noClosedataList are combined in that order whenever a
	 * sorted view is rebuilt, so rows without a price always come last.
	 */
	private ArrayList<MarketModel> closeDataList;// 有报价数据List
	private ArrayList<MarketModel> noClosedataList;// 无报价数据List
	private ArrayList<MarketModel> notActiveDataList;// 不能交易数据List

	private IndexListAdapter mAdapter;

	private BijieWebSocketWorker mSocket;// webSocket

	private Timer mRefreshTimer;// 定时器

	/**
	 * Each column's state cycles SORT_NORMAL, then SORT_FROM_UP_TO_DOWN, then
	 * SORT_FROM_DOWN_TO_UP, then back to SORT_NORMAL; at most one column is away from normal at a
	 * time.
	 */
	private int price_sort_state = SORT_NORMAL; // 现价排序状态
	private int change_sort_state = SORT_NORMAL;// 涨跌幅排序状态
	private static final int SORT_NORMAL = 0x1002;// 原始排序
	private static final int SORT_FROM_DOWN_TO_UP = 0x1003;// 从小到大排序
	private static final int SORT_FROM_UP_TO_DOWN = 0x1004;// 从大到小排序

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		initView();
		// Message 0 matches no named case in mHandler, so it takes the default branch and starts
		// the pull view's refresh.
		mHandler.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The timer and socket run only between onStart and onStop, so no pushes are handled while
		// the screen is hidden.
		startTimerTask();
		startWebSocket();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopWebSocket();
		stopTimerTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left_click:
			finish();
			break;
		case R.id.ll_last_price:
			sortByLastPrice();
			break;
		case R.id.ll_change:
			sortByChange();
			break;
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(IndexActivity.this,
					MarketDetailActivity.class);
			// The click position is shifted down by one to index dataList.
			intent.putExtra("mMarketModel", (Serializable) dataList.get(position - 1));

			// 把值传递出行情列表
			ArrayList<MarketModel> mList = new ArrayList<MarketModel>();
			for (int i = 0; i < dataList.size(); i++) {
				mList.add(dataList.get(i));
			}
			// A fresh ArrayList copy of the rows, in their current display order, goes into the
			// intent as a Serializable extra.
			intent.putExtra("MarketModelArray", mList);

			startActivity(intent);
		}
	};

	private void initView() {
		mPullView = (PullToRefreshListView) findViewById(R.id.mPullView);
		mLastPriceView = (LinearLayout) findViewById(R.id.ll_last_price);
		head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		mPriceImageView = (ImageView) findViewById(R.id.iv_price);
		mChangeView = (LinearLayout) findViewById(R.id.ll_change);
		mChangeImageView = (ImageView) findViewById(R.id.iv_change);

		mLastPriceView.setOnClickListener(this);
		mChangeView.setOnClickListener(this);
		head_left_click.setOnClickListener(this);

		dataList = new ArrayList<MarketModel>();
		mSocketList = new ArrayList<MarketModel>();
		tempList = new ArrayList<MarketModel>();
		closeDataList = new ArrayList<MarketModel>();
		noClosedataList = new ArrayList<MarketModel>();
		notActiveDataList = new ArrayList<MarketModel>();

		mPullView.setOnItemClickListener(onItemClickListener);
		// Both pull directions are enabled, but only pulling down does any work; onPullUpToRefresh
		// is empty.
		mPullView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullView.setBounceMode(PullToRefreshBase.BounceMode.PULL_END);
		mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<TransparentListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<TransparentListView> refreshView) {
				loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<TransparentListView> refreshView) {
			}
		});

		mListView = mPullView.getRefreshableView();
		mAdapter = new IndexListAdapter(this, R.layout.market_item_layout,
				dataList);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 行情数据
	 */
	public void loadData() {
		HashMap<String, String> params = new HashMap<String, String>();
		// With an empty productType and index set to "true", the request asks for the index list,
		// tagged with the client type and app version.
		params.put("productType", "");
		params.put("clientType", "android");
		params.put("versionCode", BaseActivity.versionName);
		params.put("index", "true");
		HttpUtils.get(API.RAISE_LIST, params, new CusHttpListener(IndexActivity.this) {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Logger.e("加载行情数据", result);
				// This local tempList shadows the field of the same name; the field is refilled
				// later, inside dealWithData.
				List<MarketModel> tempList = JSON.parseObject(result, MarketRoot.class).getData();
				// 没有data数组时按空列表处理
				if (tempList == null) {
					tempList = new LinkedList<MarketModel>();
				}
				List<MarketModel> indexList = new LinkedList<MarketModel>();
				// Only models with a non-empty indexId are kept. A model that throws while being
				// read is logged and skipped, so the rest still load.
				for (MarketModel model : tempList) {
					try {
						String indexId = model.getIndexId();
						if (StringUtil.isNotEmpty(indexId)) {
							indexList.add(model);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// dataList is cleared and refilled rather than replaced, because the adapter keeps
				// a reference to this exact list instance.
				dataList.clear();
				dataList.addAll(indexList);

				dealWithData(dataList);
				// The refresh indicator is closed on success here and on failure below, so a pull
				// never stays spinning.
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

	/** 启用定时器处理Socket推送数据 */
	private void startTimerTask() {
		// The null check stops repeated starts from creating a second timer. stopTimerTask nulls
		// the field, so the next onStart builds a new Timer, since a cancelled Timer cannot be
		// reused.
		if (mRefreshTimer == null) {
			mRefreshTimer = new Timer();
			mRefreshTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Timer tasks run on a background thread. Posting to the UI thread keeps
					// mSocketList and the adapter on the main thread, the same thread mHandler
					// uses to fill the buffer.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mSocketList.size() > 0) {
								setReceiveList();
							}
						}
					});
				}
			}, 0, 1000);
		}
	}

	/** 停止定时器处理Socket推送数据 */
	private void stopTimerTask() {
		if (mRefreshTimer != null) {
			mRefreshTimer.cancel();
			mRefreshTimer = null;
		}
	}

	/**
	 * 更新Socket推送数据
	 */
	private void setReceiveList() {
		/** 用推送的最新价更新列表 */
		if (dataList != null) {
			// For each row, the earliest buffered push with the same indexId supplies the new
			// close; the break ignores later pushes for that id in the same tick. Only close
			// changes, while change and the row order stay as computed at the last load.
			for (int i = 0; i < dataList.size(); i++) {
				MarketModel marketModel = dataList.get(i);
				for (final MarketModel socketModel : mSocketList) {

					if (marketModel.getIndexId().equals(socketModel.getIndexId())) {
						marketModel.setClose(socketModel.getClose());
						mAdapter.notifyDataSetChanged();
						break;
					}
				}

			}
		}
		mAdapter.notifyDataSetChanged();
		// The buffer is cleared after it is applied, so each push updates the rows once.
		mSocketList.clear();
	}

	/**
	 * 启动webSocket
	 */
	private void startWebSocket() {
		try {
			// Any previous socket is destroyed first, so a reconnect never leaves two connections
			// sending into mHandler.
			if (mSocket != null) {
				mSocket.destroy();
			}
			// 构建session
			mSocket = new BijieWebSocketWorker(
					new URI(APPConfig.INDEX_WEBSOCKET_LOCATION + "/!index"),
					new Draft_17(), mHandler);
			mSocket.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止webSocket
	 */
	private void stopWebSocket() {
		if (mSocket != null) {
			mSocket.destroy();
			mSocket = null;
		}
	}

	/**
	 * The Handler is created with the activity on the main thread, so it binds to the main looper.
	 * The socket worker sends its events through it.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BijieWebSocketWorker.ON_MESSAGE: // 收到Socket消息
				onReceiveMsg(msg.obj.toString());
				break;
			// On a RECONNECT request from the worker, the whole socket is rebuilt.
			case BijieWebSocketWorker.RECONNECT: // 重新启动webSocket
				startWebSocket();
				break;

			default:
				mPullView.startRefresh();
				break;
			}
			super.handleMessage(msg);
		}

	};

	private void onReceiveMsg(String msg) {
		Logger.e("BijieWebSocketWorker.ON_MESSAGE", "" + msg);
		try {

			JSONObject jsonObj = new JSONObject(msg);
			JSONObject k;
			// The message must be a JSON object whose "k" object carries the index id under "I"
			// and the latest price under "c". Any other shape throws JSONException, which is
			// logged, and the message is dropped.
			k = jsonObj.getJSONObject("k");

			MarketModel jsonModel = new MarketModel();

			jsonModel.setIndexId(k.getString("I")); // 指数I

			jsonModel.setClose(k.getString("c")); // 最新成交
			// Pushed prices wait here until the next timer tick applies them.
			mSocketList.add(jsonModel);

		} catch (JSONException x) {
			Logger.e("ON_MESSAGE", "Exception");
			x.printStackTrace();
		}
	}

	private void sortByLastPrice() {
		// Tapping the price column resets the change column's state and icon, so only one sort is
		// active.
		change_sort_state = SORT_NORMAL;
		mChangeImageView.setImageResource(R.drawable.xs_);
		switch (price_sort_state) {
		case SORT_NORMAL:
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

		case SORT_FROM_DOWN_TO_UP:
			if (dataList != null) {
				dataList.clear();
				// The third tap restores the server order saved in tempList.
				dataList.addAll(tempList);
				mAdapter.notifyDataSetChanged();
				mPriceImageView.setImageResource(R.drawable.xs_);
				price_sort_state = SORT_NORMAL;
			}
			break;

		case SORT_FROM_UP_TO_DOWN:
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

		default:
			break;
		}
	}

	private void sortByChange() {
		price_sort_state = SORT_NORMAL;
		mPriceImageView.setImageResource(R.drawable.xs_);
		switch (change_sort_state) {
		case SORT_NORMAL:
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

		case SORT_FROM_DOWN_TO_UP:
			if (dataList != null) {
				dataList.clear();
				dataList.addAll(tempList);
				mAdapter.notifyDataSetChanged();
				mChangeImageView.setImageResource(R.drawable.xs_);
				change_sort_state = SORT_NORMAL;
			}
			break;

		case SORT_FROM_UP_TO_DOWN:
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

		default:
			break;
		}
	}

	/**
	 * Each comparison parses close as a float. A non-numeric close throws out of Collections.sort,
	 * and the catch below logs it and ends the sort.
	 */
	private void sortByPrice(int type, ArrayList<MarketModel> dataList) {
		if (dataList != null) {
			try {
				if (type == SORT_FROM_UP_TO_DOWN) {

					// 按最新成交降序
					Collections.sort(dataList, new Comparator<MarketModel>() {

						@Override
						public int compare(MarketModel lhs, MarketModel rhs) {
							Logger.e("lhs", "" + lhs.getClose());
							Logger.e("rhs", "" + rhs.getClose());
							return Float.compare(Float.parseFloat(rhs.getClose()), Float
									.parseFloat(lhs.getClose()));

						}
					});

				} else if (type == SORT_FROM_DOWN_TO_UP) {

					// 按最新成交升序
					Collections.sort(dataList, new Comparator<MarketModel>() {

						@Override
						public int compare(MarketModel lhs, MarketModel rhs) {

							Logger.e("lhs", "" + lhs.getClose());
							Logger.e("rhs", "" + rhs.getClose());
							return Float.compare(Float.parseFloat(lhs.getClose()), Float.parseFloat(rhs.getClose()));

						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("sortByPrice", "Exception");
			}
		}

	}

	private void sortByChange(int type, ArrayList<MarketModel> dataList) {
		if (dataList != null) {
			try {
				if (type == SORT_FROM_UP_TO_DOWN) {

					// 按涨跌幅降序
					Collections.sort(dataList, new Comparator<MarketModel>() {

						@Override
						public int compare(MarketModel lhs, MarketModel rhs) {
							// The change values compared here are the doubles set by
							// setChangeValue.
							return Double.compare(rhs.getChange(), lhs.getChange());
						}
					});
				} else if (type == SORT_FROM_DOWN_TO_UP) {

					// 按涨跌幅升序
					Collections.sort(dataList, new Comparator<MarketModel>() {

						@Override
						public int compare(MarketModel lhs, MarketModel rhs) {
							return Double.compare(lhs.getChange(), rhs.getChange());
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 
	 * 处理数据
	 * 
	 * @param list
	 */
	private void dealWithData(List<MarketModel> list) {

		try {

			// list is normally dataList itself. Copying it first keeps the rows safe when dataList
			// is cleared and refilled below.
			ArrayList<MarketModel> cacheList = new ArrayList<MarketModel>();
			cacheList.addAll(list);
			tempList.clear();
			tempList.addAll(cacheList);

			noClosedataList.clear();
			notActiveDataList.clear();
			closeDataList.clear();

			for (MarketModel model : cacheList) {
				// A null close sends the row to the no-price group, which sorted views append
				// after every other row.
				if (model.getClose() == null) {
					noClosedataList.add(model);
					continue;
				}
				closeDataList.add(model);
			}

			closeDataList = setChangeValue(closeDataList);

			// A price sort is checked before a change sort. Each sort method resets the other
			// column, so at most one branch applies.
			if (price_sort_state != SORT_NORMAL) {

				sortByPrice(price_sort_state, closeDataList);

				switch (price_sort_state) {
				case SORT_NORMAL:
					mPriceImageView.setImageResource(R.drawable.xs_);
					break;
				case SORT_FROM_DOWN_TO_UP:
					mPriceImageView.setImageResource(R.drawable.sx);
					break;
				case SORT_FROM_UP_TO_DOWN:
					mPriceImageView.setImageResource(R.drawable.xs);
					break;
				default:
					break;
				}

				dataList.clear();
				dataList.addAll(closeDataList);
				dataList.addAll(notActiveDataList);
				dataList.addAll(noClosedataList);

			} else if (change_sort_state != SORT_NORMAL) {

				sortByChange(change_sort_state, closeDataList);
				switch (change_sort_state) {
				case SORT_NORMAL:
					mChangeImageView.setImageResource(R.drawable.xs_);
					break;
				case SORT_FROM_DOWN_TO_UP:
					mChangeImageView.setImageResource(R.drawable.sx);
					break;
				case SORT_FROM_UP_TO_DOWN:
					mChangeImageView.setImageResource(R.drawable.xs);
					break;
				default:
					break;
				}

				dataList.clear();
				dataList.addAll(closeDataList);
				dataList.addAll(notActiveDataList);
				dataList.addAll(noClosedataList);

			} else {

				// With no active sort, the rows are shown in the order just loaded.
				dataList.clear();
				dataList.addAll(tempList);
			}

			mAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * 设置涨跌幅
	 * 
	 * @param dataList
	 */
	private ArrayList<MarketModel> setChangeValue(ArrayList<MarketModel> dataList) {
		try {
			for (MarketModel item : dataList) {
				// Worked example: close 105 with prevClose 100 gives (105 − 100) / 100 × 100 =
				// 5.0. If parsing throws, the catch ends the loop and later items keep their old
				// change.
				float close = Float.parseFloat(item.getClose());
				// An inactive row or one with a zero close gets a change of 0.
				if (!item.isActive()) {
					item.setChange(0.0);
					continue;
				} else if (close == 0) {
					item.setChange(0.0);
					continue;
				} else {

					double prevClose = item.getPrevClose();
					double change = (close - prevClose) / prevClose * 100;
					item.setChange(change);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dataList;
	}

}
