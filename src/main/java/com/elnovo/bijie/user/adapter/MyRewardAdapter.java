/*
 * Binds each reward to the same row layout the invitation adapter uses, putting the reward name in
 * the name view and the quota text in the value view, unchanged.
 */
package com.elnovo.bijie.user.adapter;

import android.content.Context;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.user.model.MyRewardModel;

import java.util.ArrayList;

/**
 * 我的配额
 */
public class MyRewardAdapter extends CommonAdapter<MyRewardModel> {

    public MyRewardAdapter(Context context, ArrayList<MyRewardModel> mDatas) {
        super(context, R.layout.item_list_reward_invitation, mDatas);
    }

    @Override
    public void convert(ViewHolder helper, MyRewardModel item) {
        helper.setText(R.id.name, item.getName());
        helper.setText(R.id.value, item.getQuota());
    }
}
