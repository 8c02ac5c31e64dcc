/*
 * Drives the launch screen and the onboarding under Robolectric, reading each next screen from the
 * shadow activity's queue of started intents. The first-launch flag lives in
 * ExtraPreferenceManager, while the splash image address and timer live in the default shared
 * preferences, so each test writes them before it builds SplashActivity. A Fixtures server on this
 * machine answers with the image, and Fixtures.offline removes the active network for the offline
 * case.
 */
package com.allevia.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.allevia.menshawy.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** Jobs 1 and 2: the launch screen and the onboarding. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchOpensOnboarding() {
        // Nothing has written the first-launch flag yet, so the splash is expected to hand over to
        // WelcomeActivity at once.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterLaunchShowsVersionAndRemoteImageThenTheList() throws Exception {
        // Clearing the first-launch flag steers the splash past onboarding and toward
        // MainActivity3.
        new ExtraPreferenceManager(app).editor.putBoolean("IsFirstTimeLaunch", false).commit();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 2 bitmap is used so that the width of 4 checked below can only come from the
        // served image.
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = Fixtures.serve("image/png", png.toByteArray());
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("splash_congrat_url", Fixtures.url(server)).putInt("splash_timer", 300).commit();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals(" V1.0", ((TextView) splash.findViewById(R.id.help_version_title)).getText().toString());
            assertEquals(300, splash.SPLASH_DURATION);
            ImageView image = splash.findViewById(R.id.image_v);
            // waitForMain idles the main looper up to 200 times at 25 ms each, about 5 seconds,
            // until the image view switches to FIT_XY.
            Fixtures.waitForMain(() -> image.getScaleType() == ImageView.ScaleType.FIT_XY);
            assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
            Intent next = null;
            // The list starts only after the splash timer runs out, so this polls up to 100 times
            // at 20 ms, about 2 seconds, well past the 300 ms timer.
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(20);
                next = shadowOf(splash).getNextStartedActivity();
            }
            assertEquals(MainActivity3.class.getName(), next.getComponent().getClassName());
        } finally {
            // Stopping in finally frees the server's port even when an assertion above fails.
            server.stop(0);
        }
    }

    @Test
    public void offlineSplashKeepsOneSecondAndLoadsNoImage() {
        new ExtraPreferenceManager(app).editor.putBoolean("IsFirstTimeLaunch", false).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("splash_timer", 300).commit();
        Fixtures.offline(app);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no active network the stored 300 ms is expected to give way to a fixed 1000 ms, and
        // no image task to be created.
        assertEquals(1000, splash.SPLASH_DURATION);
        assertNull(splash.Imgtask);
    }

    @Test
    public void onboardingPagesThroughSixSlidesAndIsNotShownAgain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        Button next = welcome.findViewById(R.id.btn_next);
        Button skip = welcome.findViewById(R.id.btn_skip);
        assertEquals(6, ((LinearLayout) welcome.findViewById(R.id.layoutDots)).getChildCount());
        // Starting from page 0, five clicks reach page 5, the last of the six slides counted by
        // the dots.
        for (int i = 1; i < 6; i++) {
            next.performClick();
            // Idling lets each page change be handled before the next click is read.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5, pager.getCurrentItem());
        assertEquals(welcome.getString(R.string.Ok), next.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // The sixth click, on the last page where the button reads Ok, must start the list and set
        // the first-launch flag to false.
        next.performClick();
        assertEquals(MainActivity3.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new ExtraPreferenceManager(app).pref.getBoolean("IsFirstTimeLaunch", true));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.help_version_title);
    }
}
