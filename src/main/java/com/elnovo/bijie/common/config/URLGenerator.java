/*
 * Builds a signed query for xUtils. Parameters collect in a map sorted by key. makeSign adds a
 * timestamp and the API key, takes the MD5 of the sorted values followed by the secret, and
 * returns every parameter plus apiSign.
 */
package com.elnovo.bijie.common.config;

import com.lidroid.xutils.http.RequestParams;
import com.elnovo.bijie.common.utils.EnctryptUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeMap;

public class URLGenerator {

    private static String apiKey = "YOUR_API_KEY";
    private static String apiSecret = "YOUR_API_SECRET";



    private String baseURL;
    private TreeMap<String, String> params = new TreeMap<String, String>(
            new Comparator<Object>() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    if (lhs == null || rhs == null) {
                        return 0;
                    }
                    String lhsObj = String.valueOf(lhs);
                    String rhsObj = String.valueOf(rhs);
                    return lhsObj.compareTo(rhsObj);
                }
            });

    public void addParam(String name, String value) {
        if (name == null || name.length() == 0
                || value == null || value.length() == 0)
            return;

        // Null or empty names and values are dropped, and both are trimmed, so " a " and "a" share
        // one key.
        params.put(name.trim(), value.trim());
    }

    public RequestParams makeSign() {
        RequestParams rp = new RequestParams();

        // Seconds since the epoch; calling makeSign again on the same instance overwrites this
        // value and signs again.
        params.put("t", "" + new Date().getTime() / 1000);
        params.put("apiKey", apiKey);

        // 按key排序后拼接所有参数值，再追加apiSecret做MD5签名
        byte[] bb = null;
        ByteArrayOutputStream ms = new ByteArrayOutputStream();
        try {
            // Only values are signed, not keys. With params a=1 and b=2 the signed string is "1",
            // the API key, "2", the timestamp, then the secret, because "a" < "apiKey" < "b" <
            // "t".
            for (String k : params.keySet()) {
                ms.write(params.get(k).getBytes("UTF-8"));
            }
            ms.write(apiSecret.getBytes("UTF-8"));
            bb = ms.toByteArray();
            ms.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String apiSign = EnctryptUtils.makeMd5Sum(bb);

        for (String k : params.keySet()) {
            rp.addQueryStringParameter(k, params.get(k).toString());
        }

        rp.addQueryStringParameter("apiSign", apiSign);

        return rp;
    }

}
