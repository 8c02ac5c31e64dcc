/*
 * Click handler for the download screen that acts on the activity's current downloader state. If
 * the download failed for lack of a license, it opens the app's store listing through a market:
 * URI, and through the web store page if nothing handles that URI. Otherwise, if the activity's
 * toRestart flag is set, it relaunches the activity from a copy of its launch intent.
 */
package com.solravia.data.google;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public final class DownloadClickListener implements View.OnClickListener {
  public final DownloadActivity activity;

  @Override
  public final void onClick(View view) {
      if (activity.mState == DownloaderService.STATE_FAILED_UNLICENSED) {
          Intent marketIntent = new Intent(
                  Intent.ACTION_VIEW,
                  Uri.parse("market://details?id="
                          + activity.getPackageName())
          );
          // These flags keep the store page out of this app's back stack and open it as a separate
          // document in its own task.
          marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                  Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

          try {
              activity.startActivity(marketIntent);
          } catch (ActivityNotFoundException e) {
              // Fallback for devices with no app that handles market: URIs; the same package name
              // is put into a web URL.
              activity.startActivity(
                      new Intent(Intent.ACTION_VIEW,
                              Uri.parse("http://play.google.com/store/apps/details?id="
                                      + activity
                                      .getPackageName())));
          }
      } else if (activity.toRestart) {
          // The intent is copied before finish so that the relaunch keeps the same action and
          // extras.
          Intent intent = new Intent(activity.getIntent());
          activity.finish();
          activity.startActivity(intent);
      }
  }

  public DownloadClickListener(DownloadActivity downloadActivity) {
    activity = downloadActivity;
  }
}
