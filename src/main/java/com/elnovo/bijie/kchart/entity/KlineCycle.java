/*
 * Fixed name and indicator number for one menu entry; both are set once in the constructor and
 * only read afterwards.
 */
package com.elnovo.bijie.kchart.entity;

/**
 * 横屏指标列表的一项：名称和指标类型（1 SMA 2 EMA 3 BOLL，100 RSI 101 KDJ 102 MACD 103 VOL）。
 * 调用方传入的两个编号相同，只读取第一个。
 */
public class KlineCycle {
    private String name;
    private int normal;

    public KlineCycle(String name, int normal, int code) {
        this.name = name;
        this.normal = normal;
    }

    public String getName() { return name; }
    public int getNormal() { return normal; }
}
