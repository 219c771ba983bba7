/*
 * Binds each invitation to the row layout it shares with MyRewardAdapter, putting the mobile
 * number in the name view and the creation time in the value view, both shown exactly as stored.
 */
package com.elnovo.bijie.user.adapter;

import android.content.Context;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.user.model.MyInvitationModel;

import java.util.ArrayList;

/**
 * 我的邀请
 */
public class MyInvitationAdapter extends CommonAdapter<MyInvitationModel> {

    public MyInvitationAdapter(Context context, ArrayList<MyInvitationModel> mDatas) {
        super(context, R.layout.item_list_reward_invitation, mDatas);
    }

    @Override
    public void convert(ViewHolder helper, MyInvitationModel item) {
        helper.setText(R.id.name, item.getMobile());
        helper.setText(R.id.value, item.getCreateTime());
    }
}
