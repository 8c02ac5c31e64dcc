/*
 * Builds a feedback email from the Email screen. An empty message is refused with a toast.
 * Otherwise the typed text gets the app version, the SDK level and the device name appended.
 * Recipient, subject and body are stored in the Email object's fields, and an ACTION_SEND intent
 * goes to a chooser before the screen closes.
 */
package com.allevia.quran;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.allevia.menshawy.R;

import me.drakeet.support.toast.ToastCompat;

public final class SendEmailClickListener implements View.OnClickListener {
	public final Email email;

	public SendEmailClickListener(Email email) {
		this.email = email;
	}

	@Override
	public final void onClick(View view) {
		email.TO = "info@mail.example";
		email.SUBJECT = email.getString(R.string.app_name);

		// An empty message only shows a toast and returns, so nothing is sent and the screen stays
		// open. Any failure while showing the toast is ignored.
		if (email.edittextMessage.getText().toString().isEmpty()) {
			String emptyMessage = email.getString(R.string.email_message);
			try {
				ToastCompat.makeText(email, emptyMessage, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {}
			return;
		}

		try {
			PackageInfo pInfo = email.getPackageManager().getPackageInfo(email.getPackageName(), 0);

			String version = pInfo.versionName;
			int android = Build.VERSION.SDK_INT;
			String brand = Build.MANUFACTURER;
			String model = Build.MODEL;

			StringBuilder builder = new StringBuilder();
			builder.append(email.edittextMessage.getText().toString() + "\n\n");
			builder.append("Version: " + version + "\n");
			builder.append(" OS: " + android + "\n");
			
			// Keeps the maker from being repeated. Model "Pixel 7" from maker "Google" becomes
			// "Google Pixel 7". A model that already starts with its maker, compared
			// case-insensitively, is only passed through capitalize.
			if (model.toLowerCase().startsWith(brand.toLowerCase())) {
				model = email.capitalize(model);
			} else {
				model = email.capitalize(brand) + " " + model;
			}
			
			builder.append(model);
			email.MESSAGE = builder.toString();
		} catch(Exception e) {
			// If the package lookup or any step above throws, the body falls back to the typed
			// text plus "Version: -1" and the SDK level, with no device line.
			email.MESSAGE = email.edittextMessage.getText().toString() + "\n\n" + "Version: -1" + "\n" + " OS: " + Build.VERSION.SDK_INT;
		}

		email.intent = new Intent(Intent.ACTION_SEND);
		email.intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email.TO});  
		email.intent.putExtra(Intent.EXTRA_SUBJECT, email.SUBJECT);
		email.intent.putExtra(Intent.EXTRA_TEXT, email.MESSAGE);   
		// The message/rfc822 type steers the chooser toward email apps.
		email.intent.setType("message/rfc822");
		email.startActivity(Intent.createChooser(email.intent, email.getString(R.string.select_email)));
		
		email.finish();
	}
}
