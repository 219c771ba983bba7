/*
 * Shows a full-width popup with two share choices and a close button, and turns any tap into one
 * local broadcast with action APPConfig.SEND_RED_ENVELOPE, then dismisses itself. The constructor
 * inflates the layout and sends the clicks of all three views to the shared onClick. The receiver
 * learns which view was tapped only through the integer "status" extra.
 */
package com.elnovo.bijie.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.APPConfig;

public class ShareRedEnvelopePopupWindow extends PopupWindow implements OnClickListener{
	private View conentView;
	private LinearLayout shape_pengyou;
	private LinearLayout shape_haoyou;
	private Button button_close;
	private Activity mContext;
	@SuppressWarnings("deprecation")
	public ShareRedEnvelopePopupWindow(Activity context) {
		mContext=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.popupwindow_red_envelope, null);
		shape_pengyou=(LinearLayout) conentView.findViewById(R.id.shape_pengyou);
		shape_haoyou=(LinearLayout) conentView.findViewById(R.id.shape_haoyou);
		context.getWindowManager().getDefaultDisplay().getHeight();
		context.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(conentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// A fully transparent drawable is set as the background, so the layout's own views define
		// what is seen. A non-null background is also what lets setOutsideTouchable close the
		// popup on an outside tap.
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);
		button_close=(Button) conentView.findViewById(R.id.button_close);
		// All three views share one listener, so onClick must tell them apart by view id.
		button_close.setOnClickListener(this);
		shape_pengyou.setOnClickListener(this);
		shape_haoyou.setOnClickListener(this);
		
	}


	@Override
	public void onClick(View v) {
		Intent intent=new Intent(APPConfig.SEND_RED_ENVELOPE); 
		// Maps shape_pengyou to status 1, shape_haoyou to 0 and button_close to 2. An id outside
		// these falls to default, and the broadcast is still sent, with no status extra at all.
		switch (v.getId()) {
		case R.id.shape_pengyou:
			intent.putExtra("status", 1);			
			break;
		case R.id.shape_haoyou:
			intent.putExtra("status", 0);
			break;
		case R.id.button_close:
			intent.putExtra("status", 2);
			break;
		default:
			break;
		}
		// A LocalBroadcastManager broadcast reaches only receivers registered through
		// LocalBroadcastManager in this app process, not ones registered with
		// Context.registerReceiver.
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	    dismiss();
		
	}

}
