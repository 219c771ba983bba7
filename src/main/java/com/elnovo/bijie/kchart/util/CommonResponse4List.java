/*
 * Parses a wrapped list reply in two fastjson steps. The whole text first becomes a JSON object;
 * its data member is then read back as a string and parsed as an array of the given class.
 */
package com.elnovo.bijie.kchart.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * {"data":[...]} 形式的列表回复。
 */
public class CommonResponse4List<T> {
    private List<T> data;

    public static <T> CommonResponse4List<T> fromJson(String json, Class<T> cls) {
        CommonResponse4List<T> response = new CommonResponse4List<T>();
        JSONObject object = JSON.parseObject(json);
        response.data = JSON.parseArray(object.getString("data"), cls);
        return response;
    }

    public List<T> getData() {
        return data;
    }
}
