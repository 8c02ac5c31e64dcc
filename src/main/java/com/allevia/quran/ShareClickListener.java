/*
 * Shares the notification text through the activity's share helper. Normally the text on screen is
 * shared. When the view only holds the no-internet notice, the original message is shared instead,
 * so the notice itself is never sent.
 */
package com.allevia.quran;

import android.view.View;

import com.allevia.menshawy.R;

public final class ShareClickListener implements View.OnClickListener {
	public final NotificationActivity activity;
	
	public ShareClickListener(NotificationActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		if(activity.hadith_message.getText().toString().equals(activity.getString(R.string.no_internet_connection))) {
			activity.onshare_message_only(activity, activity.message, activity.title);
		} else {
			activity.onshare_message_only(activity, activity.hadith_message.getText().toString(), activity.title);
		}
	}
}
