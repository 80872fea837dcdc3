/*
 * Keeps a connectivity receiver registered from onCreate to onDestroy. It checks
 * FunctionUtils.isInternetConnected on each broadcast and on each resume, and the first check that
 * finds a connection finishes the screen.
 */
package com.caltelin.driverapp.common.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.excel.cab9.driversapp.R;

/**
 * Says there is no connection and closes itself as soon as there is one again.
 */
public class NoNetworkActivity extends BaseActivity {

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeIfConnected();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_network);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Catches a connection that is already back when the screen comes forward, without waiting
        // for the next broadcast.
        closeIfConnected();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Leaving the receiver registered would leak it
        // along with the activity.
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    void closeIfConnected() {
        if (FunctionUtils.isInternetConnected(this)) {
            finish();
        }
    }
}
