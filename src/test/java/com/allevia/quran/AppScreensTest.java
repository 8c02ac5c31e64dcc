/*
 * Robolectric tests that drive the settings screen, the main menu, the help dialog, the contact
 * form and the exit prompts by clicking. Each test then checks the default preferences, the latest
 * toast or dialog, and the next started activity. menu and collect find the drop-down items by
 * walking the view tree. The main looper is idled after each step so that posted work runs before
 * the assertions. Preferences carry over between activities built within one test, and several
 * tests rely on that to set counters before they build MainActivity3.
 */
package com.allevia.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.allevia.menshawy.R;
import com.shehabic.droppy.views.DroppyMenuItemView;
import com.vansuita.materialabout.views.AutoFitWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 13 to 16: settings, the main menu, the contact form and the exit prompts. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
    /**
     * Both fields read the same default preferences that the activities write.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void settingsPersistTheSwitchesAndAllowLoopOnlyWithShuffle() {
        // Shuffle starts checked and loop enabled. Turning Shuffle off writes false and disables
        // loop.
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        assertTrue(setting.Shuffle.isChecked());
        assertTrue(setting.loop.isEnabled());
        setting.Shuffle.performClick();
        assertFalse(prefs.getBoolean("Shuffle", true));
        assertFalse(setting.loop.isEnabled());
        // Turning Shuffle back on re-enables loop so that its click takes. autostart and
        // notifications default to on, so one click each writes false.
        setting.Shuffle.performClick();
        setting.loop.performClick();
        setting.autostart.performClick();
        setting.receive_notification.performClick();
        assertTrue(prefs.getBoolean("Shuffle", false));
        assertTrue(prefs.getBoolean("loop", false));
        assertFalse(prefs.getBoolean("autostart", true));
        assertFalse(prefs.getBoolean("receive_notification", true));

        // A fresh screen reads the stored values back.
        Setting again = Robolectric.buildActivity(Setting.class).setup().get();
        assertTrue(again.loop.isChecked());
        assertFalse(again.autostart.isChecked());
        // With Shuffle stored as false, a new screen opens with loop disabled.
        prefs.edit().putBoolean("Shuffle", false).commit();
        assertFalse(Robolectric.buildActivity(Setting.class).setup().get().loop.isEnabled());
        // The toolbar home item finishes the screen.
        again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(again.isFinishing());
    }

    @Test
    public void thePrivacyRowTellsTheConsentStatus() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        // With nothing stored in the consent preferences file, the row reports the outside-EEA
        // message.
        setting.setting_gdpr_layout.performClick();
        assertEquals(setting.getString(R.string.user_not_within_eea_msg), ShadowToast.getTextOfLatestToast());
        // Consent stored as inside the EEA with non-personalized ads changes the toast to that
        // status.
        app.getSharedPreferences("com.ayoubfletcher.consentsdk", 0).edit()
                .putBoolean("user_status", true).putBoolean("ads_preference", false).commit();
        setting.setting_gdpr_layout.performClick();
        assertTrue(ShadowToast.showedToast("You are within the EEA. Ads: Non-Personalize"));
    }

    /** Opens the main menu and taps its item at the given position. */
    private MainActivity3 menu(int item) {
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        // The looper is idled after setup, after opening the menu and after the tap, so posted
        // layout and click work runs. Items are gathered in view-tree order, and the tests take
        // that as menu order.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fav).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> items = new ArrayList<>();
        collect(main.getWindow().getDecorView(), items, DroppyMenuItemView.class);
        items.get(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void collect(View view, List<View> found, Class<?> type) {
        // A matching view is collected without descending into it. Other groups are searched
        // depth-first.
        if (type.isInstance(view)) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found, type);
            }
        }
    }

    private static Intent next(MainActivity3 main) {
        // Each call pops the next recorded start, so a test makes one call per menu tap.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theMenuOpensSettingsSharesRatesAndContacts() {
        // Positions 0 to 4 give settings, a share chooser whose text ends with the store link, the
        // app's own market listing, another app's market listing, and the contact form.
        assertEquals(Setting.class.getName(), next(menu(0)).getComponent().getClassName());
        Intent share = next(menu(1));
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.allevia.menshawy"));
        assertEquals(Uri.parse("market://details?id=com.allevia.menshawy"), next(menu(2)).getData());
        assertEquals(Uri.parse("market://details?id=com.example.quranpro"), next(menu(3)).getData());
        assertEquals(Email.class.getName(), next(menu(4)).getComponent().getClassName());
    }

    @Test
    public void withoutAStoreAppTheMenuOpensTheWebListing() {
        // Only the http listing gets a resolver, and activity checks are on, so the market intent
        // cannot start and the web listing is started instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.quranpro")),
                new android.content.pm.ResolveInfo());
        shadowOf(app).checkActivities(true);
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.example.quranpro"), next(menu(3)).getData());
    }

    @Test
    public void theHelpDialogShowsTheGuideAndLeadsToTheSoundFileChecks() {
        MainActivity3 main = menu(5);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // The guide sits in a web view inside the dialog.
        assertTrue(find(help.getWindow().getDecorView(), AutoFitWebView.class));
        // The neutral button leads to the Help screen.
        help.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Help.class.getName(), next(main).getComponent().getClassName());
    }

    private static boolean find(View view, Class<?> type) {
        List<View> found = new ArrayList<>();
        collect(view, found, type);
        return !found.isEmpty();
    }

    @Test
    public void theContactFormNeedsAMessageAndMailsItWithTheVersion() {
        Email email = Robolectric.buildActivity(Email.class).setup().get();
        Button send = email.findViewById(R.id.button);
        // An empty message is refused with a toast, and the form stays open.
        send.performClick();
        assertEquals(email.getString(R.string.email_message), ShadowToast.getTextOfLatestToast());
        assertFalse(email.isFinishing());

        email.edittextMessage.setText("Please add Warsh");
        send.performClick();
        // The started intent wraps the mail intent as EXTRA_INTENT.
        Intent mail = (Intent) shadowOf(email).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body is the message, a blank line, and then the version and OS lines.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Please add Warsh\n\nVersion: 1.0\n OS: "));
        assertTrue(email.isFinishing());
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.exit_dialogTitle)).getText().toString();
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsWithThePromptTheCountersChoose() {
        // With exit_counter at 1, the four activities below get the rating, sharing and contact
        // prompts in turn, and then none.
        prefs.edit().putInt("exit_counter", 1).commit();
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        // The first back press only shows a toast. A second one right after it opens the prompt
        // and raises the counter to 2.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_to_exit), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertEquals(main.getString(R.string.rate), title(main.dialog));
        assertEquals(2, prefs.getInt("exit_counter", 0));
        // Cancelling the rating prompt still exits.
        assertTrue(Fixtures.exits(() -> main.dialog.findViewById(R.id.cancel).performClick()));

        MainActivity3 share = Robolectric.buildActivity(MainActivity3.class).setup().get();
        share.exit_function();
        assertEquals(share.getString(R.string.App_Sharing), title(share.dialog));
        share.dialog.findViewById(R.id.confirm).performClick();
        // Confirming the sharing prompt records share_pressed.
        assertTrue(prefs.getBoolean("share_pressed", false));

        MainActivity3 contact = Robolectric.buildActivity(MainActivity3.class).setup().get();
        contact.exit_function();
        assertEquals(contact.getString(R.string.contact), title(contact.dialog));
        contact.dialog.findViewById(R.id.confirm).performClick();
        assertEquals(Email.class.getName(), next(contact).getComponent().getClassName());

        MainActivity3 plain = Robolectric.buildActivity(MainActivity3.class).setup().get();
        // After the three prompts, exit_function leaves without a dialog.
        assertTrue(Fixtures.exits(plain::exit_function));
        assertNull(plain.dialog);
    }

    @Test
    public void everyFifthLaunchExitsThroughTheNextAthkar() {
        // With these counters the exit prompt shows athkar0.
        prefs.edit().putInt("app_opened", 5).putInt("athkar_counter", 11).commit();
        Fixtures.offline(app);
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        main.exit_function();
        assertEquals(main.getString(R.string.athkar0), ((TextView) main.dialog.findViewById(R.id.exit_dialogMessage)).getText().toString());
        assertTrue(Fixtures.exits(() -> main.dialog.findViewById(R.id.confirm).performClick()));

        // The next exit in the same test shows no prompt.
        MainActivity3 later = Robolectric.buildActivity(MainActivity3.class).setup().get();
        assertTrue(Fixtures.exits(later::exit_function));
        assertNull(later.dialog);
    }
}
