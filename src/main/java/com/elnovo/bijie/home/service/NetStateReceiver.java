/*
 * On each connectivity broadcast, checks the mobile and Wi-Fi network info. When neither is
 * connected, it shows a short toast, clears a static flag and dismisses the loading dialog.
 * Otherwise it sets the flag. Other code reads the flag through getNetworkEnable and can override
 * it with setNetworkEnable until the next broadcast.
 */
package com.elnovo.bijie.home.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.elnovo.bijie.common.volley.fragment.LoadingFragment;

/**
 * @desc网络变化的广播接收器
 */
public class NetStateReceiver extends BroadcastReceiver {

    /**
     * Static, so it is shared by all receiver instances; it starts true, so the network counts as
     * available before the first broadcast.
     */
    private static boolean networkEnable = true;



    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null NetworkInfo, for a network type the device lacks, counts as disconnected.
        if ((mobNetInfo == null || !mobNetInfo.isConnected())
                && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
            Toast.makeText(context, "检测到网络连接断开,请检查网络", Toast.LENGTH_SHORT).show();
            networkEnable = false;
            LoadingFragment loadingDialog = LoadingFragment.getInitialize();
            try {
                // Dismisses only if the dialog is not hidden; any exception is logged and
                // swallowed so the receiver still finishes.
                if(!loadingDialog.isHidden()){
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("CANCEL","EXIT_ERROR");
            }
        }else{
             networkEnable = true;
        }

    }

    /**
     * 设置网络变化标志
     */
    public static void setNetworkEnable(boolean enable){
        networkEnable = enable;
    }

    /**
     * 获取网络变化标志
     */
    public static boolean getNetworkEnable(){
        return networkEnable;
    }
}
