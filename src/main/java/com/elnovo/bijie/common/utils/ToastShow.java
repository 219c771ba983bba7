/*
 * Wraps a context so a short toast can be shown with one call; the toast is created at call time.
 */
package com.elnovo.bijie.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastShow {

    private Context context;

    /**
     * 可作为Activity的字段初始化（此时Activity还未attach），所以这里只保存context
     */
    public ToastShow(Context context) {
        this.context = context;
    }

    public void toastShow(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
