/*
 * Binds fund transfer records to list rows and lets the owner grow, empty or read the backing
 * mDatas list. convert() styles the amount and time with the shared font and prefixes the amount
 * by direction. setDataList, clear and getDataList all act on that same list, and getDataList
 * returns it directly.
 */
package com.elnovo.bijie.user.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.user.model.MoneyDetailsModel;

import java.util.List;

public class InOutDetailsAdapter extends CommonAdapter<MoneyDetailsModel> {
    private Typeface typeFace;

    public InOutDetailsAdapter(Context context, int itemLayoutId, List<MoneyDetailsModel> mDatas) {
        super(context, itemLayoutId, mDatas);
        typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/DIN1451.ttf");
    }

    @Override
    public void convert(ViewHolder helper, MoneyDetailsModel item) {
        TextView money = helper.getView(R.id.money);
        TextView money_time = helper.getView(R.id.money_time);
        money.setTypeface(typeFace);
        money_time.setTypeface(typeFace);
        helper.setText(R.id.money_type, item.getTypeName());
        // Direction "0" prefixes "+" and "1" prefixes "-", so amount "50" shows as "+50" or "-50".
        // Any other direction leaves the money text unset.
        if ("0".equals(item.getDirection())) {
            helper.setText(R.id.money, "+" + item.getTransferAmount());
        } else if ("1".equals(item.getDirection())) {
            helper.setText(R.id.money, "-" + item.getTransferAmount());
        }
        helper.setText(R.id.money_time, item.getApplyTime());
        helper.setText(R.id.money_result, item.getStatusName());
    }

    /**
     * Appends rather than replaces, and null input is ignored. Replacing the contents takes a
     * clear() first.
     */
    public void setDataList(List<MoneyDetailsModel> dataList) {
        if (dataList != null) {
            mDatas.addAll(dataList);
        }
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
    }

    public List<MoneyDetailsModel> getDataList() {
        return mDatas;
    }
}
