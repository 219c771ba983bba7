/*
 * Implementers must supply both callbacks, since the interface provides no defaults.
 */
package com.elnovo.bijie.kchart.listener;

import com.elnovo.bijie.kchart.entity.KCandleObj;

/**
 * 十字线移动到某根K线、以及十字线隐藏时的回调。
 */
public interface OnKCrossLineMoveListener {
    void onCrossLineMove(KCandleObj object, int position);

    void onCrossLineHide();
}
