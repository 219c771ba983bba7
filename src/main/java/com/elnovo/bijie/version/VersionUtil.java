/*
 * Reads the installed app's versionName from the package manager.
 */
package com.elnovo.bijie.version;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

    /**
     * 已安装的versionName，取不到时为""
     */
    public static String getVersionName(Context context) {
        try {
            // Looks up the app's own package; on NameNotFoundException the method returns an empty
            // string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
