// Stand-in for part of the APK expansion downloader library: starts the download service, which
// asks the licence server for the expansion files.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class DownloaderClientMarshaller {
    public static final int DOWNLOAD_REQUIRED = 2;

    private DownloaderClientMarshaller() {
    }

    /**
     * Only a licensed download tells which file and size are right, and the licence here is
     * always refused: no file counts as delivered, so the service is started every time, with
     * the caller's intent as its extras.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        Intent service = new Intent(context, serviceClass);
        if (intent != null && intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        context.startService(service);
        return DOWNLOAD_REQUIRED;
    }
}
