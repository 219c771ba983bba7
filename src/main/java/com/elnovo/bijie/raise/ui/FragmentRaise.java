/*
 * Shows a pull-to-refresh list of raise projects. The list is fetched by POST from the market-list
 * endpoint and parsed with fastjson into RaiseRoot. onCreateView builds the views and then calls
 * loadData, whose success callback filters the rows in place through setAdaptet and binds them;
 * onRefresh repeats the load. mRaiseRoot is shared by the load callback, the adapter and the
 * item-click handler, which reads the same filtered list the adapter shows. A header button opens
 * feedback when a user id is stored and login otherwise.
 */
package com.elnovo.bijie.raise.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.view.XListView;
import com.elnovo.bijie.raise.model.RaiseModel;
import com.elnovo.bijie.raise.model.RaiseRoot;
import com.elnovo.bijie.user.ui.FeedbackActivity;
import com.elnovo.bijie.user.ui.LoginActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public class FragmentRaise extends Fragment implements XListView.IXListViewListener {

	private View view;
	private CommonAdapter<RaiseModel> comm;
	private Typeface typeFace;
	private XListView raise_list_view;
	private LinearLayout linear_null;
	protected RaiseRoot mRaiseRoot;

	private HttpUtils mHttpUtils;

	private HttpHandler mHttpHandler;

	private RelativeLayout head_right_click;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.postcard_fragment_raise, container,false);
		// The font is loaded once per view creation and reused by every row bind for the code,
		// price and number fields.
		typeFace = Typeface.createFromAsset(getActivity().getAssets(),"fonts/DIN1451.ttf");
		mHttpUtils = new HttpUtils();
		// initView must run before loadData, because the request callbacks use raise_list_view and
		// linear_null.
		initView();
		loadData();
		return view;
	}

	/*
	 * 初始化控件
	 */
	private void initView(){

		linear_null = (LinearLayout) view.findViewById(R.id.linear_null);

		raise_list_view = (XListView) view.findViewById(R.id.raise_list_view);
		raise_list_view.setXListViewListener(this);
		// Paging is switched off, which matches the empty onLoadMore; only pull-to-refresh reloads
		// the list.
		raise_list_view.setPullLoadEnable(false);

		head_right_click = (RelativeLayout) view.findViewById(R.id.head_right_click);

		//点击监听
		raise_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), RaiseDetailsActivity.class);
				// Tap positions are offset by one ahead of the data rows, so a tap at position 1
				// reads row 0. The rows are the list that setAdaptet filtered in place, so these
				// indices line up with what the adapter shows.
				intent.putExtra("RaiseModel", mRaiseRoot.getRows().get(position-1));
				startActivity(intent);
			}
		});

		//点击意见反馈
		head_right_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-empty stored user id counts as logged in.
				if(StringUtil.isNotEmpty(SharedPreferencesManager.getUserId())){
					startActivity(new Intent(getActivity(), FeedbackActivity.class));
				}else{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 加载行情数据
	 */
	private void loadData() {
		Log.d("LoadData", "加载行情数据");
		// Cancelling the previous handler before storing the new one means a quick second refresh
		// drops the older request instead of letting both write mRaiseRoot.
		if (mHttpHandler != null) {
			mHttpHandler.cancel();
		}

		mHttpHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST,
				APPConfig.SERVER_LOCATION+API.MARKET_LIST,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("众筹查询列表", responseInfo.result);
						// A parse exception is turned into a null root, so the empty-state branch
						// below treats it the same as a missing body.
						try {
							mRaiseRoot = JSON.parseObject(responseInfo.result, RaiseRoot.class);
						} catch (Exception e) {
							mRaiseRoot = null;
						}
						// A null or unparsable body or zero rows shows the empty view and drops the
						// earlier rows, so a tap never reads rows that are no longer there.
						if(mRaiseRoot!=null && mRaiseRoot.getRows()!=null && mRaiseRoot.getRows().size()>0){
							setAdaptet();
							linear_null.setVisibility(View.GONE);
						}else{
							raise_list_view.setAdapter(null);
							linear_null.setVisibility(View.VISIBLE);
						}

						// Both branches end the refresh and load-more indicators; onFailure does
						// the same without touching the rows already shown.
						raise_list_view.stopRefresh();
						raise_list_view.stopLoadMore();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						raise_list_view.stopRefresh();
						raise_list_view.stopLoadMore();
					}
				});
	}

	/**
	 * Removes rows whose trimmed status is 10, 60, 70 or 71 from mRaiseRoot's own list, then binds
	 * an adapter over that same list; rows with an empty status are kept. For example, statuses
	 * [20, 10, 30] leave [20, 30].
	 */
	public void setAdaptet(){
		//过滤掉状态为10、60、70、71的产品
		Iterator<RaiseModel> iter = mRaiseRoot.getRows().iterator();
		while (iter.hasNext()) {
			RaiseModel project = iter.next();
			if(StringUtil.isNotEmpty(project.getProjectStatus()) && (project.getProjectStatus().trim().equals("10") ||
					project.getProjectStatus().trim().equals("60") || project.getProjectStatus().trim().equals("70") ||
					project.getProjectStatus().trim().equals("71"))){
				iter.remove();
			}
		}

		comm = new CommonAdapter<RaiseModel>(getActivity(), R.layout.postcard_item_list_raise, mRaiseRoot.getRows()){

			@Override
			public void convert(ViewHolder helper, RaiseModel item) {
				try {
					TextView code = (TextView)helper.getView(R.id.code);
					TextView price = (TextView)helper.getView(R.id.price);
					TextView number = (TextView)helper.getView(R.id.number);
					TextView text_state = (TextView)helper.getView(R.id.state);
					code.setTypeface(typeFace);
					price.setTypeface(typeFace);
					number.setTypeface(typeFace);
					helper.setText(R.id.code, item.getProductCode());
					helper.setText(R.id.name, item.getProjectName());

					String state = item.getProjectStatus();
					// Statuses 41 and 42 share one label, as do 45 and 50; a status outside these
					// cases leaves the state text as it was.
					switch (state) {
					case "20":			//预热中
						text_state.setText("预热中");
						text_state.setTextColor(Color.parseColor("#ff5252"));
						text_state.setBackgroundResource(R.drawable.button_red_envelope);
						break;
					case "30":			//配售中
						text_state.setText("配售中");
						text_state.setTextColor(Color.parseColor("#008fdb"));
						text_state.setBackgroundResource(R.drawable.border_style_blue);
						break;
					case "31":			//待申购
						text_state.setText("待申购");
						text_state.setTextColor(Color.parseColor("#ff5252"));
						text_state.setBackgroundResource(R.drawable.button_red_envelope);
						break;
					case "40":			//申购中
						text_state.setText("申购中");
						text_state.setTextColor(Color.parseColor("#008fdb"));
						text_state.setBackgroundResource(R.drawable.border_style_blue);
						break;
					case "41":			//待摇号
						text_state.setText("待摇号");
						text_state.setTextColor(Color.parseColor("#999999"));
						text_state.setBackgroundResource(R.drawable.border_style);
						break;
					case "42":			//待摇号
						text_state.setText("待摇号");
						text_state.setTextColor(Color.parseColor("#999999"));
						text_state.setBackgroundResource(R.drawable.border_style);
						break;
					case "45":			//已成功
						text_state.setText("已成功");
						text_state.setTextColor(Color.parseColor("#999999"));
						text_state.setBackgroundResource(R.drawable.border_style);
						break;
					case "50":			//已成功
						text_state.setText("已成功");
						text_state.setTextColor(Color.parseColor("#999999"));
						text_state.setBackgroundResource(R.drawable.border_style);
						break;
					}
					DecimalFormat df=new DecimalFormat("0.00");
					// Status 30 shows the placing price and every other status shows the
					// distribute price, both formatted to two decimals, so 12.5 becomes 12.50.
					if("30".equals(state)){
						helper.setText(R.id.price, df.format(Double.parseDouble(item.getFtPlacingPrice())));
					}else{
						helper.setText(R.id.price, df.format(Double.parseDouble(item.getFtDistributePrice())));
					}

					// The number shown is what remains of the distribute count. With 1000
					// distributed and 300 placed it shows 700, and with no placed count it shows
					// 1000.
					if(StringUtil.isEmpty(item.getBgPlacingNum())){
						helper.setText(R.id.number, String.valueOf(Integer.parseInt(item.getDistributeNum())));
					}else{
						helper.setText(R.id.number, String.valueOf(Integer.parseInt(item.getDistributeNum())-Integer.parseInt(item.getBgPlacingNum())));
					}

				} catch (Exception e) {
					// Any parse or lookup failure in this row is only printed, leaving in place
					// the fields that earlier steps already set.
					e.printStackTrace();
				}
			}
		};
		raise_list_view.setAdapter(comm);
	}

	@Override
	public void onRefresh() {
		loadData();
		// The indicators stop right away without waiting for the response, and the header shows
		// the current time as HH:mm, such as 14:05.
		raise_list_view.stopRefresh();
		raise_list_view.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		raise_list_view.setRefreshTime(sdf.format(new Date(System
				.currentTimeMillis())));
	}

	@Override
	public void onLoadMore() {
	}

}
