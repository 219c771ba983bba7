/*
 * Lets the user search the branches of the bank chosen on the previous screen and returns the
 * branch they pick. The bankCode extra is read once in initView. Each edit of the search box posts
 * the current text with that code, and each reply either replaces the list adapter or shows the
 * no-data view. Tapping a row ends the activity with result code 101 and branchName and branchCode
 * extras, which BindingBankHomeActivity reads in onActivityResult.
 */
package com.elnovo.bijie.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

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
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.user.model.Bank;
import com.elnovo.bijie.user.model.BankRoot;

public class BranchActivity extends BaseActivity{
	private int BankCode;
	private EditText bank_name;
	private ListView list_branch;
	private RelativeLayout head_left_click;
	private RelativeLayout head_right_click;
	private LinearLayout notData;

	
	//bank list entity
	private BankRoot mBankRoot;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_branch);
		initView();
	}
	
	private void initView(){
		// Defaults to 0 when the caller sent no bankCode extra.
		BankCode = getIntent().getIntExtra("bankCode",0);
		notData = (LinearLayout) findViewById(R.id.notData);
		list_branch = (ListView) findViewById(R.id.list_branch);
		head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		head_right_click = (RelativeLayout) findViewById(R.id.head_right_click);
		bank_name = (EditText) findViewById(R.id.bank_name);
		head_left_click.setOnClickListener(this);
		head_right_click.setOnClickListener(this);
		
		//支行搜索
		bank_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// One request is sent per text change, with no delay or cancellation. Replies can
				// arrive out of order, and whichever reply arrives last decides what the list
				// shows.
				loadBankName(bank_name.getText().toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		//点击支行回填信息
		list_branch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The row is read from the list shown, not from mBankRoot, which a later reply may
				// have replaced without showing it.
				intent.putExtra("branchName", ((Bank) parent.getItemAtPosition(position)).getBankName());
				intent.putExtra("branchCode", ((Bank) parent.getItemAtPosition(position)).getBankNo());
				// 101 is the resultCode that BindingBankHomeActivity treats as a branch selection.
				setResult(101, intent);
				finish();
			}
		});
	}

	/**
	 * 加载支行列表
	 */
	private void loadBankName(String name) {
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("bank", String.valueOf(BankCode));
		rp.addQueryStringParameter("subbranch",name);
		rp.addQueryStringParameter("userId", SharedPreferencesManager.getUserId());
		// Unlike the binding requests, the token is sent here as a query parameter.
		rp.addQueryStringParameter("token", SharedPreferencesManager.getTOKEN());
		Log.d("loadBankName", BankCode+"--"+name);
		xHttp.post(API.BANK_NAME,rp, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("loadBankName", responseInfo.result);
				// Each response overwrites mBankRoot; an empty body leaves it null.
				mBankRoot = JSON.parseObject(responseInfo.result, BankRoot.class);
				// A null parse result or "success": false gives a busy toast and leaves the
				// current list as it is.
				if (mBankRoot != null && mBankRoot.isSuccess()) {
					// A null or empty result hides the list behind the no-data view; the old
					// adapter stays attached but is not visible.
					if (mBankRoot.getResult() != null && mBankRoot.getResult().size() > 0 ) {
						notData.setVisibility(View.GONE);
						list_branch.setVisibility(View.VISIBLE);
						// Each successful reply gets a fresh adapter over its own result list.
						list_branch.setAdapter(new CommonAdapter<Bank>(BranchActivity.this, R.layout.branch_item_layout,mBankRoot.getResult()) {
							@Override
							public void convert(ViewHolder helper, Bank item) {
								helper.setText(R.id.branch_name, item.getBankName());
							}
						});
					}else{
						notData.setVisibility(View.VISIBLE);
						list_branch.setVisibility(View.GONE);
					}
				}else{
					ToastManager.show(BranchActivity.this, "系统繁忙，请稍候重试");
				}
			}
			
			// Network failures are ignored, so the list keeps whatever the last successful reply
			// showed.
			@Override
			public void onFailure(HttpException e, String s) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; clicks from head_right_click reach this switch but
		// match no case.
		switch (v.getId()) {
		case R.id.head_left_click:
			finish();
			break;
		}
	}
}
