package com.solravia.data.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevia.menshawy.R;
import com.allevia.quran.Config;
import com.allevia.quran.MainActivity3;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Gets the main expansion file: goes straight to the surah list when it is there, else starts the
 * download service and shows each state it reports. The button (DownloadClickListener) opens the
 * store listing for state 15, or relaunches this screen after a failure a retry can mend.
 */
public class DownloadActivity extends AppCompatActivity {
    /** The last state the download service reported. */
    public int mState;
    public boolean toRestart = false;
    public TextView statusText;
    public Button downloadButton;

    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadStateChanged(intent.getIntExtra(DownloaderService.EXTRA_STATE, 0));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Helpers.doesFileExist(this, Helpers.getExpansionAPKFileName(this, Config.xAPKS[0].mIsMain, Config.xAPKS[0].mFileVersion), Config.xAPKS[0].mFileSize, false)) {
            startActivity(new Intent(this, MainActivity3.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_download);
        statusText = findViewById(R.id.statusText);
        downloadButton = findViewById(R.id.downloadButton);
        downloadButton.setOnClickListener(new DownloadClickListener(this));
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, new IntentFilter(DownloaderService.ACTION_STATE));
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(this, getIntent(), ExpansionDownloadService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public final void onDownloadStateChanged(int newState) {
        mState = newState;
        // 15: the licence was refused; above it the download failed in a way a retry can mend.
        toRestart = newState > DownloaderService.STATE_FAILED_UNLICENSED;
        if (newState == DownloaderService.STATE_FAILED_UNLICENSED) {
            statusText.setText(R.string.state_failed_unlicensed);
        } else if (toRestart) {
            statusText.setText(R.string.state_failed);
        } else {
            statusText.setText(R.string.state_downloading);
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
        super.onDestroy();
    }
}
