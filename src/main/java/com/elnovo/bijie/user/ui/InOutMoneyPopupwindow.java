/*
 * Full-width dropdown with a withdrawal row and a deposit row. Each time it is shown, the check
 * icon is matched to InAndOutDetailsActivity.direction. Tapping a row moves the check, writes "1"
 * or "0" into that static field, calls the Click callback, and then dismisses the popup, which
 * fires the owner's dismiss listener.
 */
package com.elnovo.bijie.user.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elnovo.bijie.R;

/**
 * 出入金选择弹框
 */
public class InOutMoneyPopupwindow extends PopupWindow {
    private View conentView;
    private Activity context;
    private RelativeLayout relative_out,relative_in;
    private ImageView  imgae_out, imgae_in;

    private  Click mClick;

    public InOutMoneyPopupwindow(Activity context, Click click) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.dialog_inout_money, null);
        this.context = context;
        mClick=click;
        setContentView(conentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, so a tap outside closes the popup; the background set
        // below lets that outside tap dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        ColorDrawable dw = new ColorDrawable(0000000000);
        setBackgroundDrawable(dw);
        initView();
    }
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);

        // The check icon is set on every show, because direction is static and may have changed
        // since the popup was last open.
        if ("0".equals(InAndOutDetailsActivity.direction)){//入金
            imgae_out.setVisibility(View.GONE);
            imgae_in.setVisibility(View.VISIBLE);
        }else {
            imgae_out.setVisibility(View.VISIBLE);
            imgae_in.setVisibility(View.GONE);
        }

    }
    private void initView() {
        relative_out = (RelativeLayout) conentView.findViewById(R.id.relative_out);
        relative_in = (RelativeLayout) conentView.findViewById(R.id.relative_in);
        imgae_out = (ImageView) conentView.findViewById(R.id.imgae_out);
        imgae_in = (ImageView) conentView.findViewById(R.id.imgae_in);

       relative_out.setOnClickListener(onClickListener);
        relative_in.setOnClickListener(onClickListener);
    }

    /**
     * 点击事件
     */
    View.OnClickListener onClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.relative_out://出金
                    imgae_out.setVisibility(View.VISIBLE);
                    imgae_in.setVisibility(View.GONE);
                    // direction is written before the callback, so the owner's reload and title
                    // read the new value; dismiss comes last.
                    InAndOutDetailsActivity.direction="1";
                    mClick.onClick();
                    dismiss();
                    break;
                case R.id.relative_in://入金
                    imgae_out.setVisibility(View.GONE);
                    imgae_in.setVisibility(View.VISIBLE);
                    InAndOutDetailsActivity.direction="0";
                    mClick.onClick();
                    dismiss();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 回调
     */
    // 定义一个回调接口
    public interface Click {
        void onClick();
    }
}
