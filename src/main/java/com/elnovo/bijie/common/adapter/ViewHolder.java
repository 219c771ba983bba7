/*
 * Pairs each inflated row view with a holder stored in its tag. A recycled row then brings back
 * its holder and its cached child views, so it is not inflated or searched again. The setters go
 * through getView, which looks each id up once per row.
 */
package com.elnovo.bijie.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * CommonAdapter的行：缓存行内的子View，复用时更新行号
 */
public class ViewHolder {

    private SparseArray<View> mViews = new SparseArray<View>();
    private View mConvertView;
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag links the row back to this holder; get relies on it when the row is recycled.
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A non-null convertView must have been made by this class, or the cast of its tag fails.
        ViewHolder holder = convertView == null ? new ViewHolder(context, parent, layoutId)
                : (ViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // A missing id gives null, which is stored and looked up again on the next call.
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public void setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    /**
     * @param color 如 "#ff5252"
     */
    public void setTextColor(int viewId, String color) {
        TextView view = getView(viewId);
        view.setTextColor(Color.parseColor(color));
    }

    public void setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
    }
}
