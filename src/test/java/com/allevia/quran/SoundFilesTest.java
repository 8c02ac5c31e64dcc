/*
 * Tests the help screen's checks of the sound files and the expansion downloader against a zip
 * made by Fixtures. The zip holds 114 stored entries, 001.mp3 to 114.mp3, padded to exactly
 * OBB_SIZE bytes, and sits in the app's OBB folder. check() taps the check button, then waits
 * until the test button or the download button shows, which marks the end of the check. The
 * download tests start DownloadActivity from a tap on a surah, run the service it started, and
 * read the activity's state. Fixtures.exits traps the process exit that the help screen's download
 * button triggers.
 */
package com.allevia.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.allevia.menshawy.R;
import com.solravia.data.google.DownloadActivity;
import com.solravia.data.google.ExpansionDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Jobs 17 and 18: the help screen's checks of the sound files, and the expansion download. */
@RunWith(RobolectricTestRunner.class)
public class SoundFilesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Help check() throws InterruptedException {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        help.check_sound_files.performClick();
        // Either button becoming visible ends the wait, so the result of a passed or a failed
        // check can be read afterwards; waitForMain gives up after about 5 seconds.
        Fixtures.waitForMain(() -> help.test_sound_files_btn.getVisibility() == View.VISIBLE
                || help.download_sound_files_btn.getVisibility() == View.VISIBLE);
        return help;
    }

    @Test
    public void helpFindsAndValidatesTheFileThenPlaysAndStopsTheFirstSurah() throws Exception {
        // The 96 MB zip is written once per JVM to a temporary file and hard-linked into place for
        // each test.
        Fixtures.installExpansion(app);
        // A data source names the bytes its descriptor points at.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                // Sixteen bytes are read at the entry's offset: "sound of surah 1" is exactly 16
                // bytes, so playing 001.mp3 yields the data source checked below.
                ByteBuffer bytes = ByteBuffer.allocate(16);
                new FileInputStream(fd).getChannel().read(bytes, offset);
                return new String(bytes.array(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // Every source reports a 5000 ms duration and no preparation delay, so the player can
        // prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Help help = check();
        assertEquals(help.getString(R.string.sound_files_found), help.check_apk_file.getText().toString());
        assertEquals(help.getString(R.string.sound_files_ok), help.validate_apk_file.getText().toString());

        help.test_sound_files_btn.performClick();
        // Idling runs the prepare and start work posted by the click before isPlaying is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(help.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource("sound of surah 1"), shadowOf(help.mediaPlayer).getDataSource());
        help.test_sound_files_btn.performClick();
        assertFalse(help.mediaPlayer.isPlaying());
        assertEquals(help.getString(R.string.sound_test_stopped), help.test_sound_files_btn.getText().toString());
    }

    @Test
    public void aCorruptedEntryFailsValidationAndTheDownloadButtonDeletesTheFileAndRestarts() throws Exception {
        File obb = Fixtures.obb(app);
        obb.getParentFile().mkdirs();
        // The corrupted file keeps its size and so is found, but the lowest bit of 001.mp3's first
        // data byte is flipped. Its offset is 30 plus the name and extra lengths from the local
        // header; for the 7-byte name with no extra field that is byte 37.
        Fixtures.writeExpansion(obb, true);
        Help help = check();
        assertEquals(help.getString(R.string.text_validation_failed), help.validate_apk_file.getText().toString());
        assertEquals(View.GONE, help.test_sound_files_btn.getVisibility());

        // exits returns true only if System.exit or Runtime.exit was called, and the exit is
        // trapped so that the deletion and the restart of the splash can still be checked.
        assertTrue(Fixtures.exits(() -> help.download_sound_files_btn.performClick()));
        assertFalse(obb.exists());
        Intent restart = shadowOf(help).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void aFileOfAnotherSizeIsNotFound() throws Exception {
        File obb = Fixtures.obb(app);
        obb.getParentFile().mkdirs();
        // 100 bytes differs from OBB_SIZE, so the file counts as missing; the result is read right
        // after the click, without waiting.
        java.nio.file.Files.write(obb.toPath(), new byte[100]);
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        help.check_sound_files.performClick();
        assertEquals(help.getString(R.string.sound_files_Not_found), help.check_apk_file.getText().toString());
        assertEquals(View.GONE, help.validate_apk_file.getVisibility());
        assertEquals(View.VISIBLE, help.download_sound_files_btn.getVisibility());
    }

    /** Starts DownloadActivity as a surah tap without the file does, and runs the service it starts. */
    private DownloadActivity download() {
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) main.findViewById(R.id.lvVideo)).performItemClick(null, 0, 0);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ExpansionDownloadService.class.getName(), service.getComponent().getClassName());
        // The service gets the exact intent the activity started, with flags 0 and start id 1.
        Robolectric.buildService(ExpansionDownloadService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void withoutALicenceTheDownloaderSendsTheUserToTheStore() throws Exception {
        File wrongSize = Fixtures.obb(app);
        wrongSize.getParentFile().mkdirs();
        // A 1-byte file is the wrong size; the downloader is expected to reach state 15 with the
        // unlicensed text, and its button then opens the store page for the package.
        Files.write(wrongSize.toPath(), new byte[1]);
        DownloadActivity activity = download();
        assertEquals(15, activity.mState);
        assertEquals(activity.getString(R.string.state_failed_unlicensed), activity.statusText.getText().toString());
        activity.downloadButton.performClick();
        assertEquals(Uri.parse("market://details?id=com.allevia.menshawy"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void offlineTheDownloaderOffersARestart() {
        Fixtures.offline(app);
        DownloadActivity activity = download();
        // Offline, the screen is expected to offer a restart, and its button finishes the activity
        // and starts DownloadActivity again.
        assertTrue(activity.toRestart);
        activity.downloadButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(DownloadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAlarmStartsTheDownloaderAndWithTheFileTheScreenGoesToTheList() throws Exception {
        new SampleAlarmReceiver().onReceive(app, new Intent());
        assertEquals(ExpansionDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // This context throws like Android does when a service is started from the background; the
        // test passes only if onReceive does not let that exception escape.
        new SampleAlarmReceiver().onReceive(new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service: app is in background");
            }
        }, new Intent());

        Fixtures.installExpansion(app);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertEquals(MainActivity3.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With the file in place no service may start; the service started by the first alarm was
        // already taken from the queue above.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
