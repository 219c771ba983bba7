/*
 * Reads the installed app's versionCode from the package manager.
 */
package com.elnovo.bijie.version;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtil {

    /**
     * 已安装的versionCode，取不到时为0
     */
    public static int getVersionInt(Context context) {
        try {
            // Looks up the app's own package; on NameNotFoundException the method returns 0
            // instead.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
