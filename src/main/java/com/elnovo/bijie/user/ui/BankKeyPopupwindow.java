/*
 * Shows a full-width popup with its own numeric keypad for entering a pay password, then sends a
 * fund transfer request that carries it. The constructor inflates the layout, routes every key to
 * onClick and opens the custom keyboard. Digit keys add characters to the password field and the
 * back key removes one. The payment key picks InMoney, OutMoney or EInMoney from the state string
 * given at construction, and each posts the amount, the stored user id and token, and an MD5 of
 * the password through the shared XHttp. A reply opens the result activity, shows the dialog from
 * showExit, or shows a toast, and the loading fragment shown before each request is dismissed on
 * every outcome.
 */
package com.elnovo.bijie.user.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.MD5Util;
import com.elnovo.bijie.common.utils.KeyboardUtil;
import com.elnovo.bijie.common.utils.OnClickUtils;
import com.elnovo.bijie.common.utils.XHttp;
import com.elnovo.bijie.common.volley.fragment.LoadingFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class BankKeyPopupwindow extends PopupWindow implements View.OnClickListener {

    /**
     * Root of the inflated popupwindow_bank_key layout; every child view is looked up from it, and
     * it is also handed to KeyboardUtil.
     */
    private View conentView;
    private EditText password;
    /**
     * Activity the popup was built with; it is the context for toasts, the dialog in showExit and
     * every activity started here, so it must still be alive when a reply arrives.
     */
    private Activity buy_context;
    private Button one, two, three, four, five, six, seven, eight, nine, zero,payment;
    private LinearLayout back, close;
    /**
     * money is sent unchanged as transferAmount and passed on to the result screen; state picks
     * the request: "0" calls InMoney, "1" calls OutMoney, "e" calls EInMoney, and any other value
     * makes the payment key do nothing.
     */
    private String money, state;
    private FragmentManager fragmentManagers;
    @SuppressWarnings("deprecation")
    private KeyboardUtil keyboardUtil;
    /**
     * Loading overlay from LoadingFragment.getInitialize(); it is shown on fragmentManagers before
     * each request and must be dismissed on every success, error and failure branch.
     */
    private LoadingFragment ld;
    private TextView back_password;
    private XHttp xHttp;

    public BankKeyPopupwindow(final Activity context, FragmentManager fragmentManager, String money_, String state_) {
        super();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.popupwindow_bank_key, null);
        buy_context = context;
        fragmentManagers = fragmentManager;
        money = money_;
        state = state_;
        ld = LoadingFragment.getInitialize();
        xHttp = new XHttp(buy_context);
        context.getWindowManager().getDefaultDisplay().getHeight();
        context.getWindowManager().getDefaultDisplay().getWidth();

        // 设置SelectPicPopupWindow的View
        this.setContentView(conentView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.FILL_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // Focus lets the popup take key events such as back, and outside touch, together with the
        // background drawable set below, lets a tap outside the popup dismiss it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // 实例化一个白色的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#ffffff"));
        // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        this.setBackgroundDrawable(dw);
        // 设置SelectPicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(android.R.style.Animation_Dialog);
        this.setAnimationStyle(R.style.mDetail_style);
        password = (EditText) conentView.findViewById(R.id.password);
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
        close = (LinearLayout) conentView.findViewById(R.id.close);
        payment = (Button) conentView.findViewById(R.id.payment);
        back_password = (TextView) conentView.findViewById(R.id.back_password);
        // The keyboard helper gets the root view, the activity and the password field, and it is
        // shown at once so the keypad is visible as soon as the popup opens.
        keyboardUtil = new KeyboardUtil(conentView, buy_context, password);
        keyboardUtil.showKeyboard();
        // Returning true consumes the touch, so the EditText's default touch handling (caret
        // placement, system soft keyboard) never runs and only the custom keypad is shown again.
        password.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboardUtil.showKeyboard();
                return true;
            }
        });

        // All keys share this one listener; onClick tells them apart by view id.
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
        close.setOnClickListener(this);
        payment.setOnClickListener(this);
        back_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each digit case appends the pressed button's own label text, so the layout's labels
        // decide which characters are entered; nothing here limits the length.
        switch (v.getId()) {
            case R.id.one:
                password.setText(password.getText().toString() + one.getText().toString());
                break;
            case R.id.two:
                password.setText(password.getText().toString() + two.getText().toString());
                break;
            case R.id.three:
                password.setText(password.getText().toString() + three.getText().toString());
                break;
            case R.id.four:
                password.setText(password.getText().toString() + four.getText().toString());
                break;
            case R.id.five:
                password.setText(password.getText().toString() + five.getText().toString());
                break;
            case R.id.six:
                password.setText(password.getText().toString() + six.getText().toString());
                break;
            case R.id.seven:
                password.setText(password.getText().toString() + seven.getText().toString());
                break;
            case R.id.eight:
                password.setText(password.getText().toString() + eight.getText().toString());
                break;
            case R.id.nine:
                password.setText(password.getText().toString() + nine.getText().toString());
                break;
            case R.id.zero:
                password.setText(password.getText().toString() + zero.getText().toString());
                break;
            // Removes the last character: "123" becomes "12", while "1" or an empty field becomes
            // "".
            case R.id.back:
                String str = password.getText().toString();
                if (str.length() > 1) {
                    password.setText((str.substring(0, str.length() - 1)));
                } else {
                    password.setText("");
                }
                break;
            // isFastDoubleClick drops a rapid second tap so one press does not send two transfers;
            // state then chooses which request is posted.
            case R.id.payment:
                if (!OnClickUtils.isFastDoubleClick()) {
                    if ("0".equals(state)) {
                        InMoney();
                    } else if ("1".equals(state)) {
                        OutMoney();
                    } else if ("e".equals(state)) {
                        EInMoney();//E账户入金
                    }
                }
                break;
            case R.id.close:
                this.dismiss();
                break;
            // Closes the popup before opening BackPayPasswordOneActivity with state "1", the same
            // screen the OK button in showExit opens.
            case R.id.back_password:
                this.dismiss();
                Intent intent = new Intent(buy_context, BackPayPasswordOneActivity.class);
                intent.putExtra("state", "1");
                buy_context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Works like InMoney, but it sends transferType "4" plus an EBankBalance field equal to money,
     * and it tags the result screen with type "e".
     */
    public void EInMoney() {
        //基本参数
        ld.show(fragmentManagers, "加载中..");
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        rp.addQueryStringParameter("transferAmount", money);
        rp.addQueryStringParameter("transferType", "4");
        rp.addQueryStringParameter("EBankBalance", money);//E账户充值字段
        // The trimmed password is hashed and placed in the body, while all other fields go in the
        // query string; an empty field is still hashed and sent.
        rp.addBodyParameter("payPassword", MD5Util.md5(password.getText().toString().trim()));
        // The timeout of 60*1000 is set on the shared xHttp right before each post, so it applies
        // to this request.
        xHttp.setTimeout(60*1000);
        xHttp.post(API.IN_MONEY, rp,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("E账户入金信息", responseInfo.result);
                try {
                    JSONObject data = new JSONObject(responseInfo.result);
                    // getBoolean throws JSONException when "success" is missing or not a boolean,
                    // which sends the reply to the catch block below.
                    if (data.getBoolean("success")) {
                        // On success the popup closes first, then the loading overlay, and then
                        // the result screen starts with the amount and a type tag.
                        dismiss();
                        ld.dismiss();
                        Intent intent = new Intent(buy_context, InOutMoneyResultsActivity.class);
                        intent.putExtra("money", money);
                        intent.putExtra("type", "e");
                        buy_context.startActivity(intent);
                    } else {
                        // A message containing "password incorrect" or "locked" opens showExit,
                        // which offers password recovery; any other message appears as a centered
                        // long toast, and a missing "msg" throws into the catch block.
                        if (data.getString("msg").contains("密码不正确") || data.getString("msg").contains("锁定")) {
                            showExit(data.getString("msg"));
                        } else {
                            Toast toast = Toast.makeText(buy_context, data.getString("msg"), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                        ld.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 读不出结果的回复按请求失败处理
                    onFailure(null, e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Also reached from the catch block with a null exception; it ignores both
                // arguments and only hides the loading overlay and shows fixed text.
                ld.dismiss();
                Toast toast = Toast.makeText(buy_context, "入金失败", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    // 入金
    public void InMoney() {
        //基本参数
        ld.show(fragmentManagers, "加载中..");
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        rp.addQueryStringParameter("transferAmount", money);
        // Uses the same API.IN_MONEY endpoint as EInMoney, but with transferType "5" and no
        // EBankBalance; the result screen is tagged with type "0".
        rp.addQueryStringParameter("transferType", "5");

        rp.addBodyParameter("payPassword", MD5Util.md5(password.getText().toString().trim()));
        xHttp.setTimeout(60*1000);
        xHttp.post(API.IN_MONEY, rp,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("入金信息", responseInfo.result);
                try {
                    JSONObject data = new JSONObject(responseInfo.result);
                    if (data.getBoolean("success")) {
                        dismiss();
                        ld.dismiss();
                        Intent intent = new Intent(buy_context, InOutMoneyResultsActivity.class);
                        intent.putExtra("money", money);
                        intent.putExtra("type", "0");
                        buy_context.startActivity(intent);
                    } else {
                        if (data.getString("msg").contains("密码不正确") || data.getString("msg").contains("锁定")) {
                            showExit(data.getString("msg"));
                        } else {
                            Toast toast = Toast.makeText(buy_context, data.getString("msg"), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                        ld.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 读不出结果的回复按请求失败处理
                    onFailure(null, e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ld.dismiss();
                Toast toast = Toast.makeText(buy_context, "入金失败", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    // 出金
    public void OutMoney() {
        //基本参数
        ld.show(fragmentManagers, "加载中..");
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        rp.addQueryStringParameter("transferAmount", money);
        // Posts to API.OUT_MONEY and sends bankOption "O" in place of a transferType; on success
        // it starts the result screen tagged "1" before it hides the loading overlay.
        rp.addQueryStringParameter("bankOption", "O");//出款账户类型
        rp.addBodyParameter("payPassword", MD5Util.md5(password.getText().toString().trim()));
        xHttp.setTimeout(60*1000);
        xHttp.post(API.OUT_MONEY, rp,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("出金信息", responseInfo.result);
                try {
                    JSONObject data = new JSONObject(responseInfo.result);
                    if (data.getBoolean("success")) {
                        dismiss();
                        Intent intent = new Intent(buy_context, InOutMoneyResultsActivity.class);
                        intent.putExtra("money", money);
                        intent.putExtra("type", "1");
                        buy_context.startActivity(intent);
                        ld.dismiss();
                    } else {
                        if (data.getString("msg").contains("密码不正确") || data.getString("msg").contains("锁定")) {
                            showExit(data.getString("msg"));
                        } else {
                            Toast toast = Toast.makeText(buy_context, data.getString("msg"), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                        ld.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 读不出结果的回复按请求失败处理
                    onFailure(null, e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ld.dismiss();
                // Same failure handling as the inflow methods, except for the toast text.
                Toast toast = Toast.makeText(buy_context, "出金失败", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * 密码不正确提示
     */
    private void showExit(String msg) {
        // The dialog is built without content and shown first, and its window content is replaced
        // only after show, because AlertDialog installs its own layout when shown and would
        // overwrite content set earlier.
        final AlertDialog dlg = new AlertDialog.Builder(buy_context).create();
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面,dialog_show_exit.xml文件中定义view内容
        window.setContentView(R.layout.dialog_show_exit);
        TextView tishi = (TextView) window.findViewById(R.id.tishi);
        // Shows the server message as it came, so the dialog text matches what the server
        // reported.
        tishi.setText(msg);
        // 为确定按钮添加事件,跳转到找回支付密码页面
        TextView ok = (TextView) window.findViewById(R.id.btn_ok);
        // OK closes the dialog and opens password recovery with state "1"; unlike the
        // back_password key, it leaves the popup itself open.
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.cancel();
                Intent intent = new Intent(buy_context, BackPayPasswordOneActivity.class);
                intent.putExtra("state", "1");
                buy_context.startActivity(intent);
            }
        });
        TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
        // 关闭alert对话框架
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel only closes the dialog, so the popup and the typed password stay in place
                // for another try.
                dlg.cancel();
            }
        });

    }

}
