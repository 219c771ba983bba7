/*
 * Lets the user pick a quote. onCreate wires the list, text watcher and back button, then loadData
 * fetches every quote once into allList. Each edit, and the arrival of data, reruns filter. filter
 * rebuilds showList and the adapter's row texts in the same order, so a row's position is also its
 * index in showList. Tapping a row returns that model with RESULT_OK and closes the screen.
 */
package com.elnovo.bijie.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.utils.CusHttpListener;
import com.elnovo.bijie.http.HttpUtils;
import com.elnovo.bijie.market.model.MarketModel;
import com.elnovo.bijie.market.model.MarketRoot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索产品：载入行情列表，按输入的代码或名称过滤，点选一项后把它放在 "mMarketModel" 中返回。
 */
public class SearchActivity extends BaseActivity {
	private EditText mSearchEditText;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Full set from the last successful load; it is replaced, not merged, when new data arrives.
	 */
	private List<MarketModel> allList = new ArrayList<MarketModel>();
	/**
	 * Rows currently shown; always rebuilt together with the adapter, so the two keep the same
	 * length and order.
	 */
	private List<MarketModel> showList = new ArrayList<MarketModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		findViewById(R.id.search_back).setOnClickListener(this);
		mSearchEditText = (EditText) findViewById(R.id.et_search);
		ListView listView = (ListView) findViewById(R.id.lv_search);
		mAdapter = new ArrayAdapter<String>(this, R.layout.item_search, R.id.tv_search_item);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// Relies on showList and the adapter matching index for index, which filter
				// guarantees.
				data.putExtra("mMarketModel", showList.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filter();
			}
		});
		loadData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_back) {
			finish();
		}
	}

	/**
	 * 与行情页相同的列表（全部类型，含指数）。
	 */
	private void loadData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("productType", "");
		params.put("index", "true");
		HttpUtils.get(API.RAISE_LIST, params, new CusHttpListener(this) {
			@Override
			public void onSuccess(String result) {
				// The parent handler runs first. The list is replaced only when the parsed reply
				// and its data are both non-null, so a reply without data keeps the current list.
				super.onSuccess(result);
				MarketRoot root = JSON.parseObject(result, MarketRoot.class);
				if (root != null && root.getData() != null) {
					allList = root.getData();
					filter();
				}
			}
		});
	}

	/**
	 * 代码或名称包含输入的文字（不区分大小写）；输入为空时列出全部。
	 */
	private void filter() {
		// An empty key matches every item because contains("") is always true, so clearing the box
		// lists all loaded quotes.
		String key = mSearchEditText.getText().toString().trim().toLowerCase();
		showList = new ArrayList<MarketModel>();
		List<String> names = new ArrayList<String>();
		// Before the first load allList is empty, so anything typed then shows nothing until data
		// arrives and filter runs again.
		for (MarketModel model : allList) {
			// String.valueOf turns a null symbol or name into text instead of throwing.
			if (String.valueOf(model.getSymbol()).toLowerCase().contains(key)
					|| String.valueOf(model.getName()).toLowerCase().contains(key)) {
				showList.add(model);
				names.add(model.getName() + "  " + model.getSymbol());
			}
		}
		mAdapter.clear();
		mAdapter.addAll(names);
	}
}
