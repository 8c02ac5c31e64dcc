package com.allevia.quran.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the index of the surah being played (1-based) in the "STREAM1" preferences file, which
 * the player screen clears when it closes.
 */
public class StorageUtil {
    public final Context context;

    public StorageUtil(Context context) {
        this.context = context;
    }

    public void storeAudioIndex(int index) {
        SharedPreferences.Editor editor = context.getSharedPreferences("STREAM1", Context.MODE_PRIVATE).edit();
        editor.putInt("audioIndex", index);
        editor.apply();
    }

    /** The stored index, or 1 when none is stored. */
    public int loadAudioIndex() {
        return context.getSharedPreferences("STREAM1", Context.MODE_PRIVATE).getInt("audioIndex", 1);
    }
}
