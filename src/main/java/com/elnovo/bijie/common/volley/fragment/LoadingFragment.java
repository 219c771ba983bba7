/*
 * Shows one modal loading dialog with a single line of text, and every caller shares it through
 * getInitialize. show stores the text with setMsg before any view exists, and onCreateView later
 * copies that text into the TextView it inflates. After that, setMsg updates the visible view
 * directly. The same text is also passed to the FragmentManager as the fragment tag.
 */
package com.elnovo.bijie.common.volley.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.elnovo.bijie.R;

/**
 * 加载框：转圈加一行文字
 */
public class LoadingFragment extends DialogFragment {

    private static LoadingFragment instance;

    private String mMsg;

    private TextView mMsgView;

    /**
     * 共用的加载框
     */
    public static LoadingFragment getInitialize() {
        // Created on the first call and never cleared, so every caller gets the same fragment,
        // still holding the last message it was given.
        if (instance == null) {
            instance = new LoadingFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the dialog's title bar. It runs here because a window feature must be requested
        // before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_loading, container, false);
        mMsgView = (TextView) view.findViewById(R.id.loading_msg);
        mMsgView.setText(mMsg);
        return view;
    }

    public void setMsg(String msg) {
        mMsg = msg;
        if (mMsgView != null) {
            mMsgView.setText(msg);
        }
    }

    /**
     * @param text 显示的文字，如 "加载中.."（也作为fragment的tag）
     */
    @Override
    public void show(FragmentManager manager, String text) {
        setMsg(text);
        super.show(manager, text);
    }
}
