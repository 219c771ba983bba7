/*
 * Shows a PopupWindow above or below an anchor view.
 */
package com.elnovo.bijie.common.view;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 在控件上方或下方弹出 PopupWindow。
 */
public class PopupWindowHelper {

    private PopupWindow popupWindow;

    public PopupWindowHelper(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    /**
     * 弹在 anchor 上方，左边与 anchor 对齐后再偏移 x、y。
     */
    public void showAsPopUp(View anchor, int x, int y) {
        View content = popupWindow.getContentView();
        // Measured before showing, because the content has no height until it is laid out.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Example: anchor top at 800 px, content 300 px tall, y of 0. The popup's top lands at
        // 500, so its bottom sits on the anchor's top edge.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + x,
                location[1] - content.getMeasuredHeight() + y);
    }

    /**
     * 弹在 anchor 下方。
     */
    public void showAsDropDown(View anchor, int x, int y) {
        popupWindow.showAsDropDown(anchor, x, y);
    }
}
