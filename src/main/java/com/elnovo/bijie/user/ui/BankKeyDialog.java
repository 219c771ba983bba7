/*
 * Shows a full-width password pad at the bottom of the screen that confirms a transfer of a fixed
 * amount and sends it to the server. The caller passes in the amount and a state code, and the
 * payment button uses that code to pick one of three requests: "0" calls InMoney, "1" calls
 * OutMoney and "e" calls EInMoney. Each request shows the shared loading fragment and posts the
 * user id, the token, the amount and the MD5 of the entered password. A success reply closes the
 * dialog and opens the result screen. A reply about a wrong or locked password opens a prompt that
 * leads to password recovery, and any other failure shows a centred toast.
 */
package com.elnovo.bijie.user.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class BankKeyDialog extends Dialog {

    private EditText password;
    private View view;
    private LinearLayout close;
    private Button payment;
    //进行连接请求的对象
    private XHttp xHttp;
    //上下文
    private Context context;
    //菊花
    private LoadingFragment ld;
    private TextView back_password;
    private KeyboardUtil keyboardUtil;

    /**
     * Sent unchanged as transferAmount (and as EBankBalance in EInMoney), and passed on as the
     * "money" extra to the result screen.
     */
    private String money;
    /**
     * Chooses the request when payment is tapped: "0", "1" or "e". Any other value makes the
     * payment button do nothing.
     */
    private String state;

    /**
     * Used only to show the loading fragment while a request is in flight.
     */
    private FragmentManager fragmentManager;

    /**
     * Only stores the arguments. The views, the HTTP client, the loader and the keyboard are all
     * built in onCreate, so the request methods rely on onCreate having run; they are reached only
     * from the payment button, which exists only after onCreate.
     */
    public BankKeyDialog(Context context, FragmentManager fragmentManager, String money, String state) {
        super(context);
        this.context = context;
        this.money = money;
        this.state = state;
        this.fragmentManager = fragmentManager;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated root is kept in a field because KeyboardUtil needs it to host its custom
        // keyboard.
        view = mInflater.inflate(R.layout.popupwindow_bank_key, null, false);
        setContentView(view);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        xHttp = new XHttp(context);
        ld = LoadingFragment.getInitialize();
        password = (EditText) findViewById(R.id.password);
        close = (LinearLayout) findViewById(R.id.close);
        payment = (Button) findViewById(R.id.payment);
        back_password = (TextView) findViewById(R.id.back_password);

        // The custom keyboard is shown as soon as the dialog is built, so the user can type the
        // password without first tapping the field.
        keyboardUtil = new KeyboardUtil(view,context, password);
        keyboardUtil.showKeyboard();
        // Returning true consumes the touch, so the EditText's own touch handling never runs and
        // the custom keyboard is shown again instead of the system one.
        password.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboardUtil.showKeyboard();
                return true;
            }
        });
        close.setOnClickListener(onClickListener);
        payment.setOnClickListener(onClickListener);
        back_password.setOnClickListener(onClickListener);

    }

    @Override
    public void show() {
        // The size is set after super.show(), so these values override any set while the dialog
        // was being created.
        super.show();

        Window win = this.getWindow();

        // Clearing the decor view's padding lets MATCH_PARENT reach both screen edges instead of
        // stopping at the default dialog inset.
        win.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = win.getAttributes();

        //宽度全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        //高度根据 内容自适应
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        win.setAttributes(lp);

        // A zero offset, combined with the BOTTOM gravity set in onCreate, keeps the pad flush
        // with the bottom edge.
        windowDeploy(0, 0);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.close:
                    dismiss();
                    break;
                case R.id.payment:
                    // The fast double-click guard stops a quick second tap from posting the same
                    // transfer twice.
                    if (!OnClickUtils.isFastDoubleClick()) {
                        if ("0".equals(state)){
                            InMoney();
                        }else if ("1".equals(state)){
                            OutMoney();
                        }else if ("e".equals(state)){
                            EInMoney();
                        }
                    }
                    break;
                case R.id.back_password:
                    // The pad is dismissed before recovery opens, so it is not left behind the new
                    // activity.
                    dismiss();
                    Intent intent = new Intent(context, BackPayPasswordOneActivity.class);
                    intent.putExtra("state","1");
                    context.startActivity(intent);
                    break;
            }
        }
    };
    /**
     * 设置窗口显示
     *
     * @param x 窗口的x轴坐标
     * @param y 窗口的y轴坐标
     */
    public void windowDeploy(int x, int y) {
        Window window = getWindow(); // 得到窗口
        window.setWindowAnimations(R.style.AnimBottom); // 设置窗口弹出动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = x; // 设置此对话框的x轴坐标
        wl.y = y; // 设置此对话框的y轴坐标

        window.setAttributes(wl);
    }

    /**
     * E账户入金
     */
    public void EInMoney() {
        ld.show(fragmentManager, "加载中..");
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        rp.addQueryStringParameter("transferAmount", money);
        rp.addQueryStringParameter("transferType", "4");
        rp.addQueryStringParameter("EBankBalance", money);
        // The password is trimmed and then hashed before sending, and it travels in the body while
        // every other field goes in the query string.
        rp.addBodyParameter("payPassword", MD5Util.md5(password.getText().toString().trim()));
        // The timeout is 60000 ms, i.e. 60 seconds, which is applied to the shared client before
        // each post.
        xHttp.setTimeout(60000);
        xHttp.post(API.IN_MONEY, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("E账户入金信息", responseInfo.result);
                JSONObject data;
                try {
                    data = new JSONObject(responseInfo.result);
                    // If the reply has no "success" key, getBoolean throws JSONException, so the
                    // reply falls through to the catch block below.
                    if (data.getBoolean("success")) {
                        dismiss();
                        ld.dismiss();
                        Intent intent = new Intent(context, InOutMoneyResultsActivity.class);
                        intent.putExtra("money",money);
                        intent.putExtra("type","e");
                        context.startActivity(intent);
                    } else {
                        // Only a message containing "密码不正确" or "锁定" opens the recovery prompt. Any
                        // other message is shown as is, and the pad stays open so the user can
                        // retry.
                        if (data.getString("msg").contains("密码不正确")||data.getString("msg").contains("锁定")){
                            showExit(data.getString("msg"));
                        }else {
                            Toast toast = Toast.makeText(context, data.getString("msg"), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        // The loader is closed in both failure branches. If reading "msg" throws
                        // first, onFailure closes it instead.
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
                // This runs both for network errors and for unreadable replies routed here from
                // onSuccess; in the second case e is null and is not read.
                ld.dismiss();
                Toast toast = Toast.makeText(context, "入金失败", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }


    /**
     * 入金
     */
    public void InMoney() {
        ld.show(fragmentManager, "加载中..");
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        rp.addQueryStringParameter("transferAmount", money);
        rp.addQueryStringParameter("transferType", "5");
        // The hashed password comes from the field at the moment of the tap, so an empty field
        // still sends the hash of an empty string.
        rp.addBodyParameter("payPassword", MD5Util.md5(password.getText().toString().trim()));
        xHttp.setTimeout(60000);
        xHttp.post(API.IN_MONEY, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("入金信息", responseInfo.result);
                JSONObject data;
                try {
                    data = new JSONObject(responseInfo.result);
                    if (data.getBoolean("success")) {
                        dismiss();
                        ld.dismiss();
                        Intent intent = new Intent(context, InOutMoneyResultsActivity.class);
                        intent.putExtra("money",money);
                        intent.putExtra("type","0");
                        context.startActivity(intent);
                    } else {
                        if (data.getString("msg").contains("密码不正确")||data.getString("msg").contains("锁定")){
                            showExit(data.getString("msg"));
                        }else {
                            Toast toast = Toast.makeText(context, data.getString("msg"), Toast.LENGTH_LONG);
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
                Toast toast = Toast.makeText(context, "入金失败", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * 出金
     */
    public void OutMoney() {
        ld.show(fragmentManager, "加载中..");
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
        rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
        rp.addQueryStringParameter("transferAmount", money);
        rp.addQueryStringParameter("bankOption", "O");
        rp.addBodyParameter("payPassword", MD5Util.md5(password.getText().toString().trim()));
        xHttp.setTimeout(60000);
        xHttp.post(API.OUT_MONEY, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("出金信息", responseInfo.result);
                JSONObject data;
                try {
                    data = new JSONObject(responseInfo.result);
                    if (data.getBoolean("success")) {
                        // Unlike the two deposit paths, this one starts the result activity before
                        // closing the loader. Both happen in the same callback, so the order has
                        // no visible effect.
                        dismiss();
                        Intent intent = new Intent(context, InOutMoneyResultsActivity.class);
                        intent.putExtra("money",money);
                        intent.putExtra("type","1");
                        context.startActivity(intent);
                        ld.dismiss();
                    } else {
                        if (data.getString("msg").contains("密码不正确")||data.getString("msg").contains("锁定")){
                            showExit(data.getString("msg"));
                        }else {
                            Toast toast = Toast.makeText(context, data.getString("msg"), Toast.LENGTH_LONG);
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
                // The toast here says "出金失败", while the two deposit paths say "入金失败".
                Toast toast = Toast.makeText(context, "出金失败", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Builds the prompt for password errors. It does not close this pad, so cancelling leaves the
     * user free to retype.
     */
    private void showExit(String msg){
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        Window window = dlg.getWindow();
        // The custom layout is set after show(), so it replaces the layout that AlertDialog
        // installs when it is shown.
        window.setContentView(R.layout.dialog_show_exit);
        TextView tishi = (TextView)window.findViewById(R.id.tishi);
        tishi.setText(msg);
        TextView ok = (TextView) window.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming goes to the same recovery screen, with state "1", as the
                // back_password link.
                dlg.cancel();
                Intent intent = new Intent(context,BackPayPasswordOneActivity.class);
                intent.putExtra("state","1");
                context.startActivity(intent);
            }
        });
        TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });

    }

}
