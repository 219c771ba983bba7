/*
 * Shows a project's purchase records as a list. onCreateView reads the projectId argument and
 * starts an asynchronous POST through XHttp. On success, the JSON response is parsed into
 * mBuyRecordRoot, and setAdaptet binds its rows to the list, masking each user id and formatting
 * each purchase timestamp. A failed request leaves the list empty.
 */
package com.elnovo.bijie.raise.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.utils.XHttp;
import com.elnovo.bijie.common.view.NoScrollListView;
import com.elnovo.bijie.raise.model.BuyRecordModel;
import com.elnovo.bijie.raise.model.BuyRecordRoot;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 动态页面
 */
public class FragmentDynamic extends Fragment {
    private View view;
    private NoScrollListView list_dynamic;
    private XHttp xHttp;
    //认购记录
    protected BuyRecordRoot mBuyRecordRoot;
    private CommonAdapter<BuyRecordModel> comm;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_dynamic,container,false);
        list_dynamic= (NoScrollListView) view.findViewById(R.id.list_dynamic);
        xHttp = new XHttp(getActivity());
        // The fragment must be created with an arguments Bundle; without one, getArguments()
        // returns null and this line throws. A missing "projectId" key sends null as the
        // parameter.
        String projectId=getArguments().getString("projectId");
        BuyRecord(projectId);
        return view;
    }
    //认购记录
    public void BuyRecord(String projectId){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("projectId",projectId);
        // The response arrives later on this callback, after onCreateView has already returned the
        // still-empty view.
        xHttp.post(API.BUY_RECORD, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("认购记录:", responseInfo.result);
                mBuyRecordRoot= JSON.parseObject(responseInfo.result,BuyRecordRoot.class);
                // setAdaptet reads mBuyRecordRoot, so it must run only after the parse above
                // assigns it.
                setAdaptet();
            }
            // On failure nothing is logged or shown and no adapter is set.
            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }
    /**
     * 认购记录适配器
     */
    public void setAdaptet(){
        comm=new CommonAdapter<BuyRecordModel>(getActivity(),R.layout.item_list_buy_record,mBuyRecordRoot.getRows()) {
            @Override
            public void convert(ViewHolder helper, BuyRecordModel item) {
                String mobile = item.getUserId();
                // Keeps the first two characters and everything from index 6 on, and replaces
                // indices 2 to 5 with four asterisks, so "12345678901" becomes "12****78901". A
                // user id shorter than 6 characters makes substring throw.
                String maskNumber = mobile.substring(0,2)+"****"+mobile.substring(6,mobile.length());
                //用户
                helper.setText(R.id.userid,"用户："+maskNumber);
                //认购
                helper.setText(R.id.buy_number,"认购："+item.getPurchaseNum()+"张");
                // purchaseDate is parsed as epoch milliseconds and shown in the device's default
                // time zone. A non-numeric value throws NumberFormatException, and a new formatter
                // is built for each row.
                Date time_new = new Date(Long.valueOf(item.getPurchaseDate()));
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String new_time = format.format(time_new);
                helper.setText(R.id.time,new_time);
            }
        };
        list_dynamic.setAdapter(comm);
    }
}
