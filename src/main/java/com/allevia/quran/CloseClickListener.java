/*
 * Closes the notification screen on click. When that screen is the root of its task, it first
 * starts the splash screen in a new task, so the app still has a screen open after this one
 * finishes.
 */
package com.allevia.quran;

import android.content.Intent;
import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
	public final NotificationActivity activity;
	
	public CloseClickListener(NotificationActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
        if (activity.isTaskRoot()) {
            Intent intent = new Intent(activity.getApplicationContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
	}
}
