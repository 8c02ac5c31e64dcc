/*
 * Requests a translation of the notification's message into the given target language. When
 * offline, it writes the no-internet notice into the message view. When online, it builds a
 * request URL and runs the activity's translation task with it.
 */
package com.allevia.quran;

import android.view.View;

import com.allevia.menshawy.R;
import com.allevia.quran.util.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

	public final class TranslateClickListener implements View.OnClickListener {
		public final String targetLanguage;
		public final NotificationActivity activity;
		
		public TranslateClickListener(NotificationActivity activity, String targetLanguage){
			this.activity = activity;
			this.targetLanguage = targetLanguage;
		}
	
	@Override
	public final void onClick(View view) {
		if (!App.isConnected(activity)) {
			// This is the exact notice that ShareClickListener checks for when it decides to share
			// the original message instead.
			activity.hadith_message.setText(activity.getString(R.string.no_internet_connection));
		} else {
			String sourceText = "";
			try {
				// URL-encoding keeps Arabic and reserved characters valid inside the query. If
				// encoding fails, the text stays empty.
				sourceText = URLEncoder.encode(activity.message, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try{
                String encodedStringC = "http://qurananowo.aHR0cHM6Ly9nYWlBvqyplbHNvZnQuY29tL3RyYW5zbGF0ZS5waHA/dXNlcm5hbWU9VTg3dkMzX2kyM3pvcHczJnBhc3N3b3JkPWpuaHloVWpoODlJaiZzb3VyY2VUZXh0PQ==Ypnqu.com:9181";
			
				encodedStringC = StringDecoder.coco(encodedStringC);

				// StringDecoder.coco turns the stored string into the URL prefix. The encoded
				// text, the fixed source language "ar" and the target are then appended as query
				// parameters.
				String url = encodedStringC + sourceText + "&sourcelanguage=ar&target=" + targetLanguage;
	
				// An IllegalArgumentException from building the URL or starting the task is
				// swallowed, and the click then does nothing.
				activity.new JsonTask_translate().execute(url);
			}catch (IllegalArgumentException e){}
		}
	}
}
