/*
 * Computes chart indicators from a list of bars, each result shaped as lines of KCandleObj points
 * that line up one-to-one with the input by index. Public methods pull the closes into an array
 * (KDJ reads high, low and close directly) and run the private sma, ema or rsi kernels. Each
 * resulting array is then wrapped by line. Slots that a period has not yet filled stay 0. An empty
 * input yields lines with no points.
 */
package com.elnovo.bijie.kchart.util;

import com.elnovo.bijie.kchart.entity.KCandleObj;
import com.elnovo.bijie.kchart.entity.KLineObj;

import java.util.ArrayList;
import java.util.List;

/**
 * 指标计算。每条线按K线下标一一对应，normValue 为 0 表示该下标没有值（周期未满）。
 */
public class KParseUtils {
    /**
     * One colour per line slot; line indexes this with 0, 1 or 2 only.
     */
    private static final int[] COLORS = {0xFFF5A623, 0xFF4A90E2, 0xFFC2185B};

    /**
     * 简单移动平均 MA(p1)、MA(p2)、MA(p3)，按收盘价计算。
     */
    public static List<KLineObj<KCandleObj>> getSMAData(List<KCandleObj> list, int p1, int p2, int p3) {
        double[] close = closes(list);
        List<KLineObj<KCandleObj>> lines = new ArrayList<KLineObj<KCandleObj>>();
        lines.add(line("MA" + p1, 0, sma(close, p1)));
        lines.add(line("MA" + p2, 1, sma(close, p2)));
        lines.add(line("MA" + p3, 2, sma(close, p3)));
        return lines;
    }

    /**
     * 指数移动平均 EMA(p)，首值取第一根收盘价。
     */
    public static List<KLineObj<KCandleObj>> getEMAData(List<KCandleObj> list, int p) {
        List<KLineObj<KCandleObj>> lines = new ArrayList<KLineObj<KCandleObj>>();
        lines.add(line("EMA" + p, 0, ema(closes(list), p)));
        return lines;
    }

    /**
     * 布林线：中轨 MA(t)，上下轨为中轨加减 k 倍 t 日标准差。
     */
    public static List<KLineObj<KCandleObj>> getBollData(List<KCandleObj> list, int t, int k) {
        double[] close = closes(list);
        double[] mb = sma(close, t);
        double[] up = new double[close.length];
        double[] dn = new double[close.length];
        // Bands start at index t - 1, the first bar with a full middle-line window. If t exceeds
        // the bar count the loop never runs, and all three lines stay empty.
        for (int i = t - 1; i < close.length; i++) {
            double sum = 0;
            for (int j = i - t + 1; j <= i; j++) {
                sum += (close[j] - mb[i]) * (close[j] - mb[i]);
            }
            // Divides by t, not t - 1, so this is the population deviation of the window.
            double sd = Math.sqrt(sum / t);
            up[i] = mb[i] + k * sd;
            dn[i] = mb[i] - k * sd;
        }
        List<KLineObj<KCandleObj>> lines = new ArrayList<KLineObj<KCandleObj>>();
        lines.add(line("UP", 0, up));
        lines.add(line("MB", 1, mb));
        lines.add(line("DN", 2, dn));
        return lines;
    }

    /**
     * MACD 的两条线：DIF = EMA(p1) - EMA(p2)，DEA = EMA(DIF, p3)。
     */
    public static List<KLineObj<KCandleObj>> getMacdData(List<KCandleObj> list, int p1, int p2, int p3) {
        double[] dif = dif(list, p1, p2);
        List<KLineObj<KCandleObj>> lines = new ArrayList<KLineObj<KCandleObj>>();
        lines.add(line("DIF", 0, dif));
        lines.add(line("DEA", 1, ema(dif, p3)));
        return lines;
    }

    /**
     * MACD 柱 2 × (DIF - DEA)：正值放在 high，否则 high 为 0、值放在 low。
     */
    public static List<KCandleObj> getMacdStickDatas(List<KCandleObj> list, int p1, int p2, int p3) {
        double[] dif = dif(list, p1, p2);
        double[] dea = ema(dif, p3);
        List<KCandleObj> sticks = new ArrayList<KCandleObj>();
        for (int i = 0; i < dif.length; i++) {
            // At index 0, DIF and DEA are both 0 because both EMAs start from the same first
            // close, so the first bar is always 0. A value of exactly 0 falls to the else branch,
            // leaving high and low both 0.
            double macd = 2 * (dif[i] - dea[i]);
            KCandleObj stick = new KCandleObj();
            if (macd > 0) {
                stick.setHigh(macd);
            } else {
                stick.setLow(macd);
            }
            sticks.add(stick);
        }
        return sticks;
    }

