/*
 * A single callback with no arguments, so the implementer receives no details about the tap.
 */
package com.elnovo.bijie.kchart.listener;

/**
 * 图表在非触摸模式下被轻点时的回调（打开横屏）。
 */
public interface OnKLineTouchDisableListener {
    void event();
}
