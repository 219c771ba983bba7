/*
 * Keeps a per-user watchlist of market models in ACache, under the key "optional" plus the current
 * user id. Each operation reads the whole list, edits it in memory and writes it back, matching
 * entries by symbol. With no user id, every write is skipped, isOptional returns false and
 * getOptionalList returns null. init must run first, because every method uses mCache and it stays
 * null until then.
 */
package com.elnovo.bijie.common.utils;

import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.market.model.MarketModel;

import java.util.ArrayList;

/**
 * 自选工具类
 */
public class OptionalUtils {

    private static final String TAG = "OptionalUtils";

    private static final String KEY = "optional";

    private static ACache mCache;

    public static void init() {
        mCache = ACache.get(BaseApplication.getInstance());
    }

    /**
     * 是否存在于自选
     * @param model
     * @return
     */
    public static boolean isOptional(MarketModel model) {
        boolean result = false;

        if (!StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
            // For user 42 the key is optional42, so each user's list is stored apart. The cached
            // object is cast to ArrayList without a check.
            ArrayList<MarketModel> list = (ArrayList<MarketModel>) mCache.getAsObject(KEY + SharedPreferencesManager.getUserId());

            if (list != null) {
                for (MarketModel optionalModel: list) {
                    // Stops at the first entry with an equal symbol; other fields are not
                    // compared.
                    if (optionalModel.getSymbol().equals(model.getSymbol())) {
                        result = true;
                        break;
                    }
                }
            }

        }

        return result;
    }

    /**
     * 添加到自选
     *
     * @param model
     */
    public static void addOptional(MarketModel model) {
        if (!StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
            ArrayList<MarketModel> list = (ArrayList<MarketModel>) mCache.getAsObject(KEY + SharedPreferencesManager.getUserId());
            if (list == null) {
                list = new ArrayList<>();
            }
            // New entries go first. There is no check for an existing symbol, so adding one twice
            // stores two copies.
            list.add(0, model);
            mCache.put(KEY + SharedPreferencesManager.getUserId(), list);
        }
    }

    /**
     * 删除自选
     * @param model
     */
    public static void deleteOptional(MarketModel model) {
        if (!StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
            ArrayList<MarketModel> list = (ArrayList<MarketModel>) mCache.getAsObject(KEY + SharedPreferencesManager.getUserId());

            if (list != null && list.size() > 0) {

                // tempList is only read while list is changed; because removals go from the end,
                // index i names the same element in both.
                ArrayList<MarketModel> tempList = new ArrayList<>();
                tempList.addAll(list);

                // Backwards, so each removal leaves the indices still to visit in place.
                for (int i = tempList.size() - 1; i >= 0; i--) {
                    if (tempList.get(i).getSymbol().equals(model.getSymbol())) {
                        // Removes every copy of the symbol, not just the first.
                        list.remove(i);
                    }
                }

                mCache.put(KEY + SharedPreferencesManager.getUserId(), list);
            }
        }
    }

    /**
     * 更新自选
     *
     * @param model
     */
    public static void updateOptional(MarketModel model) {
        if (!StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
            ArrayList<MarketModel> list = (ArrayList<MarketModel>) mCache.getAsObject(KEY + SharedPreferencesManager.getUserId());

            if (list != null && list.size() > 0) {

                ArrayList<MarketModel> tempList = new ArrayList<>();
                tempList.addAll(list);

                int position = -1;

                // Backwards, so each removal leaves the indices still to visit in place.
                for (int i = tempList.size() - 1; i >= 0; i--) {
                    // Example: updating [A, B, A] with A removes index 2 and then index 0, leaving
                    // [B] with position 0, so the result is [newA, B].
                    if (tempList.get(i).getSymbol().equals(model.getSymbol())) {
                        list.remove(i);
                        position = i;
                    }
                }

                // Only an existing entry is replaced, at the old position of its first copy. A
                // symbol not in the list is not added, and a missing or empty list is not written
                // back.
                if (position != -1) {
                    list.add(position, model);
                }

                mCache.put(KEY + SharedPreferencesManager.getUserId(), list);
            }
        }
    }

    /**
     * 置顶自选
     * @param model
     */
    public static void setTopOptional(MarketModel model) {
        if (!StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
            ArrayList<MarketModel> list = (ArrayList<MarketModel>) mCache.getAsObject(KEY + SharedPreferencesManager.getUserId());

            // With no stored list nothing is pinned; a stored empty list gets the model as its
            // only entry.
            if (list != null) {

                ArrayList<MarketModel> tempList = new ArrayList<>();
                tempList.addAll(list);

                // Backwards, so each removal leaves the indices still to visit in place.
                for (int i = tempList.size() - 1; i >= 0; i--) {
                    if (tempList.get(i).getSymbol().equals(model.getSymbol())) {
                        list.remove(i);
                    }
                }
                // Placed at index 0 whether or not the symbol was already in the list, so this
                // also adds it.
                list.add(0, model);

                mCache.put(KEY + SharedPreferencesManager.getUserId(), list);
            }
        }

    }

    /**
     * 获取自选列表
     *
     * @return
     */
    public static ArrayList<MarketModel> getOptionalList() {
        ArrayList<MarketModel> list = null;

        if (!StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
            list = (ArrayList<MarketModel>) mCache.getAsObject(KEY + SharedPreferencesManager.getUserId());
            // A signed-in user with nothing cached gets an empty list; null is returned only when
            // there is no user id.
            if (list == null) {
                list = new ArrayList<>();
            }
        }

        return list;
    }

    /**
     * 设置自选缓存
     * @param list
     */
    public static void setOptionalList(ArrayList<MarketModel> list) {
        if (!StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
            // Replaces the stored list outright, with no merge.
            mCache.put(KEY + SharedPreferencesManager.getUserId(), list);
        }
    }

    /**
     * 清空自选缓存
     */
    public static void clear() {
        // Calls clear on the whole cache, not only on the current user's key.
        mCache.clear();
    }

}
