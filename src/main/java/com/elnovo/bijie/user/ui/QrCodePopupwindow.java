package com.elnovo.bijie.user.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.SharedPreferencesManager;

/**
 * 我的二维码大图，点击任意处关闭
 */
public class QrCodePopupwindow extends PopupWindow {

	/**
	 * Builds the enlarged QR code popup from its layout and labels it with the stored user ID. A
	 * click anywhere on the content closes it.
	 */
	public QrCodePopupwindow(Activity context) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_qr_code, null);
		TextView userid = (TextView) contentView.findViewById(R.id.qr_userid);
		userid.setText("邀请人ID：" + SharedPreferencesManager.getUserId());
		setContentView(contentView);
		// With focus, the popup takes key events such as back while it is shown.
		setFocusable(true);
		// The popup uses a translucent color drawable as its backdrop.
		setBackgroundDrawable(new ColorDrawable(0x99000000));
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
