/*
 * Walks a fresh install from the splash through onboarding to the surah list, with native graphics
 * so screens render to real pixels. Each screen is built from the intent the previous one started,
 * then drawn to a PNG; the first five list rows are printed from the adapter, using the three text
 * views in each row.
 */
package com.allevia.quran;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allevia.menshawy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: launches the app as a fresh install would, under Robolectric, and follows it to the
 * surah list (onboarding, then Skip). Prints what the list shows and saves a PNG of each screen
 * under target/screens. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws IOException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        save(splash, "1-splash");
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        save(welcome, "2-onboarding");
        welcome.findViewById(R.id.btn_skip).performClick();
        next = shadowOf(welcome).getNextStartedActivity();
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class, next).setup().get();
        // Idling runs the main looper's pending work, so the list is filled before it is drawn and
        // counted.
        shadowOf(main.getMainLooper()).idle();
        save(main, "3-surah-list");

        ListView list = main.findViewById(R.id.lvVideo);
        System.out.println("The surah list shows " + list.getAdapter().getCount() + " rows; the first ones:");
        for (int i = 0; i < 5; i++) {
            // Passing null as the recycled view makes the adapter build a fresh row for each of
            // the first five positions.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + text(row, R.id.english) + " | " + text(row, R.id.arabic) + " | " + text(row, R.id.Juz));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // setup has laid out the decor view, so its size is not zero; Bitmap.createBitmap throws
        // for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the PNGs land under the JVM's working directory, which is the
        // project folder when the test is run through mvn.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
