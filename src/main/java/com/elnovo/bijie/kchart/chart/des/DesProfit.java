/*
 * Plain mutable holder with one getter and one setter per field and no logic. Unset numbers read
 * as 0 and the title reads as null.
 */
package com.elnovo.bijie.kchart.chart.des;

/**
 * 饼图的一块（标题、数值、颜色），以及营业收入和净利润的增长率。
 */
public class DesProfit {
    private String title;
    private double value;
    private int color;
    private double incomeRate;
    private double profitRate;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public double getValue() { return value; }
    public void setValue(double value) { this.value = value; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public double getIncomeRate() { return incomeRate; }
    public void setIncomeRate(double incomeRate) { this.incomeRate = incomeRate; }
    public double getProfitRate() { return profitRate; }
    public void setProfitRate(double profitRate) { this.profitRate = profitRate; }
}
