/*
 * Background thread that waits out the splash time, then opens MainActivity3 and closes the splash
 * unless it is already finishing.
 */
package com.allevia.quran;

import android.content.Intent;

public class SplashTimerThread extends Thread {
    public final SplashActivity splashActivity;
    public SplashTimerThread (SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }
    public void run() {
        try {
            int start = 0;
            // Sleeps in 100 ms steps, so the wait rounds up to a multiple of 100. For example,
            // 1000 gives ten sleeps and 1050 gives eleven.
            while (start < splashActivity.SPLASH_DURATION) {
                sleep(100);
                start += 100;
            }
        } catch (InterruptedException ie) {
        } finally {
            // A splash the user already left with back opens nothing.
            if (!splashActivity.isFinishing()) {
                // This runs in finally, so an interrupted wait still moves on to the main screen
                // early.
                Intent intent = new Intent(splashActivity.getApplicationContext(), MainActivity3.class);
                splashActivity.startActivity(intent);
                splashActivity.finish();
            }
        }
    }
}
