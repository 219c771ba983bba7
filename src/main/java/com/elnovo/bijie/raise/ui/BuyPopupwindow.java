/*
 * Shows a full-width popup for buying units of a crowdfunding project, with an on-screen digit
 * keypad, plus and minus buttons, and live totals. The constructor binds the views, sets the
 * purchase cap `max` from the project status and purchase type, and starts `loadRaiseDetails`.
 * Only when that request succeeds does it attach `mTextWatcher` and call `UserMoney`. Each edit of
 * `edit_number` then runs through the watcher, which clamps to `max` and recomputes the total, fee
 * and grand total. The buy button checks quantity and balance against those displayed texts before
 * `loadData` posts the order.
 */
package com.elnovo.bijie.raise.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.utils.XHttp;
import com.elnovo.bijie.common.volley.fragment.LoadingFragment;
import com.elnovo.bijie.raise.model.RaiseModel;
import com.elnovo.bijie.user.ui.UserDistributionActivity;
import com.elnovo.bijie.user.ui.UserRaiseRecordActivity;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single click listener serves every keypad key, the plus and minus icons, the quota row and the
 * buy button, dispatching on the view id.
 */
public class BuyPopupwindow extends PopupWindow implements View.OnClickListener {
	private View conentView;
	private Activity buy_context;
	private TextView total_price, text_price, max_number, text_ftSubscriptionRate,
			number, total_free, jia_shuxufei, projectName, text_shenggounumer;
	private EditText edit_number;
	private ImageView image_jia, image_jian;
	/**
	 * Last quantity parsed by the watcher; it keeps its old value when the field is emptied.
	 */
	private int num;
	/**
	 * Purchase cap: -1 means uncapped, which the watcher tests with `max > -1` and the buy button
	 * with `max < 0`; a cap of 0 makes the buy button do nothing.
	 */
	private int max;
	private Button buy_button;
	private RaiseModel raiseModel;
	/**
	 * Available balance formatted to two decimals; the buy check reads the same value back from
	 * `total_free`.
	 */
	private String frees;
	private Typeface typeFace;
	private XHttp xHttp;
	// 加载中Dialog
	private LoadingFragment ld;
	private FragmentManager fragmentManagers;
	private LinearLayout linear_allocation;
	// 键盘输入
	private Button one, two, three, four, five, six, seven, eight, nine, zero;
	// 退格
	private LinearLayout back;
	/**
	 * Fee-rate source loaded by `loadRaiseDetails`; it stays null until that request succeeds,
	 * which is why the watcher is attached only afterwards.
	 */
	private RaiseModel raiseDetails;
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public BuyPopupwindow(final Activity context, FragmentManager fragmentManager, RaiseModel raiseModels, String maxs) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		conentView = inflater.inflate(R.layout.postcard_buy_popup_dialog, null);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		buy_context = context;
		fragmentManagers = fragmentManager;
		raiseModel = raiseModels;
		typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/DIN1451.ttf");
		ld = LoadingFragment.getInitialize();
		xHttp = new XHttp(buy_context);

		// 导入布局
		setContentView(conentView);

		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体可点击
		setFocusable(true);

		// 设置可点击窗口之外的屏幕
		setOutsideTouchable(true);

		// 刷新状态
		update();

		// 设置PopupWindow背景颜色

		ColorDrawable dw = new ColorDrawable(Color.parseColor("#ffffff"));
		setBackgroundDrawable(dw);

		// 设置动画
		setAnimationStyle(android.R.style.Animation_Dialog);
		setAnimationStyle(R.style.mDetail_style);
		total_price = (TextView) conentView.findViewById(R.id.total_price);

		text_price = (TextView) conentView.findViewById(R.id.price);

		edit_number = (EditText) conentView.findViewById(R.id.edit_number);

		image_jia = (ImageView) conentView.findViewById(R.id.image_jia);

		image_jian = (ImageView) conentView.findViewById(R.id.image_jian);

		buy_button = (Button) conentView.findViewById(R.id.buy_button);

