/*
 * A title-less event promotion dialog that touching outside does not close. Its back icon only
 * cancels it, while tapping the event text or the content image opens EventActivity and then
 * cancels. Both constructors run the same three setup steps in the same order.
 */
package com.elnovo.bijie.user.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovo.bijie.R;

public class EventDialog extends Dialog {
    private Context context;
    private ImageView mBackImageView;
    private ImageView mContentImageView;
    private TextView mEventTextView;

    public EventDialog(Context context) {
        super(context);

        init();
        initView();
        initListener();
    }

    public EventDialog(Context context, int themeResId) {
        super(context, themeResId);

        init();
        initView();
        initListener();
    }

    /**
     * requestWindowFeature must run before setContentView, and setContentView must run before
     * initView's findViewById lookups, which is why init comes first.
     */
    private void init(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_event);
    }

    private void initView(){
        mBackImageView= (ImageView) findViewById(R.id.iv_back);
        mContentImageView= (ImageView) findViewById(R.id.iv_content);
        mEventTextView= (TextView) findViewById(R.id.tv_event);
    }

    private void initListener(){
        mBackImageView.setOnClickListener(onClickListener);
        mEventTextView.setOnClickListener(onClickListener);
        mContentImageView.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_back:

                    cancel();
                    break;
                // The text and the image act the same: start EventActivity from the dialog's
                // context, then cancel the dialog.
                case R.id.tv_event:

                    getContext().startActivity(new Intent(getContext(),EventActivity.class));
                    cancel();
                    break;
                case R.id.iv_content:

                    getContext().startActivity(new Intent(getContext(),EventActivity.class));
                    cancel();
                    break;
            }
        }
    };
}
