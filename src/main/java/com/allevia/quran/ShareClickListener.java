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
		NotificationActivity hdmacForAllFragment = activity;

		// If the view shows the offline notice set by TranslateClickListener, the original message
		// is shared instead. Otherwise whatever is shown is shared, which may be a translation.
		if(hdmacForAllFragment.hadith_message.getText().toString().equals(hdmacForAllFragment.getString(R.string.no_internet_connection))) {
			hdmacForAllFragment.onshare_message_only(hdmacForAllFragment, hdmacForAllFragment.message, hdmacForAllFragment.title);
		} else {
			hdmacForAllFragment.onshare_message_only(hdmacForAllFragment, hdmacForAllFragment.hadith_message.getText().toString(), hdmacForAllFragment.title);
		}
	}
}