		max_number = (TextView) conentView.findViewById(R.id.max_number);

		text_ftSubscriptionRate = (TextView) conentView
				.findViewById(R.id.text_ftSubscriptionRate);

		number = (TextView) conentView.findViewById(R.id.number);

		total_free = (TextView) conentView.findViewById(R.id.total_free);
		linear_allocation = (LinearLayout) conentView.findViewById(R.id.linear_allocation);

		jia_shuxufei = (TextView) conentView.findViewById(R.id.jia_shuxufei);
		projectName = (TextView) conentView.findViewById(R.id.projectName);
		text_shenggounumer = (TextView) conentView.findViewById(R.id.text_shenggounumer);

		one = (Button) conentView.findViewById(R.id.one);
		two = (Button) conentView.findViewById(R.id.two);
		three = (Button) conentView.findViewById(R.id.three);
		four = (Button) conentView.findViewById(R.id.four);
		five = (Button) conentView.findViewById(R.id.five);
		six = (Button) conentView.findViewById(R.id.six);
		seven = (Button) conentView.findViewById(R.id.seven);
		eight = (Button) conentView.findViewById(R.id.eight);
		nine = (Button) conentView.findViewById(R.id.nine);
		zero = (Button) conentView.findViewById(R.id.zero);

		back = (LinearLayout) conentView.findViewById(R.id.back);

		projectName.setText(raiseModel.getProjectName());
		//数字键盘
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
		five.setOnClickListener(this);
		six.setOnClickListener(this);
		seven.setOnClickListener(this);
		eight.setOnClickListener(this);
		nine.setOnClickListener(this);
		zero.setOnClickListener(this);
		back.setOnClickListener(this);

		// 为单价赋值
		text_price.setText(raiseModel.getFtDistributePrice());

		image_jian.setOnClickListener(this);

		image_jia.setOnClickListener(this);

		buy_button.setOnClickListener(this);
		linear_allocation.setOnClickListener(this);

		// 设置字体
		max_number.setTypeface(typeFace);
		text_price.setTypeface(typeFace);
		number.setTypeface(typeFace);
		text_ftSubscriptionRate.setTypeface(typeFace);
		total_price.setTypeface(typeFace);
		total_free.setTypeface(typeFace);
		edit_number.setTypeface(typeFace);
		jia_shuxufei.setTypeface(typeFace);

