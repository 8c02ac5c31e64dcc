/*
 * Robolectric tests for PlayerActivity together with the PlayerService it binds and commands.
 * open() creates the service by hand and registers its binder, so the activity's bindService
 * connects to that instance. It then sets up the activity and calls deliver(), which hands each
 * started service intent to startCommand and drains the main looper, doing what the system would
 * do. click() pairs a tap with deliver(), so commands reach the service before assertions run.
 * idle(seconds) advances the looper clock, which drives progress updates, the end of a track, the
 * sleep timer and the volume panel's auto-hide.
 */
package com.solravia.data.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevia.menshawy.R;
import com.allevia.quran.Fixtures;
import com.allevia.quran.MainActivity3;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/** Jobs 7 and 9 to 12 and 23: the player screen and the service that plays. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Replaced on every open(); the tests read its mediaPlayer and currentFile.
     */
    private ServiceController<PlayerService> service;
    private PlayerActivity player;
    /**
     * Kept so a test can drive the screen's lifecycle down to destroy.
     */
    private ActivityController<PlayerActivity> screen;

    @Before
    public void setUp() throws Exception {
        Fixtures.installExpansion(app);
        // MediaInfo takes a duration and a preparation delay, so every source reports 60000 ms and
        // is ready at once. idle(61) therefore always carries a track past its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Opens the player as the app does and starts and binds the service it asks for. */
    private PlayerActivity open(Intent intent) {
        service = Robolectric.buildService(PlayerService.class).create();
        // Must precede setup(), because the activity binds while it starts.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.get().binder);
        screen = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        player = screen.get();
        deliver();
        return player;
    }

    /**
     * Builds the intent the list screen would send: the surah number, the group index and the
     * group title.
     */
    private PlayerActivity open(int file, int groupId, String group) {
        return open(new Intent(app, PlayerActivity.class).putExtra("STREAM1", file)
                .putExtra("newGroupID", groupId).putExtra("SelectedItem", group));
    }

    /** Hands the intents the app started to the service, as Android does. */
    private void deliver() {
        // Repeats until the queue is empty, since a command can lead the app to start further
        // service intents.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(intent).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(View view) {
        view.performClick();
        deliver();
    }

    @Test
    public void aSurahTapReachesThePlayingService() {
        // Row position 1 reaches the service as file 2, Al-Baqarah.
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) main.findViewById(R.id.lvVideo)).performItemClick(null, 1, 1);
        open(shadowOf(main).getNextStartedActivity());
        assertTrue(service.get().mediaPlayer.isPlaying());
        assertEquals(2, service.get().currentFile);
        assertEquals("Al-Baqarah   البقرة", player.title.getText().toString());
        assertEquals(player.getString(R.string.playing), player.statusText.getText().toString());
        idle(2);
        // End time 01:00 comes from the 60000 ms duration; after two seconds of clock time the
        // current time is 00:02.
        assertEquals("01:00", player.txtEndTime.getText().toString());
        assertEquals("00:02", player.txtCurrentTime.getText().toString());
    }

    @Test
    public void playPauseSeekAndStatusFollowTheService() {
        // Opening with 0 leaves the service on file 1.
        open(0, 0, "All surahs");
        assertEquals(1, service.get().currentFile);
        click(player.btnplay);
        assertFalse(service.get().mediaPlayer.isPlaying());
        assertEquals(player.getString(R.string.paused), player.statusText.getText().toString());
        // Simulates a user drag to 30000 ms (fromUser true). deliver() then lets the service seek.
        shadowOf(player.seekPlayerProgress).getOnSeekBarChangeListener().onProgressChanged(player.seekPlayerProgress, 30000, true);
        deliver();
        assertEquals(30000, service.get().mediaPlayer.getCurrentPosition());
        click(player.btnplay);
        assertTrue(service.get().mediaPlayer.isPlaying());
        // Two artwork taps leave the screen playing at 00:30.
        click(player.artwork);
        click(player.artwork);
        assertEquals("00:30", player.txtCurrentTime.getText().toString());
        assertEquals(player.getString(R.string.playing), player.statusText.getText().toString());

        // A one-element array, so the anonymous receiver can change the count.
        int[] updates = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Counts only local broadcasts whose service_type is 2. One second of idle yields
                // exactly one.
                updates[0] += intent.getIntExtra("service_type", 0) == 2 ? 1 : 0;
            }
        }, new IntentFilter("from_service_to_activity"));
        idle(1);
        assertEquals(1, updates[0]);
    }

    @Test
    public void nextAndPreviousStayInTheGroupWithFirstAndLastNotices() {
        // The Pair group holds positions 35 and 1. File 36 is position 35 plus one, the group's
        // first entry, so Previous shows first_file. Next moves to position 1, which is file 2,
        // Al-Baqarah. A second Next shows last_file and stays on file 2.
        prefs.edit().putString("favoriteGroupsPair", "[\"35\",\"1\"]").commit();
        open(36, 1, "Pair");
        click(player.findViewById(R.id.btnprev));
        assertEquals(player.getString(R.string.first_file), ShadowToast.getTextOfLatestToast());
        click(player.findViewById(R.id.btnnext));
        assertEquals(2, service.get().currentFile);
        assertEquals("Al-Baqarah   البقرة", player.title.getText().toString());
        click(player.btnnext);
        assertEquals(player.getString(R.string.last_file), ShadowToast.getTextOfLatestToast());
        assertEquals(2, service.get().currentFile);
    }

    @Test
    public void anEndedSurahFollowsRepeatShuffleAndLoop() {
        // The group holds positions 0 and 1, which are files 1 and 2.
        prefs.edit().putString("favoriteGroupsPair", "[\"0\",\"1\"]").commit();
        open(1, 1, "Pair");
        // With repeat stored as true, file 1 restarts when its 60 s end.
        click(player.btnrpeat);
        assertTrue(prefs.getBoolean("repeat", false));
        idle(61);
        assertEquals(1, service.get().currentFile);
        assertTrue(service.get().mediaPlayer.isPlaying());

        // With repeat off, the end moves to file 2. With loop on, the end of file 2 wraps back to
        // file 1.
        click(player.btnrpeat);
        idle(61);
        assertEquals(2, service.get().currentFile);
        prefs.edit().putBoolean("loop", true).commit();
        idle(61);
        assertEquals(1, service.get().currentFile);

        // With these flags, file 1 ends and the player stays on it, paused at 00:00.
        prefs.edit().putBoolean("Shuffle", false).commit();
        idle(61);
        assertEquals(1, service.get().currentFile);
        assertEquals("00:00", player.txtCurrentTime.getText().toString());
        assertEquals(player.getString(R.string.paused), player.statusText.getText().toString());

        // Next goes to file 2, the group's last entry. With loop off its end stops playback there.
        prefs.edit().putBoolean("Shuffle", true).putBoolean("loop", false).commit();
        click(player.btnnext);
        idle(61);
        assertEquals(2, service.get().currentFile);
        assertFalse(service.get().mediaPlayer.isPlaying());
    }

    @Test
    public void stopSavesThePlaceThatAutostartResumes() {
        // After five seconds of playback, Stop saves file 7 and a position of at least 5000 ms but
        // under 6000 ms, then the screen finishes.
        open(7, 0, "All surahs");
        idle(5);
        click(player.btnstop);
        assertTrue(player.isFinishing());
        assertEquals(7, prefs.getInt("saved_audio_index", 0));
        int position = prefs.getInt("saved_media_position", 0);
        assertTrue(position >= 5000 && position < 6000);

        // Same autostart settings as in SurahListTest. A fresh list screen then starts the player
        // with the saved file and position.
        prefs.edit().putBoolean("first_time", false).putInt("listViewCount", 114).commit();
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        Intent resume = shadowOf(main).getNextStartedActivity();
        assertEquals(7, resume.getIntExtra("STREAM1", 0));
        assertEquals(position, resume.getIntExtra("saved_media_position", 0));
    }

    /** Picks the clock time minutesLater from now in the timer's dialog and presses OK. */
    private void pickSleepTime(int minutesLater) {
        // Idling lets the time-picker fragment attach before it is found by its tag.
        player.layout_timer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = ((DialogFragment) player.getFragmentManager().findFragmentByTag("Timepickerdialog")).getView();
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutesLater);
        ((RadialPickerLayout) picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker))
                .setTime(new Timepoint(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)));
        picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    @Test
    public void theSleepTimerStopsPlaybackAndClosesThePlayer() {
        // A ten-minute track outlasts the 61-second wait, so the end of a track cannot be what
        // closes the screen.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        open(4, 0, "All surahs");
        pickSleepTime(1);
        assertEquals(View.VISIBLE, player.txt_timer.getVisibility());
        assertTrue(player.sleepTimerSet);
        idle(61);
        // Delivers any service intents started when the timer fired, before the saved index is
        // checked.
        deliver();
        assertTrue(player.isFinishing());
        assertEquals(4, prefs.getInt("saved_audio_index", 0));
    }

    @Test
    public void aSecondTapOnARunningSleepTimerOffersToDiscardIt() {
        open(4, 0, "All surahs");
        pickSleepTime(2);
        assertTrue(player.sleepTimerSet);
        // A tap while sleepTimerSet is true opens a discard dialog instead of the picker.
        player.layout_timer.performClick();
        AlertDialog discard = (AlertDialog) ShadowDialog.getLatestDialog();
        discard.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.sleepTimerSet);
        assertEquals(View.GONE, player.txt_timer.getVisibility());
        // Runs well past the two-minute mark; the discarded timer must not close the screen.
        idle(180);
        assertFalse(player.isFinishing());
    }

    @Test
    public void theVolumePanelShowsHidesAndSetsTheMusicVolume() {
        // Grants notification policy access so drags may change the volume;
        // withoutPolicyAccessADragOpensTheSettingsOnce covers the opposite case.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        open(1, 0, "All surahs");
        // The knob's rightmost x: the panel width minus the knob width.
        float end = player.volumeLayout.getWidth() - player.volumeButton.getWidth();

        // The drag x maps onto the music volume range: full width gives the maximum, half width
        // something between, and 0 gives zero.
        drag(player.volumeLayout.getWidth());
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        drag(player.volumeLayout.getWidth() / 2f);
        int half = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(half > 0 && half < max);
        drag(0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        // At maximum volume, a volume-up key press moves the knob to its end position, within half
        // a pixel.
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(end, player.volumeButton.getX(), 0.5f);

        // The panel hides after three seconds; the speaker button shows it again, and it hides
        // after three more.
        idle(3);
        assertEquals(View.GONE, player.speaker_layout.getVisibility());
        player.btnspeaker.performClick();
        assertEquals(View.VISIBLE, player.speaker_layout.getVisibility());
        idle(3);
        assertEquals(View.GONE, player.speaker_layout.getVisibility());

        // Has no assertion: it passes if the back key, destroy and the pending auto-hide that runs
        // after it throw nothing.
        open(1, 0, "All surahs");
        player.btnspeaker.performClick();
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.pause().stop().destroy();
        idle(3);
    }

    @Test
    public void withoutPolicyAccessADragOpensTheSettingsOnce() {
        open(1, 0, "All surahs");
        // Three drags without access open the policy settings only once; the second lookup finds
        // nothing more started.
        drag(10);
        drag(20);
        drag(30);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(player).getNextStartedActivity().getAction());
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void aScreenTheSystemDestroysLetsGoOfTheService() {
        open(1, 0, "All surahs");
        screen.pause().stop().destroy();
        // A screen destroyed through its lifecycle must leave no bound service connection.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    private void drag(float x) {
        // Sends a lone ACTION_MOVE at height 10 with no ACTION_DOWN first; obtain takes down time,
        // event time, action, x, y and meta state.
        player.volumeLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 10, 0));
    }

    @Test
    public void theHomeButtonSendsTheAppToTheHomeScreen() {
        open(1, 0, "All surahs");
        player.findViewById(R.id.btn_home).performClick();
        // Home shows the background toast, starts a HOME-category intent and keeps the player
        // open.
        assertEquals(player.getString(R.string.background), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(player).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(player.isFinishing());
    }

    @Test
    public void serviceEventsReachThePlayerScreen() {
        open(1, 0, "All surahs");
        // A becoming-noisy broadcast pauses playback and shows headsetUnPlugged.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.get().mediaPlayer.isPlaying());
        assertEquals(player.getString(R.string.headsetUnPlugged), ShadowToast.getTextOfLatestToast());

        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_CALL);
        // During a call, Next is refused with the active_call toast. Resetting the toasts shows
        // that Play raises its own active_call toast.
        click(player.btnnext);
        assertEquals(player.getString(R.string.active_call), ShadowToast.getTextOfLatestToast());
        assertFalse(service.get().mediaPlayer.isPlaying());
        ShadowToast.reset();
        click(player.btnplay);
        assertEquals(player.getString(R.string.active_call), ShadowToast.getTextOfLatestToast());

        // Invokes the player's error listener with what 1 and extra 0; the title shows
        // text_reading_failed.
        shadowOf(service.get().mediaPlayer).invokeErrorListener(1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(player.getString(R.string.text_reading_failed), player.title.getText().toString());

        // A stop sent from the notification reaches the screen, which finishes.
        service.withIntent(new Intent(PlayerService.ACTION_STOP_FROM_NOTIFICATION)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void adUnitsAndTimerComeFromThePreferencesAndConsentIsAskedOnce() {
        // A non-empty stored unit replaces the field's value, while the empty native_ads_2 leaves
        // YOUR_NATIVE_AD_UNIT_ID_2 in place. ads_timer is copied unchanged.
        prefs.edit().putString("banner_ads_1", "ca-app-pub-0000000000000000/1").putString("native_ads_2", "")
                .putInt("ads_timer", 9000).commit();
        open(1, 0, "All surahs");
        assertEquals("ca-app-pub-0000000000000000/1", player.classAds.banner_adunit1);
        assertEquals("YOUR_NATIVE_AD_UNIT_ID_2", player.classAds.native_adunit2);
        assertEquals(9000, player.classAds.ads_timers);
        // Consent is recorded both in the app's flag and in the consent SDK's own preference file,
        // and the AdMob countdown timer is never created.
        assertTrue(prefs.getBoolean("ConsentShown", false));
        assertTrue(app.getSharedPreferences("com.ayoubfletcher.consentsdk", 0).contains("user_status"));
        assertNull(player.classAds.countDownTimer_Admob);
    }
}
