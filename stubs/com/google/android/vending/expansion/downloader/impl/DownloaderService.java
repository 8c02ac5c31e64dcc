// Stand-in for the APK expansion downloader service. The download needs a licence, and the
// licence server stand-in here always refuses: a started service tells its client (a local
// broadcast ACTION_STATE with EXTRA_STATE) STATE_FAILED_UNLICENSED, or STATE_FAILED_FETCHING_URL
// when there is no network to ask, then stops.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DownloaderService extends Service {
    public static final String ACTION_STATE = "com.google.android.vending.expansion.downloader.STATE";
    public static final String EXTRA_STATE = "state";
    public static final int STATE_FAILED_UNLICENSED = 15;
    public static final int STATE_FAILED_FETCHING_URL = 16;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        int state = cm.getActiveNetworkInfo() == null ? STATE_FAILED_FETCHING_URL : STATE_FAILED_UNLICENSED;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_STATE).putExtra(EXTRA_STATE, state));
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
