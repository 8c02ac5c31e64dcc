/*
 * Robolectric tests that drive MainActivity3 through its surah list, search box, favourite-group
 * dialogs and autostart. Each test seeds the default SharedPreferences the activity reads and
 * writes, then launches the activity. It checks adapter rows, the intents the activity starts,
 * toasts and the preferences left behind. The group tests launch again with the intent the
 * activity started, so each screen is checked as the app would reopen it. Surahs run through the
 * extras and the stored lists as zero-based list positions, while the player extra STREAM1 is the
 * surah number.
 */
package com.allevia.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.allevia.menshawy.R;
import com.google.android.material.snackbar.Snackbar;
import com.solravia.data.google.DownloadActivity;
import com.solravia.data.google.PlayerActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 6 and 8: the surah list, search, favourite groups and autostart. */
@RunWith(RobolectricTestRunner.class)
public class SurahListTest {
    /**
     * Robolectric's application for the running test; prefs is the same default store the activity
     * uses for its saved place, groups, launch count and playback position.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Snackbars queue process-wide, and one that waits behind an earlier test's is held only weakly,
     * so a garbage collection could drop this test's welcome. Forget the earlier one first.
     */
    @Before
    public void forgetEarlierSnackbars() throws Exception {
        // SnackbarManager and its members are private to the material library, so they are reached
        // by reflection. A renamed class, method or field makes this setup throw before any test
        // runs.
        Class<?> manager = Class.forName("com.google.android.material.snackbar.SnackbarManager");
        Method getInstance = manager.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        Field current = manager.getDeclaredField("currentSnackbar");
        current.setAccessible(true);
        // Clearing the manager's current snackbar lets the welcome shown by this test's launch
        // become current at once instead of waiting behind one that is held only weakly.
        current.set(getInstance.invoke(null), null);
    }

