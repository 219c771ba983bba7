/*
 * Tracks live activities in one stack held by a lazily created singleton, so any code can finish
 * the newest activity, a given one, or all of them. Finishing an activity removes it from the
 * stack right away, before its own destruction callback runs.
 */
package com.elnovo.bijie.common;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用内Activity栈管理，BaseActivity在onCreate时加入、onDestroy时移除
 */
public class ActivityManager {

    private static ActivityManager instance;

    private Stack<Activity> activityStack = new Stack<Activity>();

    private ActivityManager() {
    }

    public static ActivityManager getAppManager() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * 添加Activity到栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 从栈中移除Activity（不结束它）
     */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束当前Activity（栈中最后加入的）
     */
    public void finishActivity() {
        // The newest entry is the last one added. An empty stack makes lastElement throw
        // NoSuchElementException.
        finishActivity(activityStack.lastElement());
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        activity.finish();
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }
}
