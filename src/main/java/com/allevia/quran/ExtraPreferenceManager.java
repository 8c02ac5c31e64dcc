package com.allevia.quran;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences file of the onboarding flag ("IsFirstTimeLaunch"), kept apart from the default
 * preferences.
 */
public class ExtraPreferenceManager {
    public final SharedPreferences pref;
    public final SharedPreferences.Editor editor;

    public ExtraPreferenceManager(Context context) {
        pref = context.getSharedPreferences("welcome", Context.MODE_PRIVATE);
        editor = pref.edit();
    }
}