    /**
     * KDJ：RSV 取 n 日最高最低，K、D 为 1/3 平滑（初值 50），J = 3K - 2D。
     */
    public static List<KLineObj<KCandleObj>> getKDJLinesDatas(List<KCandleObj> list, int n) {
        int size = list.size();
        double[] kv = new double[size];
        double[] dv = new double[size];
        double[] jv = new double[size];
        double k = 50;
        double d = 50;
        for (int i = 0; i < size; i++) {
            double high = list.get(i).getHigh();
            double low = list.get(i).getLow();
            // The window covers bar i and up to n - 1 bars before it, with fewer near the start of
            // the list.
            for (int j = Math.max(0, i - n + 1); j < i; j++) {
                high = Math.max(high, list.get(j).getHigh());
                low = Math.min(low, list.get(j).getLow());
            }
            // A flat window would divide by zero, so RSV falls back to the midpoint 50.
            double rsv = high == low ? 50 : (list.get(i).getClose() - low) / (high - low) * 100;
            // K and D are smoothed from index 0, so early bars warm them up, but values are stored
            // only from n - 1. With n = 9, indices 0 to 7 stay 0.
            k = (2 * k + rsv) / 3;
            d = (2 * d + k) / 3;
            if (i >= n - 1) {
                kv[i] = k;
                dv[i] = d;
                jv[i] = 3 * k - 2 * d;
            }
        }
        List<KLineObj<KCandleObj>> lines = new ArrayList<KLineObj<KCandleObj>>();
        lines.add(line("K", 0, kv));
        lines.add(line("D", 1, dv));
        lines.add(line("J", 2, jv));
        return lines;
    }

    /**
     * RSI(p) = 上涨幅度的平滑均值 / 涨跌幅度的平滑均值 × 100（平滑为 1/p）。
     */
    public static List<KLineObj<KCandleObj>> getRsiLineDatas(List<KCandleObj> list, int p1, int p2, int p3) {
        double[] close = closes(list);
        List<KLineObj<KCandleObj>> lines = new ArrayList<KLineObj<KCandleObj>>();
        lines.add(line("RSI" + p1, 0, rsi(close, p1)));
        lines.add(line("RSI" + p2, 1, rsi(close, p2)));
        lines.add(line("RSI" + p3, 2, rsi(close, p3)));
        return lines;
    }

    private static double[] rsi(double[] close, int p) {
        double[] r = new double[close.length];
        double up = 0;
        double all = 0;
        for (int i = 1; i < close.length; i++) {
            double diff = close[i] - close[i - 1];
            // Both averages start at 0 and give the new change a weight of 1/p. With p = 6, a
            // first rise of 0.6 gives up = all = 0.1.
            up = (Math.max(diff, 0) + (p - 1) * up) / p;
            all = (Math.abs(diff) + (p - 1) * all) / p;
            // Storage begins at index p. Prices that never change keep all at 0, which leaves the
            // slot empty instead of dividing by zero.
            if (i >= p && all != 0) {
                r[i] = up / all * 100;
            }
        }
        return r;
    }

    private static double[] dif(List<KCandleObj> list, int p1, int p2) {
        double[] close = closes(list);
        double[] fast = ema(close, p1);
        double[] slow = ema(close, p2);
        double[] dif = new double[close.length];
        for (int i = 0; i < close.length; i++) {
            dif[i] = fast[i] - slow[i];
        }
        return dif;
    }

    private static double[] closes(List<KCandleObj> list) {
        double[] close = new double[list.size()];
        for (int i = 0; i < close.length; i++) {
            close[i] = list.get(i).getClose();
        }
        return close;
    }

    private static double[] sma(double[] value, int p) {
        double[] r = new double[value.length];
        double sum = 0;
        for (int i = 0; i < value.length; i++) {
            sum += value[i];
            // Running sum that drops the value leaving the window once p values are held. With p =
            // 3 on 1, 2, 3, 4, 5 the result is 0, 0, 2, 3, 4.
            if (i >= p) {
                sum -= value[i - p];
            }
            if (i >= p - 1) {
                r[i] = sum / p;
            }
        }
        return r;
    }

    private static double[] ema(double[] value, int p) {
        double[] r = new double[value.length];
        for (int i = 0; i < value.length; i++) {
            // The new value gets weight 2/(p+1). With p = 3, the values 10 then 13 give (26 + 2 ×
            // 10) / 4 = 11.5. Seeding from value[0] leaves no empty slots, and on an empty array
            // the body never runs.
            r[i] = i == 0 ? value[0] : (2 * value[i] + (p - 1) * r[i - 1]) / (p + 1);
        }
        return r;
    }

    private static KLineObj<KCandleObj> line(String title, int colorIndex, double[] values) {
        List<KCandleObj> points = new ArrayList<KCandleObj>();
        for (double v : values) {
            KCandleObj point = new KCandleObj();
            point.setNormValue(v);
            points.add(point);
        }
        // Each value becomes a fresh point with only normValue set; colorIndex must be 0, 1 or 2.
        return new KLineObj<KCandleObj>(title, COLORS[colorIndex], points);
    }
}
