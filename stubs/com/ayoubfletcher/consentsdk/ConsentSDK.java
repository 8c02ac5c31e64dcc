// Plain stand-in for the ad-consent service: no consent form can be shown here, so the user counts
// as outside the EEA with personalized ads allowed. It keeps that status where the real SDK does.
package com.ayoubfletcher.consentsdk;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentSDK {
    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public interface ConsentStatusCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown, int isConsentPersonalized);
    }

    private final SharedPreferences preferences;

    public ConsentSDK(Context context, String publisherId, String privacyUrl) {
        preferences = context.getSharedPreferences("com.ayoubfletcher.consentsdk", Context.MODE_PRIVATE);
    }

    public void checkConsent(ConsentCallback callback) {
        preferences.edit().putBoolean("user_status", false).putBoolean("ads_preference", true).apply();
        callback.onResult(false);
    }

    public void requestConsent(ConsentStatusCallback callback) {
        callback.onResult(preferences.getBoolean("user_status", false),
                preferences.getBoolean("ads_preference", true) ? 1 : 0);
    }
}
