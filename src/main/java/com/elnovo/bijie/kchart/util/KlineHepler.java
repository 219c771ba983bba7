/*
 * Fetches market data over HTTP through HttpClientHelper and turns the JSON bodies into chart
 * objects: candle lists, a five-level order book, recent trade details and quote or product lists.
 * All methods are static and share no state; each builds its own query map, parses the reply and
 * returns the result. Most of them return null when parsing throws, while a null HTTP body gives
 * an empty list in both getKlines methods and null elsewhere. getDepthData relies on setBidsData
 * and setAsksData to sort the order book in place and copy the best five levels into the same
 * StockNewData object.
 */
package com.elnovo.bijie.kchart.util;

import android.content.Context;

import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.utils.HttpClientHelper;
import com.elnovo.bijie.common.utils.Logger;
import com.elnovo.bijie.kchart.entity.KCandleObj;
import com.elnovo.bijie.kchart.entity.MinuteDetailsModel;
import com.elnovo.bijie.kchart.entity.Product;
import com.elnovo.bijie.kchart.entity.StockNewData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KlineHepler {


    public static final String PARAM_1_MINUTE = "1MINUTE";
    public static final String PARAM_5_MINUTE = "5MINUTE";
    public static final String PARAM_15_MINUTE = "15MINUTE";
    public static final String PARAM_30_MINUTE = "30MINUTE";
    public static final String PARAM_60_MINUTE = "60MINUTE";

    public static final String PARAM_KLINE_MINUTE = "MINUTE";   //分时图
    public static final String PARAM_KLINE_DAY = "DAY";             //日K线
    public static final String PARAM_KLINE_WEEK = "WEEK";           //周K线

    /**
     * Keys for request parameters and bundled extras; the fetch methods below build their own
     * "symbol", "limit", "startTime" and "endTime" keys instead of using these.
     */
    public static final String PARAM_CODE = "code";
    public static final String PARAM_SELECT_TIME = "SELECT_TIME";
    public static final String FIVE_DATA = "fiveData";
    public static final String MINUTE_DETAILS = "minuteDetails";





    /**
     * @param context
     * @param map
     * @param prevClose
     * @param iswithHourOrSeconds       [yyyy-MM-dd HH:mm] or [yyyy-MM-dd]
     *
     * @return
     */
    public static List<KCandleObj> getKlines(Context context, String serviceURL, Map<String, String> map, double prevClose, boolean iswithHourOrSeconds) {

        // A null body leaves this list empty; it becomes null only when something inside the outer
        // try throws.
        List<KCandleObj> list = new ArrayList<KCandleObj>();
        try {
            String response = HttpClientHelper.getStringFromGet(context, serviceURL, map);
            Logger.e("getKlines", "" + response);
            if (response != null) {


                // The body is a bare JSON array of positional rows: 0 epoch millis, 1 open, 2
                // high, 3 low, 4 close, 5 volume, 7 turnover, with index 6 not read; prevClose is
                // never used.
                JSONArray rows = new JSONArray(response);
                for (int i = 0; i < rows.length(); i++) {
                    JSONArray itemJson = rows.getJSONArray(i);
                    KCandleObj kCandleObj = new KCandleObj();
                    kCandleObj.setOpen(itemJson.getDouble(1));
                    kCandleObj.setHigh(itemJson.getDouble(2));
                    kCandleObj.setLow(itemJson.getDouble(3));
                    kCandleObj.setClose(itemJson.getDouble(4));
                    kCandleObj.setVol(itemJson.getDouble(5));
                    kCandleObj.setTurnover(itemJson.getDouble(7));

                    SimpleDateFormat formatter;
                    if (iswithHourOrSeconds) {
                        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    } else {
                        formatter = new SimpleDateFormat("yyyy-MM-dd");
                    }

                    // The millis are rendered with the chosen pattern and that text goes back
                    // through DateUtil.getDate with the same pattern, so the seconds in the
                    // original millis are not kept in the text.
                    long m = itemJson.getLong(0);

                    String date = formatter.format(new Date(m));
                    // If the date conversion fails, the candle is still added, only without its
                    // time fields.
                    try {
                        if(iswithHourOrSeconds) {
                            kCandleObj.setTimeLong(DateUtil.getDate(date, "yyyy-MM-dd HH:mm").getTime());
                        }else{
                            kCandleObj.setTimeLong(DateUtil.getDate(date, "yyyy-MM-dd").getTime());
                        }
                        kCandleObj.setTime(date);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    list.add(kCandleObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // One malformed row discards every row already parsed, because the whole method
            // returns null.
            list = null;
        }



        return list;
    }


    /**
     *
     *
     * @param context
     * @param serviceURL
     * @return
     */
    public static List<KCandleObj> getKlines(Context context, String serviceURL) {
        // Expects an object such as {"success": true, "data": [[...], ...]}; a missing or false
        // success flag returns the empty list, not null.
        List<KCandleObj> list = new ArrayList<KCandleObj>();

        try {
            String response = HttpClientHelper.getStringFromGet(context,  serviceURL);
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                boolean isSuccess = JSONObjectUtil.getBoolean(jsonObject, "success", false);
                if (isSuccess) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray json = jsonArray.getJSONArray(i);
                        KCandleObj kCandleObj = new KCandleObj();

                        // Every field is read as a string and parsed with Double.parseDouble, so a
                        // non-numeric value throws and makes the whole result null; index 1 feeds
                        // setZuoJie and indexes 2 to 7 feed open, high, low, close, volume and
                        // turnover.
                        String strTime = json.getString(0);
                        kCandleObj.setZuoJie(Double.parseDouble(json.getString(1)));
                        kCandleObj.setOpen(Double.parseDouble(json.getString(2)));
                        kCandleObj.setHigh(Double.parseDouble(json.getString(3)));
                        kCandleObj.setLow(Double.parseDouble(json.getString(4)));
                        kCandleObj.setClose(Double.parseDouble(json.getString(5)));
                        kCandleObj.setVol(Double.parseDouble(json.getString(6)));
                        kCandleObj.setTurnover(Double.parseDouble(json.getString(7)));
                        try {
                            // The time field uses the compact yyyyMMdd form; the raw string is
                            // stored as the time text, and timeLong comes from the parsed date.
                            Date d = DateUtil.getDate(strTime, "yyyyMMdd");
                            kCandleObj.setTimeLong(d.getTime());
                            kCandleObj.setTime(strTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        list.add(kCandleObj);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }


        return list;
    }

    /**
     * Sends the symbol as the only parameter and returns the decoded list only if it is non-empty,
     * so a caller gets null alike for an empty reply, a null body or a parse failure.
     */
    public static List<StockNewData> getStockNewData(Context context,String serviceURL,String symbol) {

        try {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("symbol",symbol);
            String  response=  HttpClientHelper.getStringFromGet(context,serviceURL,params);
            if (response != null) {
                CommonResponse4List<StockNewData> enity= CommonResponse4List.fromJson(response,StockNewData.class);
                if(enity!=null&&enity.getData()!=null&&enity.getData().size()>0){
                   return enity.getData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static StockNewData getDepthData(Context context,String serviceURL,String symbol) {
        // Stays null for a null body and is reset to null on any exception, even after bids were
        // already filled.
        StockNewData data = null;
        try {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("symbol",symbol);
            String response=  HttpClientHelper.getStringFromGet(context, serviceURL, params);
            Logger.e("getDepthData", ""+response);
            if (response != null) {
                data=new StockNewData();
                JSONObject jsonObject = new JSONObject(response);

                // Both "bids" and "asks" are arrays of levels whose first two entries are price
                // and size, kept as strings; any further entries are ignored.
                JSONArray jsonArray = jsonObject.getJSONArray("bids");
                ArrayList<ArrayList<String>> bidsList=new ArrayList<ArrayList<String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    ArrayList<String> level=new ArrayList<String>();
                    JSONArray json = jsonArray.getJSONArray(i);
                    level.add(json.getString(0));
                    level.add(json.getString(1));
                    bidsList.add(level);

                }
                // setBidsData sorts bidsList in place before it is stored, so the stored list is
                // already ordered highest bid first.
                setBidsData(data,bidsList);
                data.setBidsList(bidsList);

                jsonArray = jsonObject.getJSONArray("asks");
                ArrayList<ArrayList<String>> asksList=new ArrayList<ArrayList<String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    ArrayList<String> level=new ArrayList<String>();
                    JSONArray json = jsonArray.getJSONArray(i);
                    level.add(json.getString(0));
                    level.add(json.getString(1));
                    asksList.add(level);
                }
                // Asks are sorted lowest price first, so sell_1 holds the cheapest ask.
                setAsksData(data,asksList);
                data.setAsksList(asksList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }


    /**
     * Asks for at most ten trades between startTime and endTime; zuoJie is copied onto every entry
     * as its previous close.
     */
    public static ArrayList<MinuteDetailsModel> getDetailsData(Context context,String serviceURL,String symbol,double zuoJie,String startTime,String endTime) {
        ArrayList<MinuteDetailsModel> list = null;
        try {
            list =new ArrayList<MinuteDetailsModel>();
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("symbol",symbol);
            params.put("limit", "10");
            params.put("startTime",startTime);
            params.put("endTime",endTime);

            String response=  HttpClientHelper.getStringFromGet(context, serviceURL, params);
            // String concatenation turns a null body into the text "null" here, so the log line
            // itself cannot throw.
            Logger.e("getDetailsData",response+"      resresres");
            if (response != null) {

                JSONArray jsonArray=new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each trade is an object with "p" price, "T" epoch millis read as a string
                    // and parsed as a long, "q" quantity kept as text, and "m" the buyer-maker
                    // flag.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MinuteDetailsModel entity = new MinuteDetailsModel();
                    entity.setPrice(jsonObject.getDouble("p"));

                    String dateMinute = jsonObject.getString("T");
                    Date date = new Date(Long.parseLong(dateMinute));
                    // Only hour and minute in the default time zone survive, so two trades in the
                    // same minute show the same time.
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                    dateMinute = formatter.format(date);

                    entity.setTime(dateMinute);

                    entity.setQty(jsonObject.getString("q"));
                    entity.setIsBuyerMaker(jsonObject.getBoolean("m"));
                    entity.setPrevClose(zuoJie);
                    // Inserting at index 0 reverses the response order, so the last trade in the
                    // array ends up first in the list.
                    list.add(0, entity);
                }
            } else {
                // A null body gives null here, unlike getKlines, which returns an empty list.
                list = null;
            }
        } catch (Exception e) {
            Logger.e("getDetailsData", "Exception");
            e.printStackTrace();
            list = null;
        }
        return list;
    }



    public static void setBidsData(StockNewData stockData, ArrayList<ArrayList<String>> list){
        try {
            // The comparator returns -1 whenever lhs is at least rhs, so prices end up in
            // descending order; a non-numeric price throws before any slot is cleared.
            java.util.Collections.sort(list, new Comparator<ArrayList<String>>() {
                @Override
                public int compare(ArrayList<String> lhs, ArrayList<String> rhs) {

                    double   lhsP=Double. parseDouble(lhs.get(0));
                    double  rhsP=Double. parseDouble(rhs.get(0));
                    return lhsP>=rhsP ? -1 : 1;
                }
            });
            // Clearing all ten slots first stops a shorter book from leaving stale levels from an
            // earlier call on the same object.
            stockData.setBuy_1(null);
            stockData.setBuy_2(null);
            stockData.setBuy_3(null);
            stockData.setBuy_4(null);
            stockData.setBuy_5(null);
            stockData.setBuy_1_s(null);
            stockData.setBuy_2_s(null);
            stockData.setBuy_3_s(null);
            stockData.setBuy_4_s(null);
            stockData.setBuy_5_s(null);
            // Only the top five levels are copied; with three levels, buy_1 to buy_3 are set and
            // buy_4 and buy_5 stay null.
            if(list.size()>=1) {
                stockData.setBuy_1(list.get(0).get(0));
                stockData.setBuy_1_s(list.get(0).get(1));
            }
            if(list.size()>=2) {
                stockData.setBuy_2(list.get(1).get(0));
                stockData.setBuy_2_s(list.get(1).get(1));
            }
            if(list.size()>=3) {
                stockData.setBuy_3(list.get(2).get(0));
                stockData.setBuy_3_s(list.get(2).get(1));
            }
            if(list.size()>=4) {
                stockData.setBuy_4(list.get(3).get(0));
                stockData.setBuy_4_s(list.get(3).get(1));
            }
            if(list.size()>=5) {
                stockData.setBuy_5(list.get(4).get(0));
                stockData.setBuy_5_s(list.get(4).get(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public static void setAsksData(StockNewData stockData, ArrayList<ArrayList<String>> list){
        try {
            // Same as setBidsData but with the comparison reversed, giving ascending prices for
            // the sell side.
            java.util.Collections.sort(list, new Comparator<ArrayList<String>>() {
                @Override
                public int compare(ArrayList<String> lhs, ArrayList<String> rhs) {
                    double   lhsP=Double. parseDouble(lhs.get(0));
                    double  rhsP=Double. parseDouble(rhs.get(0));
                    return lhsP>=rhsP ? 1 : -1;
                }
            });
            stockData.setSell_1(null);
            stockData.setSell_2(null);
            stockData.setSell_3(null);
            stockData.setSell_4(null);
            stockData.setSell_5(null);
            stockData.setSell_1_s(null);
            stockData.setSell_2_s(null);
            stockData.setSell_3_s(null);
            stockData.setSell_4_s(null);
            stockData.setSell_5_s(null);
            if(list.size()>=1) {
                stockData.setSell_1(list.get(0).get(0));
                stockData.setSell_1_s(list.get(0).get(1));
            }
            if(list.size()>=2) {
                stockData.setSell_2(list.get(1).get(0));
                stockData.setSell_2_s(list.get(1).get(1));
            }
            if(list.size()>=3) {
                stockData.setSell_3(list.get(2).get(0));
                stockData.setSell_3_s(list.get(2).get(1));
            }
            if(list.size()>=4) {
                stockData.setSell_4(list.get(3).get(0));
                stockData.setSell_4_s(list.get(3).get(1));
            }
            if(list.size()>=5) {
                stockData.setSell_5(list.get(4).get(0));
                stockData.setSell_5_s(list.get(4).get(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other fetches, this one POSTs to the fixed API.KLINE address, and it returns null
     * under the same conditions as getStockNewData.
     */
    public static List<Product> getProductNewData(Context context, String code){
        try {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("symbol",code);
            String  response=  HttpClientHelper.getStringFromPost(context,API.KLINE,params);
            if (response != null) {
                CommonResponse4List<Product> enity= CommonResponse4List.fromJson(response,Product.class);
                if(enity!=null&&enity.getData()!=null&&enity.getData().size()>0){
                    return enity.getData();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void main(String[] args) {

        // Builds an eight-character string from a two-digit year and a fixed suffix, then prints
        // it next to its yyyyMMdd to MM-dd conversion by DateUtil.formatDate.
        String date=DateUtil.formatDate(new Date(), "yy")+"151117";
        try {
            String newTime=DateUtil.formatDate(date, "yyyyMMdd", "MM-dd");
            System.out.printf("time="+date+"  "+newTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



}
