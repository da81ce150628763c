/*
 * Watches connectivity broadcasts on an Activity and tells one listener when the network type
 * changes. The constructor records the current type and registers the receiver at once. Each
 * broadcast re-reads the type and notifies the listener only if the type differs from the recorded
 * one. release unregisters the receiver.
 */
package com.github.elvevik.lianjiavideo.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络监听：网络类型 0 无网络，1 移动网络，2 Wi-Fi，3 其他
 */
public class VideoNetWorkHelper {
    private final Context context;
    private OnNetChangeListener listener;
    /**
     * Last type seen. It is updated even while no listener is set, so a change before
     * setOnNetChangeListener is never reported.
     */
    private int netType;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = getNetworkType();
            if (type != netType) {
                netType = type;
                if (listener != null) {
                    listener.onNetChange(type);
                }
            }
        }
    };

    public VideoNetWorkHelper(Activity activity) {
        context = activity;
        netType = getNetworkType();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setOnNetChangeListener(OnNetChangeListener listener) {
        this.listener = listener;
    }

    public int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as 0; ExampleActivityTest's
        // setNetwork(null) produces this case.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            // Any other connected transport, such as Ethernet, counts as 3.
            default:
                return 3;
        }
    }

    public void release() {
        // Android throws IllegalArgumentException for a receiver that is not registered, so
        // release must run once per helper.
        context.unregisterReceiver(receiver);
        listener = null;
    }

    public interface OnNetChangeListener {
        void onNetChange(int netType);
    }
}
