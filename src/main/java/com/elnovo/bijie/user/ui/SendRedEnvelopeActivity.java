/*
 * Lets the user build a red envelope from a count, a per-envelope amount and an optional blessing.
 * A live total equal to count times amount is kept in sum_money, and the confirm button validates
 * the form before showing a share popup. The popup's choice returns as a local broadcast with
 * status 0 or 1, which the inner receiver turns into a server request. The envelope id from a
 * successful response is then shared to WeChat as a web page link: to a chat for 0, to moments for
 * 1. The text in sum_money is shared state: it is checked against the free balance and also sent
 * as totalMoney, so it must be recomputed whenever either input changes.
 */
package com.elnovo.bijie.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.view.RiseNumberUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRedEnvelopeActivity extends BaseActivity {
    // 个数
    private EditText ed_count;
    // 单个金额
    private EditText money;
    // 总金额
    private TextView sum_money;
    private RelativeLayout head_left_click;
    private RelativeLayout head_right_click;
    // 祝福语
    private EditText comment;
    private Button button_plug_red_envelope;
    /**
     * Created once in initView and reused for every confirm. Its selection reaches this activity
     * only through the SEND_RED_ENVELOPE local broadcast.
     */
    private ShareRedEnvelopePopupWindow mShareRedEnvelopePopupWindow;
    /**
     * Registered in initView and unregistered in onDestroy.
     */
    private SendRedEnvelopeReceiveBroadCast mSendRedEnvelopeReceiveBroadCast;
    /**
     * Registered with the app id in initView; wechatShare relies on that registration having
     * happened.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fa_red_envelope);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops popup broadcasts from starting a send request while the
        // activity is being destroyed.
        if (mSendRedEnvelopeReceiveBroadCast != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mSendRedEnvelopeReceiveBroadCast);
        }
        super.onDestroy();
    }

    private void initView() {
        // createWXAPI and registerApp must both run before wxApi.sendReq in wechatShare.
        wxApi = WXAPIFactory.createWXAPI(this, APPConfig.WX_APP_ID);
        wxApi.registerApp(APPConfig.WX_APP_ID);
        mSendRedEnvelopeReceiveBroadCast = new SendRedEnvelopeReceiveBroadCast();
        // 只收本应用(ShareRedEnvelopePopupWindow)发出的广播，其他应用发不进来
        LocalBroadcastManager.getInstance(this).registerReceiver(mSendRedEnvelopeReceiveBroadCast, new IntentFilter(
                APPConfig.SEND_RED_ENVELOPE));
        // The popup fills the whole screen in both directions.
        mShareRedEnvelopePopupWindow = new ShareRedEnvelopePopupWindow(this);
        mShareRedEnvelopePopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mShareRedEnvelopePopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ed_count = (EditText) findViewById(R.id.count);
        money = (EditText) findViewById(R.id.money);
        comment = (EditText) findViewById(R.id.comment);
        sum_money = (TextView) findViewById(R.id.sum_money);
        head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        head_right_click = (RelativeLayout) findViewById(R.id.head_right_click);
        button_plug_red_envelope = (Button) findViewById(R.id.button_plug_red_envelope);
        // All three clicks route to onClick below, which dispatches on the view id.
        button_plug_red_envelope.setOnClickListener(this);
        head_left_click.setOnClickListener(this);
        head_right_click.setOnClickListener(this);

        // Watcher for the amount field only; it limits decimals and also refreshes the total.
        TextWatcher mTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String s1 = s.toString();
                // 删除“.”后面超过2位后的数据
                if (s1.contains(".")) {
                    int index_temp = s1.indexOf(".");
                    // Example: "12.345" has its dot at index 2, and 2 + 3 = 5 < 6, so it becomes
                    // "12.34". For "12.34", 5 < 5 is false, so the text is left alone.
                    if (index_temp + 3 < s1.length()) {
                        s1 = s1.substring(0, index_temp + 3);
                        // setText fires this watcher again with the shortened text, which then
                        // passes the length check and only recomputes the total. setSelection puts
                        // the cursor back at the end after the replacement.
                        money.setText(s1);
                        money.setSelection(s1.length());
                    }
                }

                // 总金额=个数*单个金额
                if (!StringUtil.isNotEmpty(ed_count.getText().toString())
                        || !StringUtil.isNotEmpty(money.getText().toString())
                        || money.getText().toString().indexOf(".") == 0) {
                    // Shown whenever either field is empty or the amount starts with a dot such as
                    // ".5", so BigDecimal is never given an empty string.
                    sum_money.setText("¥0.00");
                } else {
                    // BigDecimal keeps the product exact. For example, count "3" times "0.10"
                    // gives 0.30, which the "##0.00" pattern formats as "0.30" and the view shows
                    // as "¥0.30".
                    BigDecimal p1 = new BigDecimal(ed_count.getText().toString());
                    BigDecimal p2 = new BigDecimal(money.getText().toString());
                    BigDecimal p3 = p1.multiply(p2);
                    String sumP = RiseNumberUtils.format("##0.00").format(p3);
                    sum_money.setText("¥" + sumP);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // Watcher for the count field; it only recomputes the total, since decimal trimming
        // applies to the amount field.
        TextWatcher mTextWatchers = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 总金额=个数*单个金额
                if (!StringUtil.isNotEmpty(ed_count.getText().toString())
                        || !StringUtil.isNotEmpty(money.getText().toString())) {
                    sum_money.setText("¥0.00");
                } else {
                    // Both fields are read from the views rather than from s, so the total stays
                    // correct whichever field changed.
                    BigDecimal p1 = new BigDecimal(ed_count.getText().toString());
                    BigDecimal p2 = new BigDecimal(money.getText().toString());
                    BigDecimal p3 = p1.multiply(p2);
                    String sumP = RiseNumberUtils.format("##0.00").format(p3);
                    sum_money.setText("¥" + sumP);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // Each field has its own watcher, and both write the same sum_money.
        ed_count.addTextChangedListener(mTextWatchers);
        money.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 退出
            case R.id.head_left_click:
                finish();
                break;
            // 红包记录
            case R.id.head_right_click:
                Intent intent = new Intent(this, MyRedEnvelopeActivity.class);
                startActivity(intent);
                break;
            // 塞钱进入红包
            case R.id.button_plug_red_envelope:
                // The checks run in this order, so an empty free balance is caught before
                // Double.parseDouble is called on it below.
                if (StringUtil.isEmpty(ed_count.getText().toString().trim())) {
                    ToastManager.show(this, "请先输入红包个数");
                } else if (StringUtil.isEmpty(money.getText().toString().trim())) {
                    ToastManager.show(this, "请先输入单个红包金额");
                } else if (StringUtil.isEmpty(BaseApplication.getUserMoney().getFree())) {
                    ToastManager.show(this, "可用余额不足");
                } else if (money.getText().toString().trim().indexOf(".") == 0) {
                    ToastManager.show(this, "请先输入单个红包金额");
                } else {
                    int count = Integer.parseInt(ed_count.getText().toString());
                    double SingleMoney = Double.parseDouble(money.getText().toString());
                    // The total is parsed back from the displayed text, so the value checked here
                    // is exactly the one later sent as totalMoney.
                    double SumMoney = Double.parseDouble(sum_money.getText().toString().trim()
                            .replace("¥", ""));
                    double freeMoney = Double.parseDouble(BaseApplication.getUserMoney().getFree());
                    // Examples: a count of 101 is rejected. An amount of 250 fails the
                    // per-envelope cap. 5 × 30 = ¥150.00 against a free balance of 100 fails the
                    // balance check. An amount of "0" or "0.00" gives ¥0.00 and hits the zero
                    // check.
                    if (count > 100) {
                        ToastManager.show(this, "单次红包数量不能超过100个");
                    } else if (SingleMoney > 200) {
                        ToastManager.show(this, "单个红包金额不能超过200元");
                    } else if (SumMoney > freeMoney) {
                        ToastManager.show(this, "可用余额不足");
                    } else if (SumMoney == 0.0) {
                        ToastManager.show(this, "单个红包最低金额为0.01元");
                    } else {
                        // Only a fully valid form opens the popup; the request itself is sent
                        // later, from the receiver.
                        mShareRedEnvelopePopupWindow.showAtLocation(button_plug_red_envelope,
                                Gravity.CENTER, 0, 0);
                    }
                }
                break;
        }
    }

    /*
         * flag=0:聊天频道，1:朋友圈
        */
    private void sendRedEnvelope(final int flag) {
        // The flag is not part of the request; it is only carried through to wechatShare.
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        // totalMoney is the displayed total without the ¥ sign, e.g. "¥4.50" becomes "4.50".
        // amount is the envelope count text.
        rp.addQueryStringParameter("totalMoney", sum_money.getText().toString().trim()
                .replace("¥", ""));
        rp.addQueryStringParameter("amount", ed_count.getText().toString().trim());
        rp.addQueryStringParameter("type", "0");
        // A blank or whitespace-only blessing falls back to the default text; otherwise the
        // untrimmed text is sent.
        if (StringUtil.isEmpty(comment.getText().toString().trim())) {
            rp.addQueryStringParameter("description", "恭喜发财,财源滚滚!");
        } else {
            rp.addQueryStringParameter("description", comment.getText().toString());
        }
        xHttp.post(API.SEND_REDPACKAGE, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("sendRedEnvelope", responseInfo.result);
                try {
                    // Only a response with success true carries an id to share; otherwise the
                    // server's msg is shown. Malformed JSON is only printed and an HTTP failure is
                    // only logged, so the user sees no message in either case.
                    if (new JSONObject(responseInfo.result).getBoolean("success")) {
                         String id= new JSONObject(responseInfo.result).getString("id");
                        wechatShare(id,flag);
                    } else {
                        ToastManager.show(SendRedEnvelopeActivity.this, new JSONObject(responseInfo.result).getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("sendRedEnvelope", "ERROR");
            }
        });
    }
      /*
         * flag=0:聊天频道，1:朋友圈
        */
    private void wechatShare(String id,int flag){
        Log.d("wechatShare",id+"----"+SharedPreferencesManager.getUserId());
        WXWebpageObject webpage = new WXWebpageObject();
        // The link carries the new envelope id and the sender's user id as ref.
        webpage.webpageUrl = APPConfig.SERVER_LOCATION + API.SEND_RED_PACKAGE_H5 + "id=" + id + "&ref=" + SharedPreferencesManager.getUserId();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "示例商城";
        msg.description = "恭喜发财,财源滚滚!";
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The icon is decoded as ARGB_4444 and then flattened onto white by changeColor, so the
        // thumbnail is fully opaque with transparent areas turned white.
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.ioc,options);
        thumb = changeColor(thumb);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is used as the transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        //flag=0:聊天频道，1:朋友圈
        req.scene = (flag==0)?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
        // Any flag other than 0 selects the timeline; the receiver only calls this chain with 0 or
        // 1.
        wxApi.sendReq(req);
    }

    /**
     * 改变颜色
     *
     * @param oldBitmap
     * @return 与白色混合后的新图片，oldBitmap为null时返回null
     */
    public static Bitmap changeColor(Bitmap oldBitmap) {
        // wechatShare passes this result straight to setThumbImage.
        if (oldBitmap == null) {
            return null;
        }
        // 获取图片的宽和高
        int baseWidth = oldBitmap.getWidth();
        int baseHeight = oldBitmap.getHeight();

        // The array is filled row by row with k = i * width + j, the layout createBitmap expects
        // when the stride equals the width.
        int[] pixel = new int[baseWidth * baseHeight];

        // 获取图片像素到数组中
        int k = 0;
        for (int i = 0; i < baseHeight; i++) {
            for (int j = 0; j < baseWidth; j++) {
                // getPixel takes (x, y), so j is the column and i is the row.
                pixel[k++] = getMixtureWhite(oldBitmap.getPixel(j, i) );
            }
        }
        // 根据像素数组生成图片
        Bitmap newBitmap = Bitmap.createBitmap(pixel, baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
        return newBitmap;
    }

    /**
     * 获取当前的颜色和白色混合
     *
     * @param color
     * @return
     */
    private static int getMixtureWhite(int color) {
        // Composites the color over opaque white; Color.rgb makes the result's alpha 255.
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.rgb(getSingleMixtureWhite(red, alpha),
                getSingleMixtureWhite(green, alpha),
                getSingleMixtureWhite(blue, alpha));
    }

    /**
     * 获取单一颜色值和白色混合的颜色值
     *
     * @param color
     * @param alpha
     * @return
     */
    private static int getSingleMixtureWhite(int color, int alpha) {
        // Per-channel blend: white weighted by 255 − alpha plus color × alpha / 255, with integer
        // division. Examples: color 0 at alpha 128 gives 127 + 0 = 127. Alpha 0 gives 255, pure
        // white. Alpha 255 leaves the color unchanged.
        int newColor = (255 - alpha) + ((color * alpha) / 255);
        // Caps the channel at 255.
        if (newColor > 255) {
            newColor = 255;
        }
        return newColor;
    }

    /**
     * Receives the popup's choice through LocalBroadcastManager.
     */
    public class SendRedEnvelopeReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The status defaults to 2 when the extra is missing. Only 0 (chat) and 1 (moments)
            // start a request; any other value does nothing.
            int status = intent.getIntExtra("status", 2);
            switch (status) {
                case 0:
                    sendRedEnvelope(status);
                    break;
                case 1:
                    sendRedEnvelope(status);
                    break;
            }
        }
    }
}
