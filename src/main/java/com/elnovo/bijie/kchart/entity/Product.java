package com.elnovo.bijie.kchart.entity;

/**
 * 产品（KlineHepler.getProductNewData 的解析类型，未读取任何字段）。
 */
public class Product {
}