		// Status "40" uses the "我要申购" label and caps only for purchase type "1"; any other status
		// always caps at `maxs` and shows the quota row with the "我要认购" label.
		if ("40".equals(raiseModel.getProjectStatus()))// 两种，一种非配售一种配售
		{//这里会根据购买类型显示金额
			linear_allocation.setVisibility(View.GONE);
			buy_button.setText("我要申购");
			if ("1".equals(raiseModel.getFtPurchaseType())) {
				linear_allocation.setVisibility(View.VISIBLE);
				text_shenggounumer.setText("您最多可购买");
				max = Integer.parseInt(maxs);
				max_number.setText(maxs);
			} else {
				linear_allocation.setVisibility(View.GONE);
				text_shenggounumer.setText("您最多可购买");
				// Uncapped: the quota row is hidden, so tapping it cannot copy a quota into the
				// field.
				max = -1;
			}

		} else {
			max = Integer.parseInt(maxs);
			linear_allocation.setVisibility(View.VISIBLE);
			text_shenggounumer.setText("你有配售额度");
			max_number.setText(maxs);
			buy_button.setText("我要认购");

		}
		// The request is asynchronous, so the price text set below is already in place by the time
		// the watcher first reads it.
		loadRaiseDetails();
		// The unit price is shown with two decimals, for example "12.5" becomes "12.50"; the
		// watcher multiplies this displayed text, not the raw model price.
		DecimalFormat df = new DecimalFormat("0.00");
		//判断是否是配售类的，配售类的价格不同
		if ("30".equals(raiseModel.getProjectStatus())) {
			text_price.setText(df.format(Double.parseDouble(raiseModel.getFtPlacingPrice())));
		} else {
			text_price.setText(df.format(Double.parseDouble(raiseModel.getFtDistributePrice())));
		}
	}

	/*
	 * 加载众筹详情（手续费率），成功后再启用输入监听
	 */
	private void loadRaiseDetails() {
		// The response is parsed as a `RaiseModel` and read only for its placing and subscription
		// fee rates.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("projectId", raiseModel.getProjectId());
		xHttp.post(API.RAISE_DETAILS, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("加载众筹详情数据", responseInfo.result);
				raiseDetails = JSON.parseObject(responseInfo.result, RaiseModel.class);
				// The watcher needs raiseDetails for the fee rate, so it is attached only after the
				// details load succeeds. Until then, keypad edits do not update the totals.
				edit_number.addTextChangedListener(mTextWatcher);
				// `TYPE_NULL` keeps the system keyboard from opening, so the quantity changes only
				// through the buttons in this popup.
				edit_number.setInputType(InputType.TYPE_NULL);
				UserMoney();

			}

			@Override
			public void onFailure(HttpException e, String s) {
				// On failure only the stack trace is printed: the watcher is never attached and
				// the balance is never loaded, so totals stay as laid out.
				e.printStackTrace();
			}
		});
	}

	/**
	 * Posts the stored user id and token, and on success writes the "free" amount to `total_free`
	 * with two decimals; failures are ignored. It runs once after the details load and again after
	 * a successful purchase.
	 */
	public void UserMoney() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
		params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
		xHttp.post(API.USER_MONEY, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("用户资金:", responseInfo.result);
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					double free = Double.parseDouble(object.getString("free"));

					DecimalFormat df = new DecimalFormat("0.00");
					frees = df.format(free);
					total_free.setText(frees);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
	}

	private void loadData() {
		// The loading dialog stays up until one of the callbacks below dismisses it; every path
		// through them does so.
		ld.show(fragmentManagers, "加载中...");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
		params.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
		params.addQueryStringParameter("projectId", raiseModel.getProjectId());
		// 配售（状态30）按配售价购买，与显示的单价一致
		params.addQueryStringParameter("price", "30".equals(raiseModel.getProjectStatus()) ? raiseModel.getFtPlacingPrice() : raiseModel.getFtDistributePrice());
		// The quantity is sent as the field's text, which the watcher has already clamped to
		// `max`.
		params.addQueryStringParameter("num", edit_number.getText().toString());
		xHttp.post(API.RAISE_BUY, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("购买众筹：", responseInfo.result);

				try {
					JSONObject object = new JSONObject(responseInfo.result);
					String success = object.getString("success");
					//根据判断后弹出提示框
					if ("true".equals(success)) {

						ToastManager.show(buy_context, "购买成功");
						buy_context.sendBroadcast(new Intent(APPConfig.LOGOUT_MONEY_DATA));//刷新用户信息
						UserMoney();
						//赋值并刷新额度
						max = max - Integer.parseInt(edit_number.getText().toString());
						//更新显示额度
						max_number.setText(String.valueOf(max));
						Intent intent;
						// Status "40" with purchase type "1", and every status other than "40",
						// open the raise-record screen; status "40" with any other type opens the
						// distribution screen.
						if ("40".equals(raiseModel.getProjectStatus())) {
							if ("1".equals(raiseModel.getFtPurchaseType())) {
								intent = new Intent(buy_context, UserRaiseRecordActivity.class);
							} else {
								intent = new Intent(buy_context, UserDistributionActivity.class);
							}
						} else {
							intent = new Intent(buy_context, UserRaiseRecordActivity.class);
						}

						buy_context.startActivity(intent);
						// The popup is dismissed before the loading dialog, after the next screen
						// has been started.
						dismiss();
						ld.dismiss();
					} else {
						//弹出购买失败
						String desc = new JSONObject(responseInfo.result).getString("desc");
						ToastManager.show(buy_context, desc);
						ld.dismiss();
					}

				} catch (JSONException e) {
					// A body that is not valid JSON, or lacks "success" or "desc", ends here with
					// a generic busy message.
					e.printStackTrace();
					ToastManager.show(buy_context, "系统繁忙，稍后再试");
					ld.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				ld.dismiss();
				ToastManager.show(buy_context, "系统繁忙，稍后再试");
			}

		});
	}

	@Override
	public void onClick(View v) {
		// The outer catch swallows any parse failure from the branches below, so a bad text leaves
		// the state unchanged and shows no message.
		try {
			String quantity = edit_number.getText().toString();
			switch (v.getId()) {
				// 购买按钮
				case R.id.buy_button:
					// Capped path: the quantity must be non-zero and non-empty, and the displayed
					// balance must cover the displayed total before the order is posted.
					if (max > 0) {
						if ("0".equals(quantity) || StringUtil.isEmpty(quantity)) {
							ToastManager.show(buy_context, "请先选择数量");
						} else {

							// Both sides are parsed from the on-screen texts; if either fails to
							// parse, the outer catch ends the tap without buying.
							if (Double.parseDouble(total_free.getText().toString()) < Double.parseDouble(total_price.getText().toString())) {
								ToastManager.show(buy_context, "可用余额不足，请及时充值");
							} else if (max <= 0) {
								ToastManager.show(buy_context, "无配售额度");
							} else {
								loadData();
							}
						}

					}
					// Uncapped path: the same quantity and balance checks apply, with no quota
					// test.
					if (max < 0) {
						if ("0".equals(quantity) || StringUtil.isEmpty(quantity)) {
							ToastManager.show(buy_context, "请先选择数量");
						} else {

							if (Double.parseDouble(total_free.getText().toString()) < Double.parseDouble(total_price.getText().toString())) {
								ToastManager.show(buy_context, "可用余额不足，请及时充值");
							} else {
								loadData();
							}
						}
					}
					break;
				case R.id.back:
					// Removes the last digit and never leaves the field empty, e.g. "123" becomes
					// "12" and "7" becomes "0".
					String s = edit_number.getText().toString();
					if (s.length() > 1) {
						edit_number.setText(s.substring(0, s.length() - 1));
					} else {
						edit_number.setText("0");
					}
					break;
				case R.id.one:
					// Parsing the appended text as an int drops the leading zero, so "0" followed
					// by 5 becomes "5" rather than "05". A digit that would take the quantity past
					// the int range throws, and the catch below leaves the quantity unchanged.
					edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + one.getText().toString())));
					break;
				case R.id.two:
					edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + two.getText().toString())));
					break;
				case R.id.three:
					edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + three.getText().toString())));
					break;
				case R.id.four:
					edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + four.getText().toString())));
					break;
				case R.id.five:
					edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + five.getText().toString())));
					break;
				case R.id.six:
					edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + six.getText().toString())));
					break;
				case R.id.seven:
					edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + seven.getText().toString())));
					break;
				case R.id.eight:
					edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + eight.getText().toString())));
					break;
				case R.id.nine:
					edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + nine.getText().toString())));
					break;
				case R.id.zero:
					// Appending zero to "0" parses back to 0, so the field stays "0".
					edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + zero.getText().toString())));
					break;
				//配售
				case R.id.linear_allocation:
					// Copies the shown quota into the field; the watcher then recomputes the
					// totals for it.
					edit_number.setText(max_number.getText().toString());
					break;
				// Decrements but never goes below 0; an empty field becomes "0".
				case R.id.image_jian:
					try {
						if (StringUtil.isNotEmpty(quantity)) {
							int i = Integer.parseInt(quantity);
							//如果大于0
							if (i > 0) {
								i = i - 1;
								edit_number.setText(String.valueOf(i));
							} else {
								edit_number.setText("0");
							}

						} else if (StringUtil.isEmpty(quantity)) {
							edit_number.setText("0");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Increments with no cap check here; if the result passes `max`, the watcher
				// resets it to `max`.
				case R.id.image_jia:
					try {
						if (StringUtil.isNotEmpty(quantity)) {

							int i = Integer.parseInt(quantity);
							i = i + 1;
							edit_number.setText(String.valueOf(i));
							image_jia.setImageResource(R.drawable.plus_activation);
							image_jian.setImageResource(R.drawable.minus_activation);
						} else {
							// An empty field starts at 1 instead of being parsed.
							edit_number.setText("1");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recomputes the displayed totals from the field text on every change; it is active only after
	 * the fee details load.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// The minus icon switches to its inactive look whenever the text is exactly "0".
			if ("0".equals(s.toString())) {
				image_jian.setImageResource(R.drawable.minus);
			} else {
				image_jian.setImageResource(R.drawable.minus_activation);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if ("0".equals(s.toString())) {
				image_jian.setImageResource(R.drawable.minus);
			} else {
				image_jian.setImageResource(R.drawable.minus_activation);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Detach the watcher first: the setText calls below would re-enter afterTextChanged
			// and recurse. It is re-added at the end, also when an exception is thrown.
			edit_number.removeTextChangedListener(mTextWatcher);//去掉监听事件
			try {
				if ("0".equals(s.toString())) {
					image_jian.setImageResource(R.drawable.minus);
				} else {
					image_jian.setImageResource(R.drawable.minus_activation);
				}
				// Empty text is reset to "0" without updating `num`, so the cap check below uses
				// the last parsed quantity.
				if (StringUtil.isEmpty(s.toString()) || "".equals(s.toString())) {
					edit_number.setText("0");
				} else {
					num = Integer.parseInt(s.toString());
				}

				// Example: with `max` 10 and typed 15, the field is reset to "10", a toast shows
				// the cap, and the plus icon turns inactive.
				if ((max > -1) && (num > max)) {
					edit_number.setText(String.valueOf(max));
					ToastManager.show(getContentView().getContext(), "您最多可认购" + max);
					image_jia.setImageResource(R.drawable.plus);
				} else {
					image_jia.setImageResource(R.drawable.plus_activation);
				}
				// The text is read back after clamping, so every figure below uses the capped
				// quantity.
				number.setText(edit_number.getText().toString().trim());

				DecimalFormat df = new DecimalFormat("0.00");
				//这里赋值总金额
				double total_prices = Double.parseDouble(text_price.getText().toString()) * Integer.parseInt(edit_number.getText().toString().trim());
				total_price.setText(df.format(total_prices));
				double shouxu;
				//配售手续费不同
				if("30".equals(raiseModel.getProjectStatus()))
				{
					// The fee uses the raw model price times the rate from `raiseDetails`, e.g. 10
					// × 3 × 0.005 = 0.15, which shows as "0.15".
					shouxu =	Double.parseDouble(raiseModel.getFtPlacingPrice()) * Integer.parseInt(edit_number.getText().toString().trim()) * Double.parseDouble(raiseDetails.getFtPlacingRate());//获取手续费
				}else {
					shouxu =	Double.parseDouble(raiseModel.getFtDistributePrice()) * Integer.parseInt(edit_number.getText().toString().trim()) * Double.parseDouble(raiseDetails.getFtSubscriptionRate());//获取手续费
				}
				//如果手续费为0等于0 不为0 如果小于0.01等于0.01
				if(shouxu==0){
					text_ftSubscriptionRate.setText("0.00");
				}else if(shouxu<0.01){
					text_ftSubscriptionRate.setText("0.01");
				}else {
					text_ftSubscriptionRate.setText(df.format(shouxu));
				}
				// The fee is parsed back from its displayed text so the one-cent minimum is
				// included, e.g. 0.15 + 30.00 shows "30.15".
				jia_shuxufei.setText(df.format(Double.parseDouble(text_ftSubscriptionRate.getText().toString()) + total_prices));

			} catch (Exception e) {
				// A parse failure here leaves the fields not yet updated in this pass showing
				// their previous values.
				e.printStackTrace();
			} finally {
				//添加监听事件，放在赋值的后面，否则会调用完赋值才赋给前面的
				edit_number.addTextChangedListener(mTextWatcher);
			}
		}
	};

}
