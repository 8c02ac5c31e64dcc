/*
 * Tests what the app start stores from its fetches, using data served locally or handed in
 * directly. JsonTask reads comma-separated key lines into the default preferences.
 * JsonTask_packages keeps only the ad ids whose pack belongs to this app. The first test waits on
 * the main looper until ads_timer is stored, and only then reads the other keys.
 */
package com.allevia.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.allevia.quran.util.StringDecoder;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** Job 22: what the app start fetches when online (the hidden addresses stay hidden, so local ones). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void remoteSettingsLinesLandInThePreferencesTheScreensRead() throws Exception {
        // Covers a leading byte-order mark, a padded number (" 1500"), key 3 keeping the rest of
        // its line with commas, key 9 being ignored, and a later "2,soon" leaving 1500 in place.
        String lines = "\uFEFF0,false\n1,http://127.0.0.1/splash.png\n2, 1500\n3,Ramadan Kareem,extra\n4,9000\n9,ignored\n2,soon\n";
        HttpServer server = Fixtures.serve("text/plain", lines.getBytes(StandardCharsets.UTF_8));
        try {
            // The task is pointed at the local server instead of its own address.
            app.new JsonTask().execute(Fixtures.url(server));
            Fixtures.waitForMain(() -> prefs.contains("ads_timer"));
        } finally {
            // The server is stopped even when the wait fails.
            server.stop(0);
        }
        assertFalse(prefs.getBoolean("use_splash_congrat", true));
        assertEquals("http://127.0.0.1/splash.png", prefs.getString("splash_congrat_url", null));
        assertEquals(1500, prefs.getInt("splash_timer", 0));
        assertEquals("Ramadan Kareem,extra", prefs.getString("congrat_message", null));
        assertEquals(9000, prefs.getInt("ads_timer", 0));
        // Both path and the decoder's transform are set during app start, and the transform
        // returns its input unchanged.
        assertEquals("menshawy", app.path);
        assertEquals("abc", StringDecoder.transform.apply("abc"));
    }

    @Test
    public void onlyAdIdsOfThisAppsPacksAreStored() {
        String json = "[{\"pack\":\"menshawy_native1\",\"id\":\"ca-app-pub-0000000000000000/111\"},"
                + "{\"pack\":\"other_banner1\",\"id\":\"ca-app-pub-0000000000000000/222\"},"
                + "{\"pack\":\"menshawy_banner2\",\"id\":\"ca-app-pub-9999999999999999/333\"},"
                + "{\"pack\":\"menshawy_banner3\",\"id\":\"ca-app-pub-0000000000000000/444\"}]";
        // The task reads only its hidden address, which reaches nothing here; its answer is handed in.
        app.new JsonTask_packages().onPostExecute(json);
        // Only menshawy_ packs are stored, under keys such as native_ads_1. The other app's pack
        // stores nothing. So does menshawy_banner2, whose id has a different account prefix.
        assertEquals("ca-app-pub-0000000000000000/111", prefs.getString("native_ads_1", null));
        assertNull(prefs.getString("banner_ads_1", null));
        assertNull(prefs.getString("banner_ads_2", null));
        assertEquals("ca-app-pub-0000000000000000/444", prefs.getString("banner_ads_3", null));
    }
}
