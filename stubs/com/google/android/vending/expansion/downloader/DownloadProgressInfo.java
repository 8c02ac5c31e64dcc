// Stand-in for part of the APK expansion downloader library: the progress type of the app's
// validation task, which reports none.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
}
