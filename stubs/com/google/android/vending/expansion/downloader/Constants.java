// Stand-in for part of the APK expansion downloader library (not served by any registry reached
// here): only what the app calls.
package com.google.android.vending.expansion.downloader;

public final class Constants {
    /** Where expansion files lie under the external storage root. */
    public static final String EXP_PATH = "/Android/obb/";

    private Constants() {
    }
}
