package com.solravia.data.google;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class DownloadClickListener implements View.OnClickListener {
  public final DownloadActivity activity;

  /**
   * Does nothing unless the state is 15 or a restart is pending.
   */
  @Override
  public final void onClick(View view) {
      DownloadActivity downloadActivity = activity;

      int mState = downloadActivity.mState;
      if (mState == 15) {
          Intent marketIntent = new Intent(
                  "android.intent.action.VIEW",
                  Uri.parse("market://details?id="
                          + downloadActivity.getPackageName())
          );
          marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                  Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

          // Tries the store app's market link first. If no app handles it, the web listing is
          // opened instead.
          try {
              downloadActivity.startActivity(marketIntent);
          } catch (ActivityNotFoundException e) {
              downloadActivity.startActivity(
                      new Intent("android.intent.action.VIEW",
                              Uri.parse("http://play.google.com/store/apps/details?id="
                                      + downloadActivity
                                      .getPackageName())));
          }
      } else if (downloadActivity.toRestart) {
          // The intent is copied before finish so the relaunch carries the same action and extras.
          Intent intent = new Intent(activity.getIntent());
          downloadActivity.finish();
          downloadActivity.startActivity(intent);
      }
  }

  public DownloadClickListener(DownloadActivity downloadActivity) {
    super();
    activity = downloadActivity;
  }
}
