/*
 * Holds a title, a colour and a point list for one indicator line. The list is stored as passed,
 * not copied, so later changes by the caller show up in the line.
 */
package com.elnovo.bijie.kchart.entity;

import java.util.List;

/**
 * 一条指标线：标题、颜色和按K线下标排列的点。
 */
public class KLineObj<T> {
    private String title;
    private int lineColor;
    private boolean display = true;
    private List<T> lineData;

    public KLineObj(String title, int lineColor, List<T> lineData) {
        this.title = title;
        this.lineColor = lineColor;
        this.lineData = lineData;
    }

    public String getTitle() { return title; }
    public int getLineColor() { return lineColor; }
    public boolean isDisplay() { return display; }
    public List<T> getLineData() { return lineData; }
}
