package com.solravia.data.google;

import android.content.Intent;
import android.view.View;

import com.allevia.menshawy.R;

/**
 * Sends the app to the background from the player button. The player activity is not finished, so
 * it stays in its task.
 */
public final class HomeButtonListener implements View.OnClickListener {
  public final PlayerActivity activity;

  @Override
  public final void onClick(View view) {
      PlayerActivity playerActivity = activity;

      // Send the app to the background by opening the home screen.
      playerActivity.showAToast(playerActivity.getString(R.string.background));
      Intent intent = new Intent("android.intent.action.MAIN");
      intent.addCategory("android.intent.category.HOME");
      intent.setFlags(268435456);
      playerActivity.startActivity(intent);
  }

  public HomeButtonListener(PlayerActivity playerActivity2) {
    super();
    activity = playerActivity2;
  }
}
