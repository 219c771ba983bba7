/*
 * Shows a full-screen white popup with the user's masked phone number and, if a bank card is
 * bound, a masked ID number and card number. Which of the two blocks is visible depends only on
 * whether getBankName is empty. The certification image is the only clickable view: tapping it
 * opens BindingBankHomeActivity and closes the popup.
 */
package com.elnovo.bijie.user.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.user.model.UserInformation;

public class UserBankDetailPopupwindow extends PopupWindow implements OnClickListener{
	private View view;
	private TextView phone,userName,card_number;
	private ImageView button_certification;
	private Context mContext;
	private LinearLayout wei_certification,yi_certification;
	@TargetApi(3)
	public UserBankDetailPopupwindow(Activity context,UserInformation information) {
		view=LayoutInflater.from(context).inflate(R.layout.bankdetailpopupwindow_layout, null);
		mContext=context;
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#ffffff"));
		this.setBackgroundDrawable(dw);
		phone=(TextView) view.findViewById(R.id.phone);
		userName=(TextView) view.findViewById(R.id.userName);
		card_number=(TextView) view.findViewById(R.id.card_number);
		button_certification=(ImageView) view.findViewById(R.id.button_certification);
		wei_certification=(LinearLayout) view.findViewById(R.id.wei_certification);
		yi_certification=(LinearLayout) view.findViewById(R.id.yi_certification);
		// setOnClickListener makes the view clickable, so the setClickable calls below must come
		// after it to take effect.
		button_certification.setOnClickListener(this);
		String moile=information.getMobile();
		// Keeps the first three characters and everything from index 7 on, so "12345678901"
		// becomes "123****8901". The mobile number must be at least 7 characters long, or
		// substring throws.
		String moileNumber=moile.substring(0, 3)+"****"+moile.substring(7, moile.length());
		phone.setText(moileNumber);
		if (StringUtil.isEmpty(information.getBankName())) {
			// With no bank name, a PreBindCard of "1" shows the notcertified image and disables
			// the tap. Any other value shows mine_notcertified and leaves the tap enabled, which
			// leads to binding.
			if("1".equals(information.getPreBindCard())){
				button_certification.setImageResource(R.drawable.notcertified);
				button_certification.setClickable(false);
			}else{
				button_certification.setImageResource(R.drawable.mine_notcertified);	
				button_certification.setClickable(true);
			}
			yi_certification.setVisibility(View.GONE);
			wei_certification.setVisibility(View.VISIBLE);
			
		}
		else {
			wei_certification.setVisibility(View.GONE);
			yi_certification.setVisibility(View.VISIBLE);
			String idCard=information.getCertificateNo();
			// Shows 14 asterisks followed by the last four characters of the ID number, which must
			// be at least 4 long.
			String idCardNumber="**************"+idCard.substring(idCard.length()-4, idCard.length());
			String bankNo=information.getBankAccount();
			// Keeps the first four and last four digits, so "1234567890123456" becomes
			// "1234********3456". The account needs at least 4 characters for substring to
			// succeed.
			String bankNoNumber=bankNo.substring(0, 4)+"********"+bankNo.substring(bankNo.length()-4,bankNo.length());
			userName.setText(information.getRealName()+"("+idCardNumber+")");
			card_number.setText(information.getBankName()+"("+bankNoNumber+")");		}
	}
	@Override
	public void onClick(View v) {
		// The intent is started from the Activity passed to the constructor, so it opens in that
		// activity's task.
		Intent intent=new Intent(mContext, BindingBankHomeActivity.class);
		mContext.startActivity(intent);
		dismiss();		
	}

}
