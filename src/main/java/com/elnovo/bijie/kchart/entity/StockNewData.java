/*
 * Mutable order-book snapshot with two views of the same market: full bid and ask depth as lists
 * of string pairs, and five named price and size slots per side. Nothing here links the two views,
 * so whoever fills the object decides whether they agree. Every value is text and must be parsed
 * before arithmetic. Any field left unset stays null.
 */
package com.elnovo.bijie.kchart.entity;

import java.util.ArrayList;

/**
 * 盘口：买卖各档 [价格, 数量]（字符串），以及买一到买五、卖一到卖五的价格和数量（_s）。
 */
public class StockNewData {
    /**
     * Index 0 holds the price and index 1 the quantity in each inner list. The getter hands back
     * this same list, so edits made by a caller change the stored depth.
     */
    private ArrayList<ArrayList<String>> bidsList;
    /**
     * Same layout as bidsList, holding the ask side.
     */
    private ArrayList<ArrayList<String>> asksList;
    /**
     * Each price pairs with the field of the same name plus _s, for example buy_3 with buy_3_s;
     * levels run from 1 to 5.
     */
    private String buy_1;
    private String buy_1_s;
    private String buy_2;
    private String buy_2_s;
    private String buy_3;
    private String buy_3_s;
    private String buy_4;
    private String buy_4_s;
    private String buy_5;
    private String buy_5_s;
    /**
     * The ask side mirrors the bid fields: sell_n is the price and sell_n_s the size of level n.
     */
    private String sell_1;
    private String sell_1_s;
    private String sell_2;
    private String sell_2_s;
    private String sell_3;
    private String sell_3_s;
    private String sell_4;
    private String sell_4_s;
    private String sell_5;
    private String sell_5_s;

    /**
     * Returns the stored reference rather than a copy, and null until setBidsList has been called.
     */
    public ArrayList<ArrayList<String>> getBidsList() { return bidsList; }
    public void setBidsList(ArrayList<ArrayList<String>> bidsList) { this.bidsList = bidsList; }
    public ArrayList<ArrayList<String>> getAsksList() { return asksList; }
    public void setAsksList(ArrayList<ArrayList<String>> asksList) { this.asksList = asksList; }
    public String getBuy_1() { return buy_1; }
    public void setBuy_1(String buy_1) { this.buy_1 = buy_1; }
    public String getBuy_1_s() { return buy_1_s; }
    public void setBuy_1_s(String buy_1_s) { this.buy_1_s = buy_1_s; }
    public String getBuy_2() { return buy_2; }
    public void setBuy_2(String buy_2) { this.buy_2 = buy_2; }
    public String getBuy_2_s() { return buy_2_s; }
    public void setBuy_2_s(String buy_2_s) { this.buy_2_s = buy_2_s; }
    public String getBuy_3() { return buy_3; }
    public void setBuy_3(String buy_3) { this.buy_3 = buy_3; }
    public String getBuy_3_s() { return buy_3_s; }
    public void setBuy_3_s(String buy_3_s) { this.buy_3_s = buy_3_s; }
    public String getBuy_4() { return buy_4; }
    public void setBuy_4(String buy_4) { this.buy_4 = buy_4; }
    public String getBuy_4_s() { return buy_4_s; }
    public void setBuy_4_s(String buy_4_s) { this.buy_4_s = buy_4_s; }
    public String getBuy_5() { return buy_5; }
    public void setBuy_5(String buy_5) { this.buy_5 = buy_5; }
    public String getBuy_5_s() { return buy_5_s; }
    public void setBuy_5_s(String buy_5_s) { this.buy_5_s = buy_5_s; }
    public String getSell_1() { return sell_1; }
    public void setSell_1(String sell_1) { this.sell_1 = sell_1; }
    public String getSell_1_s() { return sell_1_s; }
    public void setSell_1_s(String sell_1_s) { this.sell_1_s = sell_1_s; }
    public String getSell_2() { return sell_2; }
    public void setSell_2(String sell_2) { this.sell_2 = sell_2; }
    public String getSell_2_s() { return sell_2_s; }
    public void setSell_2_s(String sell_2_s) { this.sell_2_s = sell_2_s; }
    public String getSell_3() { return sell_3; }
    public void setSell_3(String sell_3) { this.sell_3 = sell_3; }
    public String getSell_3_s() { return sell_3_s; }
    public void setSell_3_s(String sell_3_s) { this.sell_3_s = sell_3_s; }
    public String getSell_4() { return sell_4; }
    public void setSell_4(String sell_4) { this.sell_4 = sell_4; }
    public String getSell_4_s() { return sell_4_s; }
    public void setSell_4_s(String sell_4_s) { this.sell_4_s = sell_4_s; }
    public String getSell_5() { return sell_5; }
    public void setSell_5(String sell_5) { this.sell_5 = sell_5; }
    public String getSell_5_s() { return sell_5_s; }
    public void setSell_5_s(String sell_5_s) { this.sell_5_s = sell_5_s; }
}
