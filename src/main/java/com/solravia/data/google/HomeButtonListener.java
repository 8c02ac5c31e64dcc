/*
 * Click handler that shows the user a toast and then brings up the home screen; the player
 * activity is not finished, only moved behind the launcher.
 */
package com.solravia.data.google;

import android.content.Intent;
import android.view.View;

import com.allevia.menshawy.R;

public final class HomeButtonListener implements View.OnClickListener {
  public final PlayerActivity activity;

  @Override
  public final void onClick(View view) {
      // Send the app to the background by opening the home screen.
      activity.showAToast(activity.getString(R.string.background));
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_HOME);
      // NEW_TASK lets the home launcher start as its own task instead of joining this activity's
      // task.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
  }

  public HomeButtonListener(PlayerActivity playerActivity) {
    activity = playerActivity;
  }
}
