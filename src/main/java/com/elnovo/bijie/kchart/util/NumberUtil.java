/*
 * Turns doubles and numeric strings into display text: fixed decimal places, ceiling to an
 * integer, and large volumes or amounts scaled into 万, 亿 or 万亿 units. Most methods catch any
 * exception and fall back to the plain string form of their input.
 */
package com.elnovo.bijie.kchart.util;

import com.elnovo.bijie.common.utils.Logger;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberUtil {
	/**
	 * 格式化double如果超出四则最后保留到整数位 否则保留两位
	 *
	 * @param targer
	 * @return
	 */
	public static String formartDouble(double targer) {

		try {
			// Values of 1000 or more are truncated toward zero by the int cast, not rounded, so
			// 1234.99 gives "1234"; smaller and negative values are rounded half-up to two places,
			// so 3.14159 gives "3.14".
			if (targer >= 1000) {
				return "" + (int) targer;                     		//超出四则最后保留到整数位
			} else {
				Double res = new BigDecimal(targer).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				DecimalFormat df = new DecimalFormat("######0.00");
				return df.format(res);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "" + targer;
	}



	/**
	 * 相对值向上取整
	 * @param target
	 * @return
	 */
	public static String upDoubleToInt(double target) {

		try {
			// Math.ceil rounds toward positive infinity, so 2.1 gives "3" and -2.1 gives "-2".
			Double tar= Math.ceil(target);
			return "" + tar.intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "" + target;
	}


	/**
	 * 相对值向上取整
	 * @param targetStr
	 * @return
	 */
	public static String upDoubleToInt(String targetStr) {

		try {
			// A null or non-numeric string throws here and is returned unchanged.
			Double target=Double.parseDouble(targetStr);
			Double tar=	Math.ceil(target);
			return "" + tar.intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return targetStr;
	}



	/**
	 * 小数超过三位时保留三位小数
	 *
	 * @param targer
	 * @return
	 */
	public static String beautifulDouble(double targer) {
		String strD = String.valueOf(targer);
		try {
			if (strD.contains(".")) {
				// For 12931.0 the fraction is "0", so it returns "12931"; 3.14159 has a long
				// fraction and returns "3.142"; 5.5 keeps its text. NaN and Infinity contain no
				// dot and are returned as they are.
				String[] targers = strD.split("\\.");                                          //  12931.000000
				String targer2 = targers[1];

				if (targer2.length() > 3) {
					Double res = new BigDecimal(targer).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
					DecimalFormat df = new DecimalFormat("######0.000");
					return df.format(res);
				}

				// Only values of 1000 or more whose fraction is zero lose the ".0"; 12.0 stays
				// "12.0".
				if (targer >= 1000 && Integer.parseInt(targer2) == 0) {
					return "" + (int) targer;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "" + targer;
	}

	/**
	 * 保留n位小数
	 *
	 * @param targer
	 * @return
	 */
	public static String beautifulDouble(double targer, int n) {

		try {
			// Uses the default locale, so the decimal separator may not be a dot; a negative n
			// makes the format string invalid and falls back to the plain double text.
			if (Double.isNaN(targer))
				return "--";
			else
				return String.format("%." + n + "f", targer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "" + targer;
	}



	/**
	 * 按n位小数四舍五入
	 *
	 * @param targer
	 * @return
	 */
	public static double doubleScale(double targer, int n) {

		try {
			double res  = new BigDecimal(targer).setScale(n, BigDecimal.ROUND_HALF_UP).doubleValue();
			// The format keeps up to n decimals, so the value rounded above comes back unchanged:
			// with n = 4, 1.23456 becomes 1.2346.
			DecimalFormat df = new DecimalFormat("######0.000");
			df.setMaximumFractionDigits(n);
			// The text is parsed back with Double.parseDouble, so if the locale's decimal
			// separator is not a dot the parse throws and the unrounded input is returned.
			targer = Double.parseDouble(df.format(res));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return targer;
	}

	/**
	 * 保留n位小数
	 *
	 * @param targer
	 * @return
	 */

	public static String beautifulDouble(String targer, int n) {

		try {
			if(targer==null)
				return "";

			// A trailing percent sign is stripped first, so "12.3456%" with n = 2 gives "12.35"
			// without the sign.
			targer=targer.replace("%","");
			return String.format("%." + n + "f", Double.parseDouble(targer));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "" + targer;
	}


	/**
	 * 获取用格式化的成交量
	 *
	 * @param volume
	 * @return
	 */
	public static String getVolumeString(double volume) {
		// The "0.00" pattern always prints exactly two decimals using DecimalFormat's default
		// half-even rounding; negative volumes fall into the 万 branch.
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		decimalFormat.setMaximumFractionDigits(2);

		// The thresholds are 1e8 and 1e12, and below 1e8 the unit is 1e4.
		// For example, 56,780,000 gives "5678.00万手" and 3e9 gives "30.00亿手".
		double hundredMillion = Math.pow(10, 8);
		double trillion = Math.pow(10, 12);
		Logger.e("tag", hundredMillion + "======" + trillion);
		if (volume < hundredMillion) {
			return decimalFormat.format(volume / Math.pow(10, 4)) + "万手";
		} else if (volume < trillion) {
			return decimalFormat.format(volume / Math.pow(10, 8)) + "亿手";
		}
		else {
			return decimalFormat.format(volume / Math.pow(10, 12)) + "万亿手";
		}
	}

	/**
	 * 获取格式化的金额
	 *
	 * @return
	 */
	public static String getMoneyString(double money) {          	 //**************这里考虑到数字太大的情况,金额
		// Same scaling as getVolumeString without the 手 suffix: 250000 gives "25.00万", 1.5e8 gives
		// "1.50亿", and 500 gives "0.05万".
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		decimalFormat.setMaximumFractionDigits(2);

		double hundredMillion = Math.pow(10, 8);
		double trillion = Math.pow(10, 12);

		Logger.e("tag", hundredMillion + "======" + trillion);
		if (money < hundredMillion) {
			return decimalFormat.format(money / Math.pow(10, 4)) + "万";
		} else if (money < trillion) {
			return decimalFormat.format(money / Math.pow(10, 8)) + "亿";
		} else {
			return decimalFormat.format(money / Math.pow(10, 12)) + "万亿";
		}
	}
}
