/*
 * A popup menu for a K-line chart that offers five interval choices: 1, 5, 15, 30 and 60 minutes.
 * The constructor inflates the layout, looks up the five option views, attaches one shared click
 * handler and then configures the window. A tap passes the matching string, such as "15MINUTE", to
 * the SelectTimeListener given at construction and closes the popup.
 */
package com.elnovo.bijie.market.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnovo.bijie.R;

/**
 * 选择K线时间分时数据的弹出框
 *
 */

public class SelectTimePopupWindow extends PopupWindow {

    /**
     * Kept only so init can get a LayoutInflater; it is assigned before init runs.
     */
    private Context context;
    private TextView m1MinuteTextView;
    private TextView m5MinuteTextView;
    private TextView m15MinuteTextView;
    private TextView m30MinuteTextView;
    private TextView m60MinuteTextView;

    /**
     * Receives the chosen interval. The click handler calls it without a null check, so a null
     * listener fails on the first tap.
     */
    private SelectTimeListener listener;

    public SelectTimePopupWindow(Context context, SelectTimeListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        init();
    }
    /**
     * initView must run before initListener, because the listener is attached to the views that
     * initView finds. The transparent ColorDrawable gives the window a background, which
     * PopupWindow needs on older Android versions for an outside touch to dismiss it.
     */
    private void init(){
        // Inflating with a null root means the layout root's layout_ attributes are not applied,
        // so the WRAP_CONTENT width and height set below size the window instead.
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_select_time, null, false);
        initView(view);
        initListener();
        setContentView(view);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        //设置PopupWindow的宽和高
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true); //设置PopupWindow可获得焦点
        this.setOutsideTouchable(true); //设置PopupWindow外部可触摸

    }
    private void initView(View view){
        m1MinuteTextView = (TextView) view.findViewById(R.id.tv_1m);
        m5MinuteTextView = (TextView) view.findViewById(R.id.tv_5m);
        m15MinuteTextView = (TextView) view.findViewById(R.id.tv_15m);
        m30MinuteTextView = (TextView) view.findViewById(R.id.tv_30m);
        m60MinuteTextView = (TextView) view.findViewById(R.id.tv_60m);
    }

    /**
     * The onClickListener field is initialized during construction, after super(context) returns
     * and before the constructor body calls init, so it is already non-null here.
     */
    private void initListener(){
        m1MinuteTextView.setOnClickListener(onClickListener);
        m5MinuteTextView.setOnClickListener(onClickListener);
        m15MinuteTextView.setOnClickListener(onClickListener);
        m30MinuteTextView.setOnClickListener(onClickListener);
        m60MinuteTextView.setOnClickListener(onClickListener);
    }

    /**
     * 选项按钮点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each recognized id reports its interval string and then dismisses the popup. A click
            // from any other view falls through the switch and leaves the popup open.
            switch (v.getId()) {
                case R.id.tv_1m:
                    listener.setFragment("1MINUTE");
                    dismiss();
                    break;
                case R.id.tv_5m:
                    listener.setFragment("5MINUTE");
                    dismiss();
                    break;
                case R.id.tv_15m:
                    listener.setFragment("15MINUTE");
                    dismiss();
                    break;
                case R.id.tv_30m:
                    listener.setFragment("30MINUTE");
                    dismiss();
                    break;
                case R.id.tv_60m:
                    listener.setFragment("60MINUTE");
                    dismiss();
                    break;
            }
        }
    };

    public interface SelectTimeListener {
        void setFragment(String minute);
    }


    /**
     * id is a drawable resource applied to the ll_root view inside the content view. The
     * constructor has always set that content view by the time this method can be called.
     */
    public void setBackground(int id){
        View contentView = getContentView();
        contentView.findViewById(R.id.ll_root).setBackgroundResource(id);
    }
}