    /**
     * setup() runs the activity up to resumed and visible. Draining the main looper then runs work
     * the activity posted, such as restoring the list place and showing the snackbar, before any
     * assertion. Tests pass null when the launch needs no extras.
     */
    private MainActivity3 launch(Intent intent) {
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Asks the adapter for a fresh row with no view to recycle, so any position can be read,
     * including 113, which is not on screen. id selects which TextView of the row to read.
     */
    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsAll114SurahsAtTheSavedPlaceWithTheWelcomeAndCountsTheLaunch() {
        // A saved place of index 40 with offset 0 must come back as first visible position 40.
        prefs.edit().putInt("index", 40).putInt("top", 0).commit();
        MainActivity3 main = launch(null);
        ListView list = main.findViewById(R.id.lvVideo);
        assertEquals(114, list.getAdapter().getCount());
        assertEquals(40, list.getFirstVisiblePosition());
        // Position 113 is the last of the 114 zero-based rows, so it is the 114th surah.
        assertEquals("An-Nas (Mankind)", row(list, 113, R.id.english));
        assertEquals("الناس", row(list, 113, R.id.arabic));
        assertEquals("Juz 30", row(list, 113, R.id.Juz));
        // After a single launch the stored launch counter reads 2.
        assertEquals(2, prefs.getInt("app_opened", 0));
        // The snackbar's text view carries the material library's id and is found through the
        // activity's own view hierarchy.
        TextView snack = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(main.getString(R.string.WelcomeMsg), snack.getText().toString());
    }

    @Test
    public void storedCongratMessageReplacesTheWelcome() {
        // A stored congrat_message is shown in the snackbar in place of the WelcomeMsg string.
        prefs.edit().putString("congrat_message", "Blessed Friday").commit();
        MainActivity3 main = launch(null);
        TextView snack = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Blessed Friday", snack.getText().toString());
    }

    @Test
    public void searchMatchesEitherNameInAnyCaseAndATapPlaysTheMatch() throws Exception {
        // Installs the sound files, so a tap plays the surah;
        // aTapWithoutTheSoundFilesOpensTheDownloader covers the case without them.
        Fixtures.installExpansion(app);
        MainActivity3 main = launch(null);
        SearchView search = main.findViewById(R.id.simpleSearchView);
        ListView list = main.findViewById(R.id.lvVideo);
        // setQuery with submit false filters as the text changes. The upper-case "KAHF" still
        // leaves one row, and the Arabic query matches on the Arabic name.
        search.setQuery("KAHF", false);
        assertEquals(1, list.getAdapter().getCount());
        search.setQuery("الفاتحة", false);
        assertEquals(1, list.getAdapter().getCount());
        search.setQuery("yusuf", false);
        assertEquals("يوسف", row(list, 0, R.id.arabic));

        // The tap is on row 0 of the filtered list, yet STREAM1 is 12, the number of Surah Yusuf.
        // The extra follows the surah shown in the row, not its filtered position.
        list.performItemClick(null, 0, 0);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(12, player.getIntExtra("STREAM1", 0));
    }

    @Test
    public void aTapWithoutTheSoundFilesOpensTheDownloader() {
        MainActivity3 main = launch(null);
        ((ListView) main.findViewById(R.id.lvVideo)).performItemClick(null, 0, 0);
        assertEquals(DownloadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Besides opening the downloader, the list screen finishes itself.
        assertTrue(main.isFinishing());
    }

    /**
     * Idling after the click lets the dialog fragment transaction commit, so the fragment can be
     * found by its tag.
     */
    private DialogFragment openAddGroup(MainActivity3 main) {
        main.findViewById(R.id.addFavoriteGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) main.getFragmentManager().findFragmentByTag("fragment_edit_name");
    }

    @Test
    public void addGroupIgnoresAnEmptyTitleRefusesADuplicateAndRelaunchesOnANewOne() {
        MainActivity3 main = launch(null);
        AddFavoriteGroupFragment add = (AddFavoriteGroupFragment) openAddGroup(main);
        // An empty title starts nothing.
        add.doneButton.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        add.favoriteGroupTitle.setText("Morning");
        add.doneButton.performClick();
        // Groups are kept as a JSON array whose first entry is "All surahs", so the new group
        // Morning gets index 1.
        assertEquals("[\"All surahs\",\"Morning\"]", prefs.getString("favoriteGroups", null));
        Intent relaunch = shadowOf(main).getNextStartedActivity();
        // The new group's index travels both as an extra of the relaunch intent and in the
        // preferences.
        assertEquals(1, relaunch.getIntExtra("newGroupID", 0));
        assertEquals(1, prefs.getInt("newGroupID", 0));

        // The relaunch intent is fed back in. Entering the existing title Morning gives the
        // alreadyExist toast and no further relaunch.
        MainActivity3 again = launch(relaunch);
        AddFavoriteGroupFragment duplicate = (AddFavoriteGroupFragment) openAddGroup(again);
        ((EditText) duplicate.favoriteGroupTitle).setText("Morning");
        duplicate.doneButton.performClick();
        assertEquals(again.getString(R.string.alreadyExist), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void surahsAddedThroughTheDialogAreListedInTheGroupUntilItIsRemoved() {
        // Seeds a Night group at index 1 and selects it, so the group-only Add button is shown.
        prefs.edit().putString("favoriteGroups", "[\"All surahs\",\"Night\"]").putInt("newGroupID", 1).commit();
        Intent intent = new Intent(app, MainActivity3.class).putExtra("newGroupID", 1);
        MainActivity3 main = launch(intent);
        assertEquals(View.VISIBLE, main.findViewById(R.id.addSuar).getVisibility());

        main.findViewById(R.id.addSuar).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Ticks positions 66 and 17 in the multi-choice surah dialog. They are stored in tick
        // order as ["66","17"] under favoriteGroups plus the group title.
        dialog.getListView().performItemClick(null, 66, 66);
        dialog.getListView().performItemClick(null, 17, 17);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[\"66\",\"17\"]", prefs.getString("favoriteGroupsNight", null));

        // Opens the screen the positive button started.
        MainActivity3 group = launch(shadowOf(main).getNextStartedActivity());
        ListView list = group.findViewById(R.id.lvVideo);
        assertEquals(2, list.getAdapter().getCount());
        // Rows follow the stored order, not surah order. Position 66 is Surah 67, Al-Mulk, and
        // position 17 is Surah 18, Al-Kahf.
        assertEquals("الملك", row(list, 0, R.id.arabic));
        assertEquals("الكهف", row(list, 1, R.id.arabic));
        assertEquals(View.VISIBLE, group.findViewById(R.id.removeGroup).getVisibility());

        // Removing a group takes its title out of favoriteGroups, deletes its favoriteGroups plus
        // title key, shows removeSuarSuccessfully and relaunches on group 0.
        group.findViewById(R.id.removeGroup).performClick();
        assertEquals("[\"All surahs\"]", prefs.getString("favoriteGroups", null));
        assertNull(prefs.getString("favoriteGroupsNight", null));
        assertEquals(group.getString(R.string.removeSuarSuccessfully), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(group).getNextStartedActivity().getIntExtra("newGroupID", -1));
    }

    @Test
    public void autostartResumesTheSavedSurahOnlyInsideAGroupThatHoldsIt() throws Exception {
        Fixtures.installExpansion(app);
        // With first_time false and listViewCount 114, launching the list starts the player
        // straight away with the saved index 5 and position 4200.
        prefs.edit().putBoolean("first_time", false).putInt("listViewCount", 114)
                .putInt("saved_audio_index", 5).putInt("saved_media_position", 4200).commit();
        Intent player = shadowOf(launch(null)).getNextStartedActivity();
        assertEquals(5, player.getIntExtra("STREAM1", 0));
        assertEquals(4200, player.getIntExtra("saved_media_position", 0));

        // Same saved index 5: with the one-entry Night group nothing starts, while the two-entry
        // group starts the player and names the group in SelectedItem.
        prefs.edit().putString("favoriteGroups", "[\"All surahs\",\"Night\"]").putInt("newGroupID", 1)
                .putString("favoriteGroupsNight", "[\"3\"]").commit();
        assertNull(shadowOf(launch(null)).getNextStartedActivity());
        prefs.edit().putString("favoriteGroupsNight", "[\"3\",\"4\"]").commit();
        player = shadowOf(launch(null)).getNextStartedActivity();
        assertEquals("Night", player.getStringExtra("SelectedItem"));
        assertEquals(5, player.getIntExtra("STREAM1", 0));
    }
}
