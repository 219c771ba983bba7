/*
 * Shows the signed-in user's red packets in one list that switches between packets received and
 * packets sent. Each tab tap sets the status flag, restyles the two tab labels and posts userId
 * and token to the matching endpoint. Its callback parses the "data" array into a model list,
 * writes the packet count and money total into the header, and binds a fresh CommonAdapter over
 * that list. Received packets load first from initData, which matches status starting as false.
 * Only in the sent view does tapping a row open RedPackageDetailActivity.
 */
package com.elnovo.bijie.user.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.view.RiseNumberUtils;
import com.elnovo.bijie.common.volley.fragment.LoadingFragment;
import com.elnovo.bijie.user.model.SendRedPackageModel;
import com.elnovo.bijie.user.model.UserGetRedPackage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的红包
 */
public class MyRedEnvelopeActivity extends BaseActivity {
    /**
     * Back area; tapping it ends the activity through onClick.
     */
    private RelativeLayout mRlayoutBack;
    private ListView mListView;
    // 数据
    private List<SendRedPackageModel> mSendRedPackageModelArray;
    /**
     * Received-packet rows, replaced by each successful parse, so the adapter always holds the
     * list from the latest response.
     */
    private List<UserGetRedPackage> mUserGetRedPackage;
    /**
     * Tab labels; onClick swaps the fill and text colours between them so the selected tab is the
     * filled one.
     */
    private TextView text_received;
    private TextView text_send;
    // 共发出16个红包/收到
    private TextView count;
    // 16.00元
    private TextView money;
    // true发出的红包,false收到的红包
    private boolean status = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_red_envelope);
        // initView must run before initData, because the first fetch immediately uses mListView,
        // count and money.
        initView();
        initData();
    }

    private void initData() {
        // Both lists are created before any fetch so the clear() calls in the fetch methods never
        // run on null.
        mSendRedPackageModelArray = new ArrayList<SendRedPackageModel>();
        mUserGetRedPackage = new ArrayList<UserGetRedPackage>();
        // 设置默认状态
        getUserGetRedPackage();
    }

    // ----------------------用户发送的红包------------------------
    private void getUserSendRedPackage() {
        // Loading dialog for the request; every callback path dismisses it, in the finally block
        // on success and directly on failure.
        final LoadingFragment ld = new LoadingFragment();
        ld.show(getSupportFragmentManager(), "加载中...");
        // The list stays hidden until a response with at least one row arrives, so an empty,
        // malformed or failed reply leaves it hidden.
        mListView.setVisibility(View.GONE);
        mSendRedPackageModelArray.clear();
        RequestParams params = new RequestParams();
        // Credentials come from SharedPreferencesManager and go as query parameters on the POST,
        // not in the body.
        params.addQueryStringParameter("userId",
                SharedPreferencesManager.getUserId());
        params.addQueryStringParameter("token",
                SharedPreferencesManager.getTOKEN());
        xHttp.post(API.USER_SEND_REDPACKAGE, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("getUserSendRedPackage", responseInfo.result);
                        try {
                            JSONObject jsData = new JSONObject(
                                    responseInfo.result);
                            // fastjson builds a new list from the "data" string and rebinds this
                            // field; the row click handler indexes this field, so it must stay the
                            // list handed to the adapter below.
                            mSendRedPackageModelArray = JSON.parseArray(
                                    jsData.getString("data"),
                                    SendRedPackageModel.class);
                            if (mSendRedPackageModelArray.size() > 0) {
                                mListView.setVisibility(View.VISIBLE);
                            }
                            count.setText("共发出"
                                    + mSendRedPackageModelArray.size() + "个红包");
                            // Totals arrive as strings and are parsed one by one; e.g. totals "5"
                            // and "11.5" add to 16.5, which is then formatted with the ##0.00
                            // pattern plus 元. A non-numeric total throws, and the catch below
                            // skips the rest of the update, adapter included.
                            double moneySum = 0.00;
                            for (int i = 0; i < mSendRedPackageModelArray.size(); i++) {
                                moneySum += Double
                                        .parseDouble(mSendRedPackageModelArray
                                                .get(i).getTotalMoney());
                            }
                            money.setText(RiseNumberUtils.format("##0.00").format(moneySum)
                                    + "元");
                            // 设置listview
                            mListView
                                    .setAdapter(new CommonAdapter<SendRedPackageModel>(
                                            MyRedEnvelopeActivity.this,
                                            R.layout.item_list_red_envelope,
                                            mSendRedPackageModelArray) {
                                        // Fills one row: the formatted total goes in the phone
                                        // slot, the claim status in date_status and the short
                                        // creation date in the money slot, since both tabs share
                                        // item_list_red_envelope.
                                        @Override
                                        public void convert(ViewHolder helper,
                                                SendRedPackageModel item) {
                                            String money_sum = RiseNumberUtils.format("##0.00").format(Double
                                                    .parseDouble(item.getTotalMoney())); // 格式化红包金额
                                            helper.setText(R.id.phone, money_sum
                                                    + "元");
                                            String msg = "";
                                            // Status "1" gives 已失效; status "0" gives 已领完 when the
                                            // trimmed amount equals the trimmed received count,
                                            // else 已领; any other status gives no prefix. E.g.
                                            // amount "5" with received "3" renders 已领3/5个, and
                                            // received "5" renders 已领完5/5个.
                                            if (item.getStatus().equals("1")) {
                                                msg = "已失效";
                                            } else if (item.getStatus().equals(
                                                    "0")) {
                                                if (item.getAmount().trim()
                                                        .equals(item
                                                                .getReceivedNum()
                                                                .trim())) {
                                                    msg = "已领完";
                                                } else {
                                                    msg = "已领";
                                                }
                                            }
                                            helper.setText(R.id.date_status,
                                                    msg
                                                            + item.getReceivedNum()
                                                                    .trim()
                                                            + "/"
                                                            + item.getAmount()
                                                                    .trim()
                                                            + "个");
                                            String createTime = item.getCreateTime();
											// Keeps the text between the first '-' and the first
											// space, so a "yyyy-MM-dd HH:mm:ss" value shows as
											// "MM-dd".
											createTime = createTime.substring(createTime.indexOf("-")+1
													,createTime.indexOf(" "));
                                            helper.setText(R.id.money,
                                                    createTime);
                                        }
                                    });
                        } catch (Exception e) {
                        }finally {
							// Runs after a normal parse and after any swallowed exception, so the
							// dialog never stays open on success.
							ld.dismiss();
						}
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
						// On failure the list stays hidden and the header keeps whatever the
						// previous load wrote.
						ld.dismiss();
                        Log.d("getUserSendRedPackage", "ERROR");
                    }
                });
    }

    // -------------用户收到的红包-------------------
    private void getUserGetRedPackage() {
        // Same flow as getUserSendRedPackage but against the received endpoint; the hide-then-show
        // and dismiss rules are identical.
        final LoadingFragment ld = new LoadingFragment();
        ld.show(getSupportFragmentManager(), "加载中...");
        mListView.setVisibility(View.GONE);
        mSendRedPackageModelArray.clear();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId",
                SharedPreferencesManager.getUserId());
        params.addQueryStringParameter("token",
                SharedPreferencesManager.getTOKEN());
        xHttp.post(API.USER_GET_REDPACKAGE, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("getUserGetRedPackage", responseInfo.result);
                        try {
                            JSONObject jsData = new JSONObject(
                                    responseInfo.result);
                            // The fresh list from fastjson replaces the field and becomes the
                            // adapter's data below.
                            mUserGetRedPackage = JSON.parseArray(
                                    jsData.getString("data"),
                                    UserGetRedPackage.class);
                            if (mUserGetRedPackage.size() > 0) {
                                mListView.setVisibility(View.VISIBLE);
                            }
                            // Adds each row's receiveMoney string; e.g. "2.5" and "1" give 3.5,
                            // shown with the ##0.00 pattern and 元.
                            double moneySum = 0.00;
                            for (int i = 0; i < mUserGetRedPackage.size(); i++) {
                                moneySum += Double
                                        .parseDouble(mUserGetRedPackage.get(i)
                                                .getReceiveMoney());

                            }
                            count.setText("共收到" + mUserGetRedPackage.size()
                                    + "个红包");
                            money.setText(RiseNumberUtils.format("##0.00").format(moneySum) + "元");
                            // 设置listview
                            mListView
                                    .setAdapter(new CommonAdapter<UserGetRedPackage>(
                                            MyRedEnvelopeActivity.this,
                                            R.layout.item_list_red_envelope,
                                            mUserGetRedPackage) {
                                        @Override
                                        public void convert(ViewHolder helper,
                                                UserGetRedPackage item) {
                                            // Masks the sender mobile by keeping characters 0–2
                                            // and 7–10 with four stars between, so an 11-digit
                                            // number shows its first three and last four digits;
                                            // the value needs at least 11 characters.
                                            String senderMobile = item
                                                    .getSenderMobile();
                                            helper.setText(R.id.phone,
                                                    senderMobile.substring(0,
                                                            3)
                                                            + "****"
                                                            + senderMobile
                                                                    .substring(
                                                                            7,
                                                                            11));
                                            String msg = "";
                                            // isValid "1" gives 已失效; isValid "0" with status "0"
                                            // gives 未绑卡; every other combination gives an empty
                                            // suffix after the date.
                                            if (item.getIsValid().equals("1")) {
                                                msg = "已失效";
                                            } else if (item.getIsValid()
                                                    .equals("0")) {
                                                if (item.getStatus().equals(
                                                        "0")) {
                                                    msg = "未绑卡";
                                                } else {
                                                    msg = "";
                                                }
                                            }
                                            String receiveTime = item.getReceiveTime();
											// Same "MM-dd" extraction as the sent list, taken from
											// receiveTime.
											receiveTime = receiveTime.substring(receiveTime.indexOf("-")+1,receiveTime.indexOf(" "));
                                            helper.setText(R.id.date_status,
                                                    receiveTime
                                                            + " " + msg);
                                            String money_sum = RiseNumberUtils.format("##0.00").format(Double
                                                    .parseDouble(item.getReceiveMoney())); // 格式化红包金额
                                            helper.setText(R.id.money,
                                                    money_sum + "元");
                                        }
                                    });
                        } catch (Exception e) {
                        }finally {
							// Closes the dialog whether parsing succeeded or threw.
							ld.dismiss();
						}
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
						// Failure only closes the dialog; nothing is logged or shown to the user.
						ld.dismiss();
                    }
                });
    }

    private void initView() {
        count = (TextView) findViewById(R.id.count);
        money = (TextView) findViewById(R.id.money);
        mRlayoutBack = (RelativeLayout) findViewById(R.id.head_left_click);
        text_received = (TextView) findViewById(R.id.text_received);
        text_send = (TextView) findViewById(R.id.text_send);
        mListView = (ListView) findViewById(R.id.mListView);
        // The activity itself is the listener for the back area and both tabs, so those taps
        // arrive in onClick.
        mRlayoutBack.setOnClickListener(this);
        text_received.setOnClickListener(this);
        text_send.setOnClickListener(this);
        // Row taps do nothing unless the sent view is selected, because only sent packets have a
        // detail page.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 判断状态，true才能点击查看详情
                if (status == true) {
                    // 跳转到详情页面
                    Intent intent = new Intent(MyRedEnvelopeActivity.this, RedPackageDetailActivity.class);
					// Position is read straight into the sent list, the same list the sent-tab
					// adapter is built over, and its id goes to the detail page as "redpackageId".
					intent.putExtra("redpackageId",mSendRedPackageModelArray.get(position).getId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_click:
                finish();
                break;
            case R.id.text_received:
                // Setting status before the fetch makes row taps inert as soon as the received tab
                // is chosen.
                status = false;
                getUserGetRedPackage();
                // Fills the received tab and reverts the sent tab to its outlined drawable and
                // coloured text.
                text_received
                        .setBackgroundColor(Color.parseColor("#ff5252"));
                text_received.setTextColor(Color.parseColor("#ffffff"));
                text_send
                        .setBackgroundResource(R.drawable.button_red_envelope);
                text_send.setTextColor(Color.parseColor("#ff5252"));
                break;
            case R.id.text_send:
                // Setting status first enables row taps for the sent list this tap loads.
                status = true;
                getUserSendRedPackage();
                // Mirror of the received branch: sent tab filled, received tab outlined.
                text_send.setBackgroundColor(Color.parseColor("#ff5252"));
                text_send.setTextColor(Color.parseColor("#ffffff"));
                text_received
                        .setBackgroundResource(R.drawable.button_red_envelope);
                text_received.setTextColor(Color.parseColor("#ff5252"));
                break;
        }
    }
}
