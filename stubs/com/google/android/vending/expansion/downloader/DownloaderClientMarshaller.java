// Stand-in for part of the APK expansion downloader library: starts the download service when the
// app's main expansion file is not there yet.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;

public final class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    private DownloaderClientMarshaller() {
    }

    /**
     * The main file named after the installed version counts as delivered. Otherwise the service
     * is started with the caller's intent as its extras.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        String fileName = Helpers.getExpansionAPKFileName(context, true, versionCode);
        if (new File(Helpers.generateSaveFileName(context, fileName)).exists()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        Intent service = new Intent(context, serviceClass);
        if (intent != null && intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        context.startService(service);
        return DOWNLOAD_REQUIRED;
    }
}
